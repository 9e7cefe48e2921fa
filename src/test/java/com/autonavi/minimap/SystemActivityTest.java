package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.update.UpdateActivity;
import com.autonavi.minimap.weibo.WeiBoDB;

import java.io.File;
import java.io.FileOutputStream;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {

	/** The settings, from the map's footer menu. */
	private static SystemActivity openSettings() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		return (SystemActivity) AppHost.current();
	}

	@Test
	public void eachSettingsRowOpensItsScreenAndBackComesBack() {
		SystemActivity settings = openSettings();
		int[] rows = { R.id.offline_map, R.id.display_setting, R.id.tbt_setting, R.id.cache_setting, R.id.about };
		Class<?>[] screens = { UpdateActivity.class, DisplaySettingActivity.class, TbtSettingActivity.class,
				SystemSet.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			MapScreen.tap(rows[i]);
			assertEquals(screens[i], AppHost.current().getClass());
			AppHost.current().finish();
			AppHost.run(300);
			assertSame(settings, AppHost.current());
		}
		MapScreen.tap(R.id.view_back_btn);
		assertTrue(AppHost.current() instanceof MapActivity);
	}

	@Test
	public void hidingTheZoomButtonsTakesThemOffTheMap() {
		openSettings();
		MapScreen.tap(R.id.display_setting);
		MapScreen.tap(R.id.zoom_btn_setting);
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap(R.id.view_back_btn);
		assertTrue(AppHost.current() instanceof MapActivity);
		assertEquals(View.GONE, AppHost.screen().findViewById(R.id.MapZoomIn).getVisibility());
	}

	@Test
	public void clearingTheCacheEmptiesTheMapCachesAndABoundAccountCanBeDropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File tile = new File(Environment.getExternalStorageDirectory(), "autonavi/mini_mapv3/0_0_0.dat");
		tile.getParentFile().mkdirs();
		new FileOutputStream(tile).close();
		final Activity settings = openSettings();
		new WeiBoDB(settings).newUser(WeiBoDB.getDerviceID(settings), "sohu", "token", "secret");
		MapScreen.tap(R.id.cache_setting);
		MapScreen.tap(R.id.cache_del_layout);
		MapScreen.tap(settings.getString(R.string.sure));
		assertTrue(AppHost.runUntil(3000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains(settings.getString(R.string.act_cache_empty));
			}
		}));
		assertFalse(tile.exists());
		MapScreen.tap(settings.getString(R.string.alert_button_confirm));

		MapScreen.tap(R.id.count_del_layout);
		MapScreen.tap(R.id.sohu);
		MapScreen.tap(settings.getString(R.string.sure));
		// with no account left the list closes
		assertTrue(AppHost.current() instanceof SystemSet);
		assertTrue(new WeiBoDB(settings).getUserRegisterProvider(WeiBoDB.getDerviceID(settings)).isEmpty());
	}
}
