package com.autonavi.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinalAutoNaviActivityTest {

	/**
	 * Navigation to Beijing station as a user starts it: the station found by category, its
	 * detail, navigate, the fastest way; then the device's first fix, 879 m west of the station.
	 */
	static FinalAutoNaviActivity navigate() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_search);
		MapScreen.tap("交通");
		MapScreen.tap("火车站");
		assertTrue(AppHost.runUntil(3000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.find("北京站") != null;
			}
		}));
		MapScreen.tap("北京站");
		MapScreen.tap(R.id.navi_layout);
		// the simulated drive is offered only by a debuggable build
		assertFalse(AppHost.texts().contains("模拟导航"));
		MapScreen.tap("速度最快");
		assertTrue(AppHost.texts().contains("等待GPS定位结果..."));
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		return (FinalAutoNaviActivity) AppHost.current();
	}

	@Test
	public void navigationPlansTheRouteGuidesByTheFixesAndEndsOnArrival() {
		FinalAutoNaviActivity navi = navigate();
		assertEquals("[879m, 目的地, 0.9, (<1分钟)]", AppHost.texts().toString());
		MapScreen.gpsFix(39.9034, 116.4220, 10);
		AppHost.run(1000);
		assertEquals("[452m, 目的地, 0.5, (<1分钟)]", AppHost.texts().toString());
		MapScreen.gpsFix(39.90319, 116.42728, 10);
		AppHost.run(3500);
		assertTrue(navi.isFinishing());
		assertTrue(AppHost.current() instanceof MapActivity);
	}
}
