/*
 * Checks the map screen's start-up and exit rules by launching the app through AppHost and driving
 * its dialogs. The disclaimer is covered both when already agreed and when pending; pending is
 * forced by setting MapActivity's static xt_dial field before launch. Other tests cover the
 * back-key quit question, the update offer served by the local server, and the header and footer
 * menus.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;

import com.autonavi.minimap.weather.WeatherActivity;

import java.io.File;
import java.util.Arrays;
import java.lang.reflect.Field;

import com.autonavi.amap.R;

import host.AppHost;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Test
	public void theDisclaimerMustBeAgreedToOnceOrTheAppEnds() {
		MapActivity map = MapScreen.open();
		assertNull(AppHost.dialog());
		// MapScreen.open has agreed to the disclaimer, so no dialog remains. Defaulting to true
		// makes this assertion fail if the flag was never written.
		assertFalse(map.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("Disclaimer", true));
		map.finish();
		AppHost.launch(AppHost.launcherIntent());
		// A second launch, run 2.5 s of device time past the splash, must reach the map with no
		// disclaimer.
		AppHost.run(2500);
		assertTrue(AppHost.current() instanceof MapActivity);
		assertNull(AppHost.dialog());
	}

	@Test
	public void leavingTheDisclaimerEndsTheApp() throws Exception {
		MapActivity map = launchWithTheDisclaimerPending();
		// The disclaimer's exit button finishes the map activity.
		MapScreen.tap(map.getString(R.string.exit_dial));
		assertTrue(map.isFinishing());
	}

	@Test
	public void homeDuringTheDisclaimerKeepsTheAppAndShowsItAgainOnReturn() throws Exception {
		MapActivity map = launchWithTheDisclaimerPending();
		assertTrue(AppHost.texts().contains(map.getString(R.string.Disclaimer)));
		// Home (or the screen locks): the map goes to the background
		Instrumentation phone = ActivityThread.currentActivityThread().getInstrumentation();
		phone.callActivityOnPause(map);
		phone.callActivityOnStop(map);
		ShadowLooper.idleMainLooper();
		assertFalse(map.isFinishing());
		// back to the app
		phone.callActivityOnRestart(map);
		phone.callActivityOnStart(map);
		phone.callActivityOnResume(map);
		// 300 ms of device time lets the resumed activity show the disclaimer again.
		AppHost.run(300);
		assertTrue(AppHost.texts().contains(map.getString(R.string.Disclaimer)));
	}

	/** The app's start in a new process, where the disclaimer has not been agreed to yet. */
	private static MapActivity launchWithTheDisclaimerPending() throws Exception {
		// a new process: an earlier test's agreement is kept in a static flag
		Field agreed = MapActivity.class.getDeclaredField("xt_dial");
		agreed.setAccessible(true);
		// The field is static, so setBoolean takes null as its target.
		agreed.setBoolean(null, true);
		AppHost.launch(AppHost.launcherIntent());
		AppHost.run(2500);
		return (MapActivity) AppHost.current();
	}

	@Test
	public void backOnTheBareMapAsksThenEndsTheApp() {
		MapActivity map = MapScreen.open();
		// Back goes straight to onKeyDown. Each press only opens the quit question: cancel leaves
		// the map running, and sure finishes it.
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

	@Test
	public void theFirstStartOfADayOffersTheServersNewVersionAndInstallsIt() {
		// agreed on an earlier day
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("Disclaimer", false).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocalServer.start();
		AppHost.launch(AppHost.launcherIntent());
		assertTrue(AppHost.runUntil(8000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.dialog() != null;
			}
		}));
		MapActivity map = (MapActivity) AppHost.current();
		assertTrue(AppHost.texts().contains("新版本:离线地图下载更快,公交换乘更准"));
		Button update = ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(map.getString(R.string.Update), update.getText().toString());
		update.performClick();
		// The first intent in AppHost.toOthers must be a package-archive install whose data points
		// at a non-empty downloaded file.
		assertTrue(AppHost.runUntil(8000, new AppHost.Condition() {
			public boolean holds() {
				return !AppHost.toOthers.isEmpty();
			}
		}));
		assertEquals("application/vnd.android.package-archive", AppHost.toOthers.get(0).getType());
		assertTrue(new File(AppHost.toOthers.get(0).getData().getPath()).length() > 0);
	}

	@Test
	public void theHeaderAndFooterMenusOpenTheirScreens() {
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("公交线路", "天气", "位置共享", "收藏夹", "我的账户")));
		MapScreen.tap("天气");
		assertTrue(AppHost.current() instanceof WeatherActivity);
		// The weather screen is finished and the device run, so the map is current again before
		// its footer button is tapped.
		AppHost.current().finish();
		AppHost.run(300);
		MapScreen.tap(R.id.btn_more);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("清除地图", "切换城市", "设置")));
		MapScreen.tap("切换城市");
		assertTrue(AppHost.current() instanceof SwitchCityActivity);
	}
}
