/*
 * Launches the launcher intent, checks that the first activity is a Splashy, waits up to five
 * seconds of device time for a MapActivity, and checks that at least 1000 ms of
 * System.currentTimeMillis have passed by then.
 */
package com.autonavi.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.autonavi.minimap.MapActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashyTest {

	@Test
	public void theLauncherShowsTheSplashForASecondThenTheMap() {
		long start = System.currentTimeMillis();
		Activity splash = AppHost.launch(AppHost.launcherIntent());
		assertTrue(splash instanceof Splashy);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity;
			}
		}));
		assertTrue(System.currentTimeMillis() - start >= 1000);
		// The map learns it came from the splash by the FromActivity extra, which must be 1; a
		// missing extra would read as the default 0.
		assertEquals(1, AppHost.current().getIntent().getIntExtra("FromActivity", 0));
		// The splash finishes itself once it has handed over to the map.
		assertTrue(splash.isFinishing());
	}
}
