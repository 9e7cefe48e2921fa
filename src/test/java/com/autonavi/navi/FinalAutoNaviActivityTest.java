/*
 * Drives the main navigation flow. navigate reaches FinalAutoNaviActivity as a user would and is
 * shared with the other navigation tests, and assertTheLineRunsFromTheCar checks the drawn route.
 * The tests follow positions to arrival, or check that a malformed explicit request stops at its
 * error dialog.
 */
package com.autonavi.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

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
		// The station appears only after the search finishes, so the test polls for up to 3 s
		// instead of waiting a fixed time.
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
		// 0.010287° of longitude is about 878.6 m at latitude 39.9, and 0.000313° of latitude
		// about 34.8 m, which gives a straight line of 879 m.
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		return (FinalAutoNaviActivity) AppHost.current();
	}

	/** The route line that the navigation map draws runs from the car arrow on. */
	static void assertTheLineRunsFromTheCar() {
		View screen = AppHost.screen();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowPath.Point ahead = ((ShadowLegacyPath) Shadow.extract(AutoNaviEngine.getInstance().getDrivePath())).getPoints().get(0);
		Point car = AutoNaviEngine.getInstance().getCarPosition();
		// Within 2 px means the path's first point must sit at the car, not at an earlier point of
		// the route.
		assertTrue(car + " " + ahead, Math.hypot(ahead.getX() - car.x, ahead.getY() - car.y) <= 2);
	}

	@Test
	public void navigationPlansTheRouteGuidesByTheFixesAndEndsOnArrival() {
		FinalAutoNaviActivity navi = navigate();
		assertEquals("[879m, 目的地, 0.9, (<1分钟)]", AppHost.texts().toString());
		assertTheLineRunsFromTheCar();
		MapScreen.gpsFix(39.9034, 116.4220, 10);
		AppHost.run(1000);
		assertEquals("[452m, 目的地, 0.5, (<1分钟)]", AppHost.texts().toString());
		// This position is within a metre of the destination: 0.000003° of latitude is about 0.3 m
		// and 0.000007° of longitude about 0.6 m. The 3.5 s that follow let navigation end.
		MapScreen.gpsFix(39.90319, 116.42728, 10);
		AppHost.run(3500);
		assertTrue(navi.isFinishing());
		assertTrue(AppHost.current() instanceof MapActivity);
	}

	/** A request from another app whose numbers don't parse ends at its dialog, fixes or not. */
	@Test
	public void aMalformedRequestEndsAtItsDialog() {
		MapScreen.open().finish();
		AppHost.launch(new Intent("com.autonavi.minimap.ACTION", Uri.parse("navi:abc,116.4,0,0,0"))
				.setClass(RuntimeEnvironment.getApplication(), FinalAutoNaviActivity.class));
		AppHost.run(500);
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		assertTrue(AppHost.current() instanceof FinalAutoNaviActivity);
		assertTrue(AppHost.texts().contains("导航参数有误"));
	}
}
