/*
 * Checks that a position arriving while the map is open ends up unchanged in AutoNaviEngine's
 * private lat and lon fields, read here by reflection.
 */
package com.autonavi.navi.naviservice;

import static org.junit.Assert.assertEquals;

import com.autonavi.minimap.MapScreen;
import com.autonavi.navi.AutoNaviEngine;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void theMapStartsTheServiceThatHandsTheFixesToTheEngine() throws Exception {
		MapScreen.open();
		MapScreen.gpsFix(39.91, 116.41, 10);
		// the engine keeps the last position it was handed
		Field lat = AutoNaviEngine.class.getDeclaredField("lat");
		Field lon = AutoNaviEngine.class.getDeclaredField("lon");
		lat.setAccessible(true);
		lon.setAccessible(true);
		// No run follows gpsFix, so the position is already there when gpsFix returns.
		assertEquals(39.91, lat.getDouble(AutoNaviEngine.getInstance()), 1e-9);
		assertEquals(116.41, lon.getDouble(AutoNaviEngine.getInstance()), 1e-9);
	}
}
