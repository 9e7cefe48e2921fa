/*
 * Plans a car route from the GPS fix to a chosen place, switches the method to avoid congestion,
 * then saves, shares by SMS and starts navigation. The fix is set before the route button is
 * tapped, so the start is my place, which the share text's route line relies on.
 */
package com.autonavi.minimap.fromtodialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.module.CarRouteModule;
import com.autonavi.navi.FinalAutoNaviActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarResultDlgTest {

	@Test
	public void theStepsOfAnotherMethodAreSavedSharedAndDrivenFromMyPlace() {
		MapActivity map = MapScreen.open();
		MapScreen.gpsFix(39.9087, 116.3975);
		MapScreen.tap(R.id.btn_route);
		((FromToDialog) AppHost.dialog()).to_keyword_et.setText("王府井");
		MapScreen.tap("驾车");
		// The keyword matches several places, so an end must be chosen before a route is planned.
		MapScreen.await("选择终点");
		MapScreen.tap("王府井百货大楼");
		MapScreen.await("导航");
		MapScreen.tap("列表");
		assertTrue(AppHost.texts().contains("左转进入东城区王府井大街138号"));
		MapScreen.tap("路线选项");
		MapScreen.tap("躲避拥堵");
		// Awaiting a step that differs from the first method's shows the route was planned again.
		MapScreen.await("右转进入东城区王府井大街255号");

		MapScreen.tap("更多");
		MapScreen.tap("收藏");
		assertEquals("收藏成功", AppHost.toast());
		MapScreen.tap("更多");
		MapScreen.tap("分享");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return !AppHost.toOthers.isEmpty();
			}
		}));
		// The SMS body must end with the route line from my place and the whole distance of about
		// 1.7 km.
		assertTrue(AppHost.toOthers.get(AppHost.toOthers.size() - 1).getStringExtra("sms_body").endsWith("\n从我的位置到王府井百货大楼\n全程约1.7公里\n"));
		MapScreen.tap("更多");
		MapScreen.tap("导航");
		AppHost.run(1000);
		assertTrue(AppHost.current() instanceof FinalAutoNaviActivity);
		Bundle navi = AppHost.current().getIntent().getExtras();
		// The navigation screen must receive the congestion-avoiding choice as Carroute_nohighway
		// in NaviMethod, and IsSimNavi false, which means driving rather than simulation.
		assertEquals(CarRouteModule.Carroute_nohighway, navi.getInt("NaviMethod"));
		assertFalse(navi.getBoolean("IsSimNavi"));
	}
}
