/*
 * Sets up a location-sharing pair on the local server through its location API, then turns on
 * location sharing from the map's layers. It checks both directions of the heartbeat: the friend's
 * position appears in the map's location overlay, and the device's own GPS fix is what the friend
 * reads back from the server.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.LocationOverlayItem;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.DES;

import java.util.concurrent.TimeUnit;

import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GpsControllerTest {

	/**
	 * Posts the JSON under the form field body to the location endpoint and returns the server's
	 * JSON reply.
	 */
	private static JSONObject group(JSONObject body) throws Exception {
		return LocalServer.post("/sns/api/location.php", "body", body);
	}

	@Test
	public void theHeartbeatTakesMyPositionUpAndBringsMyFriendsToTheMap() throws Exception {
		LocalServer.start();
		// Phone numbers travel DES-encrypted with the key from the sso_key resource, so the
		// encrypted forms are what each call sends.
		DES des = DES.getInstance(RuntimeEnvironment.getApplication().getString(R.string.sso_key));
		String me = des.encrypt("13800000001"), her = des.encrypt("13800000002");
		String token = Accounts.login("xiaoming", "123456");
		// Stores uid 1001 and its login token where the app reads the signed-in user, so the
		// heartbeat goes out as that account.
		new PersonInfo(RuntimeEnvironment.getApplication()).setUT("1001", token);
		// 小明 invited 小红, she agreed, and her phone told where she is
		group(new JSONObject().put("ac", "addmobilev3").put("uid", "1001").put("token", token).put("mobile1", me)
				.put("nick", "小明").put("data", new JSONArray().put(new JSONObject().put("name", "小红").put("mobile2", her))));
		group(new JSONObject().put("ac", "agreemobile").put("uid", "1001").put("mobile1", me).put("nick", "小明")
				.put("mobile2", her).put("uid2", "1002"));
		String tokenB = Accounts.login("xiaohong", "654321");
		// The second account reports its own x and y, so the server has a position to return to
		// the first.
		group(new JSONObject().put("ac", "getmobilelistv3").put("uid", "1002").put("token", tokenB).put("mobile1", her)
				.put("nick", "小红").put("x", 221020434).put("y", 101713364));

		MapActivity map = MapScreen.open();
		MapScreen.gpsFix(39.908692, 116.397477);
		MapScreen.tap(R.id.btn_layer);
		MapScreen.tap("位置共享");
		// the channel beats once a minute
		for (int s = 0; s < 150 && map.mLocationOverlay.size() == 0; s++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
		LocationOverlayItem friend = (LocationOverlayItem) map.mLocationOverlay.getItem(0);
		assertEquals("小红", friend.mFriend.mNickName);
		// The overlay point keeps the exact x the friend posted.
		assertEquals(221020434, friend.getPoint().x);
		JSONObject mine = group(new JSONObject().put("ac", "getlocation").put("uid", "1002").put("token", tokenB)
				.put("mobile1", her).put("mobile2", me)).getJSONArray("data").getJSONObject(0);
		// The controller's latest fix must equal, in x and y, what the friend's getlocation call
		// returns for the first account.
		GeoPoint fix = map.mGpsController.getLatestLocation();
		assertEquals(fix.x, mine.getInt("x"));
		assertEquals(fix.y, mine.getInt("y"));
	}
}
