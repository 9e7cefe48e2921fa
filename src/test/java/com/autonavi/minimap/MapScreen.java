/*
 * Gives tests one way into the map and a set of user-like actions on whatever AppHost shows. open
 * resets static state an earlier test's app left behind, launches the intent, waits for the map
 * with its disclaimer dialog, and agrees, so every later call works on a current map. tap, tapMap
 * and gpsFix each feed input and then run the device a short time, so the app's handlers and
 * timers act before the caller asserts.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.autonavi.amap.R;
import com.autonavi.amessage.AMClient;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.log.util.LogUtil;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.sns.snsinterface.SnsWithMessage;

import host.AppHost;
import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test helper: the map screen as a user reaches it, from the launcher and through the disclaimer. */
public class MapScreen {

	public static MapActivity open() {
		return open(AppHost.launcherIntent());
	}

	/** The map screen that this intent opens, once the disclaimer is agreed to. */
	public static MapActivity open(Intent intent) {
		// The local server is started first, so requests the app makes during launch get an
		// answer.
		LocalServer.start();
		// a new process: the GPS controller and push channel of an earlier test's app are gone
		LocationActivity.stopGps();
		// Quit ends the client that createClient returns here, and LogUtil is then given a client
		// for this application.
		AMClient.createClient(RuntimeEnvironment.getApplication()).Quit();
		LogUtil.getInstance().initAMClient(RuntimeEnvironment.getApplication(), "amap");
		SnsWithMessage.quit();
		// and so are the saved places and routes it loaded
		DataBaseCookiHelper.RemovePoiUserInstance("");
		DataBaseCookiHelper.RemoveRouteUserInstance("");
		AppHost.launch(intent);
		// The map must be current with a dialog up within five seconds of device time, or the
		// assert fails.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity && AppHost.dialog() != null;
			}
		}));
		// Agrees by the agree button's visible text, through the same tap a user would make.
		tap(AppHost.current().getString(R.string.agree_dial));
		return (MapActivity) AppHost.current();
	}

	/** On the shown map, searches a keyword and opens the named place's detail through its result row. */
	public static void detail(String keyword, String name) {
		((EditText) AppHost.current().findViewById(R.id.search_text)).setText(keyword);
		tap(R.id.search_submit);
		// A second of device time for the search answer to come and its list to show.
		AppHost.run(1000);
		if (AppHost.popup() != null) {
			// a tap beside the search history that the box shows
			AppHost.popup().dismiss();
		}
		View row = AppHost.find(name);
		// Climbs from the matched text to the row whose parent is the ListView, so viewMap is
		// looked up in that row only. A name that is in no list climbs past the views, and the
		// cast or call then throws.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.viewMap).performClick();
		AppHost.run(500);
	}

	/** Taps the shown view with this text, as a user would, and lets the device run a moment. */
	public static void tap(String text) {
		View v = AppHost.find(text);
		assertNotNull("nothing shows " + text, v);
		click(v);
	}

	/** A touch goes to the first of the view and its parents that takes clicks, or picks the row of a list. */
	private static void click(View v) {
		// Walks up from v through its View parents; the loop ends when a parent is not a View.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			// At each level a clickable view takes the click before the list check.
			if (p.isClickable()) {
				p.performClick();
				break;
			}
			// A row inside an AdapterView need not be clickable itself, so the click goes through
			// the list as an item click with the row's position and id.
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int at = list.getPositionForView(p);
				list.performItemClick(p, at, list.getItemIdAtPosition(at));
				break;
			}
		}
		// Runs 300 ms even when nothing took the click, so a missing target only shows in the
		// caller's next assert.
		AppHost.run(300);
	}

	/** Runs the device until the text shows, as a user waits for an answer; fails after 15 s. */
	public static void await(final String text) {
		// 15 s of device time, longer than the other waits, for server round trips.
		assertTrue("nothing shows " + text, AppHost.runUntil(15000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.find(text) != null;
			}
		}));
	}

	/** The device's GPS reports a fix here. */
	public static void gpsFix(double lat, double lon) {
		gpsFix(lat, lon, 0);
	}

	/** The device's GPS reports a fix here, moving at speed (m/s). */
	public static void gpsFix(double lat, double lon, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// 10 m accuracy, and the time fields below make the fix current.
		fix.setAccuracy(10);
		fix.setSpeed(speed);
		fix.setTime(System.currentTimeMillis());
		// the system passes on a listener's fixes no closer in time than it asked for
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric's shadow LocationManager hands the fix to the listeners the app registered.
		Shadows.shadowOf(lm).simulateLocation(fix);
		AppHost.run(300);
	}

	/** Taps the shown view with this id. */
	public static void tap(int id) {
		View v = AppHost.screen().findViewById(id);
		assertNotNull("no view " + id, v);
		// The view must be shown on screen, not just present in the hierarchy.
		assertTrue(v.isShown());
		v.performClick();
		AppHost.run(300);
	}

	/** A finger taps the map at this point. */
	public static void tapMap(GeoPoint p) {
		MapActivity map = (MapActivity) AppHost.current();
		// Converts the geographic point to the map view's pixels, so the tap lands where the point
		// is drawn.
		Point at = map.mMapView.toPixels(p, null);
		View v = (View) map.mMapView;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// Up 50 ms after down at the same place: a short tap, not a long press or a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		AppHost.run(400);
	}

	/** Touches a view with a finger, down then up at its middle, for views that act on touches. */
	public static void press(View v) {
		// Unlike tap, press sends raw touch events and does not run the device afterwards; the
		// caller runs it if needed.
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
