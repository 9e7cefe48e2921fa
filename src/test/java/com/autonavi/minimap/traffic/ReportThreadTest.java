package com.autonavi.minimap.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.amessage.AMClient;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.worker.AMStatusHandler;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.sns.data.DelayedReport;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sns.data.TrafficTopic;
import com.autonavi.minimap.sns.snsinterface.SnsWithMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportThreadTest {
	@Test
	public void aReportWithAPhotoComesBackInItsTileOnTheTrafficLayer() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PersonInfo(activity).setUT("1002", Accounts.login("xiaohong", "654321"));
		File photo = new File(activity.getCacheDir(), "jam.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();

		// the quick jam report of TrafficTypeView, at Tiananmen
		int x = 221010326, y = 101713397;
		new ReportThread(activity).execute(new DelayedReport(x, y, TrafficTopic.JAM, TrafficTopic.JAM_SLOW, 1, 4,
				"堵得厉害", "东长安街", photo.getPath(), "", "天安门", ""));
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
		assertEquals(activity.getString(R.string.publish_update), toast.getText().toString());

		// TrafficManager asks for the topics of the screen's tiles at zoom 15
		AMClient.createClient(activity).Quit();
		SnsWithMessage.quit();
		final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		SnsWithMessage sns = SnsWithMessage.getInstance(activity);
		sns.setTrafficCallback(new AMStatusHandler(new String[] { SnsWithMessage.TAG_TRAFFIC }) {
			public void onSendingSucceed(IAMessage msg) {
				answers.add(msg.response());
			}

			public void onTtlPassed(IAMessage msg) {
			}

			public void onProcessingModuleNotExist(IAMessage msg) {
			}

			public void onTryTooMuchTime(IAMessage msg) {
			}
		});
		GeoPoint tile = VirtualEarthProjection.PixelsToTile(x, y);
		ArrayList<String> tiles = new ArrayList<String>();
		tiles.add(VirtualEarthProjection.TileToQuadKey(tile.x, tile.y, 20).substring(0, 15));
		sns.queryTrafficTopic(tiles, "1040|1050|1055|1060");
		for (int i = 0; i < 600 && answers.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
		JSONObject answer = new JSONObject(answers.poll());
		assertEquals("trafficlist", answer.getString("ac"));
		JSONObject topic = answer.getJSONArray("data").getJSONObject(0).getJSONArray("tile").getJSONObject(0)
				.getJSONArray("topic").getJSONObject(0);
		assertEquals("堵得厉害", topic.getString("title"));
		assertEquals("1002", topic.getJSONArray("uids").getString(0));
		assertTrue(topic.getString("picurl").length() > 0);
		AMClient.createClient(activity).Quit();
	}
}
