/*
 * Requests POI details through PoiDetailModule against the local server. The fetch helper waits
 * for a 1001 message and returns the POI from its MpsPoiDetailResponsor. One request gives a label
 * name and a point, the other an id, and an unknown id gives a null POI.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Message;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailResponsor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.Data;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailModuleTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private POI fetch(PoiDetailModule module) throws Exception {
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message msg = replies.await();
		assertEquals(1001, msg.what);
		return ((MpsPoiDetailResponsor) msg.obj).getPoi();
	}

	/** A tapped map label is fetched by its name and point, with the full detail. */
	@Test
	public void fetchesTheTappedLabel() throws Exception {
		// Data.px and Data.py turn degrees into map coordinates. The requested 116.4034 differs
		// slightly from the stored 116.403414, and the last assertion shows the stored value comes
		// back.
		GeoPoint pt = new GeoPoint(Data.px(116.4034), Data.py(39.9241));
		POI poi = fetch(new PoiDetailModule(activity, "故宫博物院", pt));
		assertEquals("B0002", poi.mId);
		assertEquals("东城区景山前街4号", poi.getmAddr());
		assertEquals("010-85007421", poi.getmPhone());
		assertEquals("北京", poi.mCityName);
		assertEquals(Data.px(116.403414), poi.mPoint.x);
	}

	/** An unknown id comes back without a POI, which the callers show as an error. */
	@Test
	public void unknownIdGivesNoPoi() throws Exception {
		assertNull(fetch(new PoiDetailModule(activity, "X9999")));
	}
}
