/*
 * Checks that stopping the cell provider of an AutoNaviLocationManager set up for both GPS and
 * cell keeps GPS updates reaching the listener. Locations are injected through Robolectric's
 * shadow of the system LocationManager and delivered by idling the main looper. The listener
 * records only each location's provider name, so the final list shows which updates got through
 * and in which order.
 */
package com.autonavi.minimap.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoNaviLocationManagerTest {

	@Test
	public void stoppingTheNetworkFixesKeepsTheGpsFixesComing() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final ArrayList<String> fixes = new ArrayList<String>();
		AutoNaviLocationManager manager = new AutoNaviLocationManager(context,
				AutoNaviLocationManager.AN_LOCATION_GPS | AutoNaviLocationManager.AN_LOCATION_CELL);
		manager.requestLocationUpdates(0, 0, new LocationListener() {
			public void onLocationChanged(Location location) {
				fixes.add(location.getProvider());
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		});
		manager.startLocate();
		assertTrue(manager.isProviderEnabled(AutoNaviLocationManager.AN_LOCATION_CELL));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		// Delivery runs on the main looper, so it is idled here to deliver both first locations
		// before the provider is stopped.
		ShadowLooper.idleMainLooper();

		// the first GPS fix stops the network provider (GpsController does so)
		manager.stopProvider(AutoNaviLocationManager.AN_LOCATION_CELL);
		assertFalse(manager.isProviderEnabled(AutoNaviLocationManager.AN_LOCATION_CELL));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		ShadowLooper.idleMainLooper();
		// Three entries are expected: the first network and GPS locations, then only the second
		// GPS one, because the second network location arrives after the cell provider was
		// stopped.
		assertEquals("[network, gps, gps]", fixes.toString());
	}

	/**
	 * Builds a location for the given provider at one fixed point, stamped with the current time.
	 */
	private static Location fix(String provider) {
		Location location = new Location(provider);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
