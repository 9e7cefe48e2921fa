/*
 * Runs as a started service that owns a GPS provider for its whole life. onCreate registers the
 * listener and starts the GPS, every fix goes straight to AutoNaviEngine.onNaviGpsLocationChanged,
 * and onDestroy stops the GPS. onBind returns null, so the service cannot be bound and is
 * controlled only by starting and stopping it.
 */
package com.autonavi.navi.naviservice;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

import com.autonavi.minimap.location.gpslocation.AutoNaviGpsLocationProvider;
import com.autonavi.navi.AutoNaviEngine;

/**
 * 导航GPS服务: outside navigation it hands the GPS fixes to the navigation engine, so that the
 * engine's traffic radio knows where the car is. The navigation screens stop it while they feed
 * the engine themselves.
 */
public class LocationService extends Service {
	private AutoNaviGpsLocationProvider gpsProvider;

	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			AutoNaviEngine.getInstance().onNaviGpsLocationChanged(location);
		}

		// Provider and status changes are ignored; only fixes are used.
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gpsProvider = new AutoNaviGpsLocationProvider(this);
		gpsProvider.requestLocationUpdates(1000, 0, listener);
		gpsProvider.startGps();
	}

	@Override
	public void onDestroy() {
		gpsProvider.stopGps();
		super.onDestroy();
	}
}
