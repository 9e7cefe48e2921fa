/*
 * Posts a traffic report straight to the local server as another logged-in user, at the map's
 * current center. The test then turns on the traffic interaction layer and waits for the overlay
 * to fill. Tapping the same point opens the report and shows the reporter, its age, its content
 * and its address. The report goes in first, so the layer's first fetch already contains it.
 */
package com.autonavi.minimap.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.TrafficOverlay;

import java.util.Arrays;

import host.AppHost;
import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficManagerTest {

	@Test
	public void anotherDriversReportShowsOnTheTrafficLayerAndOpens() throws Exception {
		MapActivity map = MapScreen.open();
		// The report's coordinates are the map center, so it lands inside the area the layer will
		// fetch.
		GeoPoint here = map.mMapView.getMapCenter();
		// 小明 reports a jam where the map looks, from his phone
		JSONObject report = new JSONObject().put("ac", "report").put("uid", "1001").put("token", Accounts.login("xiaoming", "123456"))
				.put("x", here.x).put("y", here.y).put("layer", 1055).put("layertag", 11020).put("direct", 1).put("way", 4)
				.put("content", "堵了半小时").put("address", "东长安街");
		// The post is checked, so a refused report fails here rather than later as an empty layer.
		assertEquals("succ", LocalServer.post("/sns/api/api.php", "query", report).getString("result"));

		MapScreen.tap(R.id.btn_layer);
		MapScreen.tap("交通互动图层");
		final TrafficOverlay layer = map.mTrafficManager.getTrafficOverlay();
		// The layer is fetched in the background. The test polls for up to 15 seconds for at least
		// one item.
		assertTrue(AppHost.runUntil(15000, new AppHost.Condition() {
			public boolean holds() {
				return layer.size() > 0;
			}
		}));
		MapScreen.tapMap(here);
		// The age reads zero minutes because the report was posted moments earlier in this test.
		assertTrue(AppHost.texts().containsAll(Arrays.asList("小明", "0分钟前", "堵了半小时", "东长安街")));
	}
}
