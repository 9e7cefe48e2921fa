package com.autonavi.minimap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import com.autonavi.amap.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Test
	public void theDisclaimerMustBeAgreedToOnceOrTheAppEnds() {
		MapActivity map = MapScreen.open();
		assertNull(AppHost.dialog());
		assertFalse(map.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("Disclaimer", true));
		map.finish();
		AppHost.launch(AppHost.launcherIntent());
		AppHost.run(2500);
		assertTrue(AppHost.current() instanceof MapActivity);
		assertNull(AppHost.dialog());
	}

	@Test
	public void leavingTheDisclaimerEndsTheApp() throws Exception {
		// a new process: an earlier test's agreement is kept in a static flag
		Field agreed = MapActivity.class.getDeclaredField("xt_dial");
		agreed.setAccessible(true);
		agreed.setBoolean(null, true);
		AppHost.launch(AppHost.launcherIntent());
		AppHost.run(2500);
		MapActivity map = (MapActivity) AppHost.current();
		MapScreen.tap(map.getString(R.string.exit_dial));
		assertTrue(map.isFinishing());
	}

	@Test
	public void backOnTheBareMapAsksThenEndsTheApp() {
		MapActivity map = MapScreen.open();
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertTrue(AppHost.texts().contains(map.getString(R.string.is_menu_quit_desc)));
		MapScreen.tap(map.getString(R.string.cancel));
		assertFalse(map.isFinishing());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		MapScreen.tap(map.getString(R.string.sure));
		assertTrue(map.isFinishing());
	}
}
