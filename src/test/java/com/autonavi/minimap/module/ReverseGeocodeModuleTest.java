/*
 * Reverse-geocodes the point at 90 east, 45 north through ReverseGeocodeModule. After the module's
 * 1005 message with arg1 0, the test checks the fallback description and the absence of a nearby
 * list.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.Data;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ReverseGeocodeModuleTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A point far from every city gets no description, so the placeholder label stands in. */
	@Test
	public void pointWithoutDescriptionGetsThePlaceholder() throws Exception {
		ReverseGeocodeModule module = new ReverseGeocodeModule(activity);
		Replies replies = new Replies();
		// The handler is set before startReverseGeocode so the module's message reaches Replies.
		module.setHandler(replies);
		module.startReverseGeocode(Data.px(90.0), Data.py(45.0));
		Message msg = replies.await();
		assertEquals(1005, msg.what);
		assertEquals(0, msg.arg1);
		assertEquals("地图选点", module.getDesc());
		// Both a null near list and an empty one are accepted.
		assertTrue(module.getNearList() == null || module.getNearList().length == 0);
	}
}
