/*
 * Places the app's home-screen widget through Robolectric's widget manager shadow, taps its
 * buttons and checks the widget's info text and which screen or dialog follows. Each test starts
 * from a fresh widget made in the @Before method. The helpers fetch the widget's current view on
 * every call, so they see updates pushed after a click. Waits go through AppHost.run, for a set
 * time, and AppHost.runUntil, which keeps checking a condition up to a time limit and reports
 * whether it held.
 */
package com.autonavi.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.search.dialog.SearchDialog;

import host.AppHost;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widget;

	@Before
	public void placeTheWidget() {
		LocalServer.start();
		// a new process: an earlier test's GPS controller (bound to its own app) is a static
		LocationActivity.stopGps();
		app = RuntimeEnvironment.getApplication();
		// as the home screen's widget host places it
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget returns the id under which getViewFor later finds the widget's latest
		// layout, inflated from R.layout.widget.
		widget = widgets.createWidget(MapWidget.class, R.layout.widget);
	}

	/**
	 * Looked up again on each call, so the text reflects the last update the widget provider sent.
	 */
	private String info() {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.info)).getText().toString();
	}

	/**
	 * A view counts as shown only when it and every ancestor, up to the first parent that is not a
	 * View, are VISIBLE. A hidden container therefore hides a child whose own visibility is
	 * VISIBLE.
	 */
	private boolean shown(int id) {
		for (View v = widgets.getViewFor(widget).findViewById(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void locateShowsTheAddressOfTheFix() {
		widgets.getViewFor(widget).findViewById(R.id.btn_locate).performClick();
		// Half a second lets the click take effect before the waiting text is read. No fix has
		// been given yet at this point.
		AppHost.run(500);
		assertEquals("定位中...", info());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9092);
		fix.setLongitude(116.3974);
		fix.setTime(System.currentTimeMillis());
		// The shadow location manager passes this GPS fix to the app's location listeners. The app
		// must then resolve it to an address in 北京.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return info().contains("北京");
			}
		}));
		// Once the address is in, both the text and the locate button remain visible.
		assertTrue(shown(R.id.info) && shown(R.id.btn_locate));
		// tapping the address opens the map
		widgets.getViewFor(widget).findViewById(R.id.info).performClick();
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity;
			}
		}));
	}

	@Test
	public void theSearchButtonOpensTheMapsSearch() {
		widgets.getViewFor(widget).findViewById(R.id.btn_search).performClick();
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity && AppHost.dialog() != null;
			}
		}));
		// The dialog that opens with the map is accepted through its button labelled with the
		// agree_dial string. Only after that does the search dialog show.
		AppHost.find(app.getString(R.string.agree_dial)).performClick();
		assertTrue(AppHost.runUntil(2000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.dialog() instanceof SearchDialog;
			}
		}));
		// the splash that handed on to the map has not ended the app's process with it
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
