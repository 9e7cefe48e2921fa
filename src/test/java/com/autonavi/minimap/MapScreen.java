package com.autonavi.minimap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.autonavi.amap.R;

import host.AppHost;
import localserver.LocalServer;

/** Test helper: the map screen as a user reaches it, from the launcher and through the disclaimer. */
public class MapScreen {

	public static MapActivity open() {
		LocalServer.start();
		AppHost.launch(AppHost.launcherIntent());
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity && AppHost.dialog() != null;
			}
		}));
		tap(AppHost.current().getString(R.string.agree_dial));
		return (MapActivity) AppHost.current();
	}

	/** Taps the shown view with this text, as a user would, and lets the device run a moment. */
	public static void tap(String text) {
		View v = AppHost.find(text);
		assertNotNull("nothing shows " + text, v);
		v.performClick();
		AppHost.run(300);
	}

	/** Taps the shown view with this id. */
	public static void tap(int id) {
		View v = AppHost.screen().findViewById(id);
		assertNotNull("no view " + id, v);
		assertTrue(v.isShown());
		v.performClick();
		AppHost.run(300);
	}
}
