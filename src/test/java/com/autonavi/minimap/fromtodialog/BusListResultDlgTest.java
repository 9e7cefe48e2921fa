/*
 * Plans a bus route between two named places and checks sorting the results, saving and unsaving a
 * path, the SMS share text, and the chosen path on the map. The share is read from the last intent
 * recorded in AppHost.toOthers, once waiting shows that one exists.
 */
package com.autonavi.minimap.fromtodialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusListResultDlgTest {

	@Test
	public void aBusPathIsPickedSavedAndUnsavedSharedAndShownOnTheMap() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.btn_route);
		FromToDialog dialog = (FromToDialog) AppHost.dialog();
		dialog.from_keyword_et.setText("西单大悦城");
		dialog.to_keyword_et.setText("东来顺");
		MapScreen.tap("公交");
		MapScreen.await("换乘方式");
		// quickest first: the subway
		assertEquals("地铁1号线(复兴门-东单)", AppHost.texts().get(9));
		MapScreen.tap("换乘方式");
		MapScreen.tap("最少步行");
		MapScreen.await("1路(复兴门-东单)");
		// With least walking chosen, the bus line comes first instead of the subway.
		assertEquals("1路(复兴门-东单)", AppHost.texts().get(9));

		MapScreen.tap("更多");
		MapScreen.tap("收藏");
		assertEquals("收藏成功", AppHost.toast());
		// The path is opened after it was saved, so its menu then offers unsaving.
		MapScreen.tap("1路(复兴门-东单)");
		// 西单, 天安门西, 天安门东, 王府井
		assertTrue(AppHost.texts().contains("在西单(公交站)乘1路(复兴门-东单),坐3站"));
		assertTrue(AppHost.texts().contains("在王府井(公交站)下车"));
		MapScreen.tap("更多");
		MapScreen.tap("取消收藏");
		assertEquals("取消收藏", AppHost.toast());
		MapScreen.tap("更多");
		MapScreen.tap("分享");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return !AppHost.toOthers.isEmpty();
			}
		}));
		Intent sms = AppHost.toOthers.get(AppHost.toOthers.size() - 1);
		// the short link, then the route
		String body = sms.getStringExtra("sms_body");
		// The body starts with a short link under the local server's /s/ path.
		assertTrue(body.startsWith(LocalServer.base() + "/s/"));
		assertTrue(body.contains("\n从北京西单大悦城到北京东来顺(王府井店)\n从西单大悦城出发,在西单(公交站)乘1路"));

		MapScreen.tap("地图");
		MapScreen.tap("下一站");
		assertTrue(AppHost.texts().contains("从西单大悦城出发"));
		// After stepping once with the next-stop button, three line overlays are expected on the
		// map.
		assertEquals(3, map.linerOverlay.getSize());
	}
}
