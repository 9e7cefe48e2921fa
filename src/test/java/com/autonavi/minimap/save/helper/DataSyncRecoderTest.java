/*
 * Tests the upload sync of saved places and routes against the local server. A queued change list
 * is sent up, another device's changes come back on the next sync, and a refused sync leaves the
 * queue as it was. Results reach the test as Message.what values posted to a main-looper handler,
 * which await drains by idling that looper. Outcomes that open a dialog instead are caught as a
 * new dialog that is not a progress dialog. Each test uses its own account id so their stores do
 * not mix.
 */
package com.autonavi.minimap.save.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.save.sync.SyncNetDataCallBack;
import com.autonavi.minimap.save.sync.SyncNetDataProvider;
import com.autonavi.minimap.save.sync.SyncRequestor;
import com.autonavi.minimap.save.sync.SyncResponsor;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.ProgressDlg;

import java.util.ArrayList;
import java.util.List;

import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataSyncRecoderTest {
	private Activity activity;
	/**
	 * Filled on the main looper by handler; cleared before a second sync so index 0 is always that
	 * sync's message.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			results.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the sync has ended: a result came, or a new dialog tells of it. */
	private void await(Dialog before) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds; each round idles the main looper so
		// posted messages and dialogs are handled, and the loop ends as soon as results has an
		// entry.
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			// Passing an earlier dialog as before lets a second wait skip it and stop only at a
			// dialog opened after it.
			if (latest != before && !(latest instanceof ProgressDlg)) {
				return;
			}
		}
	}

	private static POI poi(String name, int x, int y) {
		POI poi = new POI();
		poi.setmName(name, false);
		poi.setX(x);
		poi.setY(y);
		return poi;
	}

	/** What another device of the account sends and gets back, through the same provider. */
	private JSONObject otherDevice(String uid, String token, JSONArray actions) throws Exception {
		// The syns request is built by hand with lasttime -1 and this device's actions under data,
		// and sent to the same favourites sync URL the app uses.
		JSONObject query = new JSONObject().put("uid", uid).put("token", token).put("ac", "syns")
				.put("data", new JSONObject().put("lasttime", "-1").put("data", actions));
		SyncNetDataProvider provider = new SyncNetDataProvider(activity);
		provider.setRequestor(new SyncRequestor(ConfigerHelper.getInstance(activity).getFavorSyncUrl(), query.toString()));
		final SyncResponsor response = new SyncResponsor();
		provider.setResponseor(response);
		provider.setNetDataCallBack(new SyncNetDataCallBack() {
			public void onNetDataError(SyncRequestor requestor, SyncResponsor r) {
			}

			public void onNetDataReceived(SyncRequestor requestor, SyncResponsor r) {
			}

			public void onNetDataFinished(SyncRequestor requestor) {
			}

			public void onNetCanceled(SyncRequestor requestor) {
			}
		});
		// run on this thread, so the response is complete when read; any result_code other than 0
		// fails the test.
		provider.run();
		assertEquals(0, response.result_code);
		// Wrapped under data so the caller reads the returned array with getJSONArray("data").
		return new JSONObject().put("data", response.getSyncJSONArray());
	}

	@Test
	public void favouritesGoToTheServerAndComeBackFromIt() throws Exception {
		String token = Accounts.login("xiaoming", "123456");
		PoiSaveFileCookie pois = DataBaseCookiHelper.getPoiDataBaseInstance(activity, "1001");
		RouteJsonDbCookie routes = DataBaseCookiHelper.getRouteDataBaseInstance(activity, "1001");
		POI palace = poi("故宫", 221031000, 101700000);
		pois.save(palace);
		RouteItem car = RouteJsonDbCookieTest.route(1, 0, 8000, RouteJsonDbCookieTest.carPath());
		routes.addRouteItem(car);
		routes.saveToFile();

		DataSyncRecoder recoder = DataBaseCookiHelper.getSyncRecoderInstance(activity, "1001");
		recoder.startUpLoadSync("1001", token, handler);
		await(null);
		// After the first sync the handler's first message is 20485 and the recoder's queue,
		// list_data, is empty.
		assertEquals(20485, (int) results.get(0));
		assertEquals(0, recoder.list_data.size());

		// the other device gets both, then deletes the route and saves a POI of its own
		POI tower = poi("鼓楼", 221029000, 101690000);
		// Each action is keyed by id and an ac code: the route's key id with ac 3 and no data, and
		// the tower's key id with ac 1 and its POI as JSON.
		JSONArray got = otherDevice("1001", token, new JSONArray()
				.put(new JSONObject().put("id", car.getKeyId()).put("ac", 3))
				.put(new JSONObject().put("id", tower.getItemKeyId()).put("ac", 1).put("data", PoiItemJsonUtils.getJsonFromPOI(tower))))
				.getJSONArray("data");
		assertEquals(1, got.length());
		assertEquals(palace.getItemKeyId(), got.getJSONObject(0).getString("id"));

		// Cleared so the next wait stops on the second sync's message, not the first one still in
		// the list.
		results.clear();
		recoder.startUpLoadSync("1001", token, handler);
		await(null);
		assertEquals(20485, (int) results.get(0));
		// After the second sync both places are in the local store, and the car route between the
		// same points with type 1 and method 0 is no longer found, giving -1.
		assertNotNull(pois.getPoiItem(tower.getItemKeyId()));
		assertNotNull(pois.getPoiItem(palace.getItemKeyId()));
		assertEquals(-1, routes.hasSavedCarPath(new Point(car.start_x, car.start_y), new Point(car.end_x, car.end_y), 1, 0));
	}

	@Test
	public void aRefusedSyncKeepsWhatIsQueued() throws Exception {
		// A separate id, 1002, keeps this queue apart from the first test's.
		PoiSaveFileCookie pois = DataBaseCookiHelper.getPoiDataBaseInstance(activity, "1002");
		pois.save(poi("天坛", 221040000, 101730000));
		DataSyncRecoder recoder = DataBaseCookiHelper.getSyncRecoderInstance(activity, "1002");

		// a token the server does not know: an error dialog, no result
		recoder.startUpLoadSync("1002", "expired", handler);
		await(null);
		Dialog error = ShadowDialog.getLatestDialog();
		// The dialog's message view carries the server's text; no handler message arrives and the
		// one queued change stays in list_data.
		assertEquals("登录信息已失效,请重新登录", ((TextView) error.findViewById(R.id.msg)).getText().toString());
		assertTrue(results.isEmpty());
		assertEquals(1, recoder.list_data.size());

		// a last sync time this server never gave: it asks to confirm, then tells the caller
		recoder.putLatestSyncTime(String.valueOf(Long.MAX_VALUE / 2));
		recoder.startUpLoadSync("1002", Accounts.login("xiaohong", "654321"), handler);
		// The earlier error dialog is passed in so the wait ignores it and stops at the new
		// prompt.
		await(error);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused != error && refused.isShowing());
		assertTrue(results.isEmpty());
		// The left button answers the prompt; idling the looper delivers the resulting message,
		// 20482, while the queue and the stored time stay as they were.
		refused.findViewById(R.id.btn_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20482, (int) results.get(0));
		assertEquals(1, recoder.list_data.size());
		assertEquals(String.valueOf(Long.MAX_VALUE / 2), recoder.getLatestSyncTime());
	}
}
