/*
 * Starts navigation through FinalAutoNaviActivityTest.navigate and opens the HUD from the map's
 * button. It checks that the HUD shows the guidance of the first position, then turns the mirror
 * off, saves, and returns to the same navigation activity.
 */
package com.autonavi.navi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.map.MapContainer;

import host.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoNaviHudActivityTest {

	@Test
	public void theHudShowsTheGuidanceAndKeepsTheMirrorChoice() {
		FinalAutoNaviActivity navi = FinalAutoNaviActivityTest.navigate();
		// a finger drags the map, which shows the HUD button
		touch((View) ((MapContainer) navi.findViewById(R.id.autonaviMapView)).mVMap, MotionEvent.ACTION_MOVE);
		MapScreen.tap(R.id.hudButton);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("879m", "目的地", "0.9KM")));
		// a touch on the HUD shows its title bar with the mirror switch
		touch(AppHost.current().findViewById(R.id.autonaviHudMirrosImage), MotionEvent.ACTION_UP);
		MapScreen.tap(R.id.save);
		// The default is true, so only a stored false passes; the tap on save must have written
		// it.
		assertFalse(navi.getSharedPreferences(Constra.AUTONAVIHUDSETTINGCONFIG, 0).getBoolean("HudMirrorConfig", true));
		MapScreen.tap("返回");
		assertSame(navi, AppHost.current());
	}

	private static void touch(View v, int last) {
		// A drag 50 px upward from (160, 300) over 50 ms, ending with the given action, followed
		// by 300 ms for the app to react.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, last, 160, 250, 0));
		AppHost.run(300);
	}
}
