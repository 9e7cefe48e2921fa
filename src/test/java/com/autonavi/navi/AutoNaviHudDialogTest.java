/*
 * Navigation started by another app's request runs on the map activity, where the HUD opens as an
 * AutoNaviHudDialog over the map. The test checks that the dialog keeps updating from later
 * positions, and that leaving it returns to the map with mFromActivity set to MapFromAutoNavi.
 */
package com.autonavi.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoNaviHudDialogTest {

	@Test
	public void theHudOverTheMapIsFedTheMapsFixesUntilBack() {
		MapScreen.open().finish();
		AppHost.launch(new Intent("com.autonavi.minimap.ACTION", Uri.parse("navi:39.903187,116.427287,0,0,0")));
		AppHost.run(1000);
		MapActivity map = (MapActivity) AppHost.current();
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		// a finger drags the map, which shows the HUD button
		long t = SystemClock.uptimeMillis();
		((View) map.mMapView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		((View) map.mMapView).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 250, 0));
		MapScreen.tap(R.id.hudButton);
		assertTrue(AppHost.dialog() instanceof AutoNaviHudDialog);
		MapScreen.gpsFix(39.9034, 116.4220, 10);
		AppHost.run(1000);
		// 452 matches the straight-line distance from this position to the destination: 0.005287°
		// of longitude is about 451.5 m at latitude 39.9, and 0.000213° of latitude is about 23.7
		// m.
		assertTrue(AppHost.texts().contains("452m"));
		// a touch on the HUD shows its title bar with the back button
		AppHost.dialog().findViewById(R.id.autonaviHudMirrosImage).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		MapScreen.tap("返回");
		assertNull(AppHost.dialog());
		assertEquals(MapActivity.MapFromAutoNavi, map.mFromActivity);
	}
}
