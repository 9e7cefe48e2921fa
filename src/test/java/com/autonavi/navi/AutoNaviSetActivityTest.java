/*
 * Opens the settings from navigation with the menu key and switches to north up and a
 * portrait-locked screen. On return, it checks that both choices are stored, that the north view
 * shows, and that the activity asks for portrait.
 */
package com.autonavi.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoNaviSetActivityTest {

	@Test
	public void theSettingsAreKeptAndNavigationFollowsThem() {
		FinalAutoNaviActivity navi = FinalAutoNaviActivityTest.navigate();
		// The north view is hidden before, under the default heading-up mode.
		assertEquals(View.GONE, navi.findViewById(R.id.north).getVisibility());
		navi.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.run(300);
		assertTrue(AppHost.current() instanceof AutoNaviSetActivity);
		// north up instead of heading up, and the screen locked upright
		MapScreen.tap(R.id.navi_map_mode);
		MapScreen.tap(R.id.screen_mode);
		MapScreen.tap(R.id.view_back_btn);
		assertSame(navi, AppHost.current());
		SharedPreferences set = navi.getSharedPreferences(Constra.AUTONAVISETTINGCONFIG, 0);
		// Each default is the opposite of the expected value, so only a value the settings stored
		// passes.
		assertFalse(set.getBoolean("NaviMapMode", true));
		assertTrue(set.getBoolean("ScreenMode", false));
		assertEquals(View.VISIBLE, navi.findViewById(R.id.north).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, navi.getRequestedOrientation());
	}
}
