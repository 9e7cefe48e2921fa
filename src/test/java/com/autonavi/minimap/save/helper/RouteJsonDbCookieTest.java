/*
 * Checks that saved routes of three kinds, a bus line, a car path and a bus path, get indexes in
 * the order they are added. Adding an equal car path returns the existing index. A fresh store
 * opened on the same file finds each route again through its own lookup. The route and carPath
 * helpers are package-visible, and DataSyncRecoderTest uses them to build its car route.
 */
package com.autonavi.minimap.save.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPathSection;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.data.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteJsonDbCookieTest {

	/**
	 * Every item shares the same start and end points; only type, method, length and data vary,
	 * and those are what the lookups tell apart.
	 */
	static RouteItem route(int type, int method, int len, Object data) {
		RouteItem item = new RouteItem();
		item.route_type = type;
		item.method = method;
		item.route_len = len;
		item.start_x = 221010326;
		item.start_y = 101713397;
		item.end_x = 221020000;
		item.end_y = 101720000;
		item.route_name = "A→B";
		item.from_poi = new POI();
		item.to_poi = new POI();
		item.route_data = data;
		return item;
	}

	static NavigationPath carPath() {
		NavigationPath path = new NavigationPath();
		path.mSections = new NavigationSection[0];
		return path;
	}

	@Test
	public void savedRoutesAreFoundAgainByTheirKeysAfterReload() {
		RouteJsonDbCookie cookie = new RouteJsonDbCookie(RuntimeEnvironment.getApplication(), "");
		Bus bus = new Bus();
		bus.name = "1路";
		bus.startName = "老山公交场站";
		bus.endName = "四惠枢纽站";
		bus.coordX = new int[] { 1, 2 };
		bus.coordY = new int[] { 3, 4 };
		bus.stations = new String[] { "老山公交场站" };
		bus.stationX = new int[] { 1 };
		bus.stationY = new int[] { 3 };
		BusPath busPath = new BusPath();
		busPath.mPathSections = new BusPathSection[0];

		// addRouteItem returns the item's index: 0, 1 and 2 for three new items.
		assertEquals(0, cookie.addRouteItem(route(0, 0, 0, bus)));
		assertEquals(1, cookie.addRouteItem(route(1, 2, 8000, carPath())));
		assertEquals(2, cookie.addRouteItem(route(2, 0, 5300, busPath)));
		// the same car path again is the one already saved
		assertEquals(1, cookie.addRouteItem(route(1, 2, 9000, carPath())));
		// Written out so the second cookie, made with the same context and id, reads the three
		// items back; the duplicate added no fourth.
		cookie.saveToFile();

		RouteJsonDbCookie later = new RouteJsonDbCookie(RuntimeEnvironment.getApplication(), "");
		assertEquals(3, later.getAllRouteData().size());
		Point start = new Point(221010326, 101713397), end = new Point(221020000, 101720000);
		assertEquals(0, later.hasSavedBusLine("1路", "老山公交场站", "四惠枢纽站"));
		// Car paths match on start, end, type 1 and method 2; the same points with method 0 give
		// -1.
		assertEquals(1, later.hasSavedCarPath(start, end, 1, 2));
		assertEquals(-1, later.hasSavedCarPath(start, end, 1, 0));
		// Bus paths match on the points, type 2 and length 5300; swapping start and end gives -1.
		assertEquals(2, later.hasSavedBusPath(start, end, 2, 5300));
		assertEquals(-1, later.hasSavedBusPath(end, start, 2, 5300));
	}
}
