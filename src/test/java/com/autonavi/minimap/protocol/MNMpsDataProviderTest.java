package com.autonavi.minimap.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.GeocodeModule;

import localserver.Data;
import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNMpsDataProviderTest {
	@BeforeClass
	public static void server() {
		LocalServer.start();
	}

	@Test
	public void geocodeGoesToTheMpsServerAndComesBackInItsFrame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Data.City city = Data.cities.get(1);
		GeocodeModule module = new GeocodeModule(activity, city.name);
		MNAssDataProviderTest.Replies replies = new MNAssDataProviderTest.Replies();
		module.setHandler(replies);
		module.startGeoCodeTask();

		Message reply = replies.await();
		assertEquals(1001, reply.what);
		GeoPoint point = (GeoPoint) reply.obj;
		assertEquals(city.x, point.x);
		assertEquals(city.y, point.y);
	}
}
