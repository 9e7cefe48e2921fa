package com.autonavi.minimap.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.autonavi.minimap.location.gpslocation.AutoNaviGpsLocationProvider;

/**
 * Joins the GPS provider and the network (cell and Wi-Fi) provider: both hand their fixes to the
 * one listener given to requestLocationUpdates, GPS fixes with provider "gps". Network fixes are
 * delivered on the main thread, whichever thread asks for them.
 */
public class AutoNaviLocationManager {
	public static final int AN_LOCATION_GPS = 1;
	public static final int AN_LOCATION_CELL = 2;

	private int mProviders;
	private LocationManager mLocationManager;
	private AutoNaviGpsLocationProvider mGpsProvider;
	private LocationListener mListener = null;
	private long mInterval = 1000;
	private float mDistance = 0;
	private boolean mCellStarted = false;

	/**
	 * The network fixes come through their own listener, so that stopping them leaves the GPS
	 * updates of the same outer listener running.
	 */
	private LocationListener mCellListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (mListener != null) {
				mListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (mListener != null) {
				mListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (mListener != null) {
				mListener.onStatusChanged(provider, status, extras);
			}
		}
	};

	/**
	 * providers: AN_LOCATION_GPS and/or AN_LOCATION_CELL, the ones startLocate starts.
	 */
	public AutoNaviLocationManager(Context context, int providers) {
		mProviders = providers;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGpsProvider = new AutoNaviGpsLocationProvider(context);
	}

	public void requestLocationUpdates(int interval, int minDistance, LocationListener listener) {
		mListener = listener;
		mInterval = interval;
		mDistance = minDistance;
		mGpsProvider.requestLocationUpdates(interval, minDistance, listener);
	}

	/**
	 * For GPS, whether GPS is switched on in the device settings; for the network provider,
	 * whether it is running.
	 */
	public boolean isProviderEnabled(int provider) {
		if (provider == AN_LOCATION_GPS) {
			return mGpsProvider.isProviderEnabled();
		}
		return mCellStarted;
	}

	public void startProvider(int provider) {
		if (provider == AN_LOCATION_GPS) {
			mGpsProvider.startGps();
		} else if (!mCellStarted && hasNetworkProvider()) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mInterval,
					mDistance, mCellListener, Looper.getMainLooper());
			mCellStarted = true;
		}
	}

	public void stopProvider(int provider) {
		if (provider == AN_LOCATION_GPS) {
			mGpsProvider.stopGps();
		} else if (mCellStarted) {
			mLocationManager.removeUpdates(mCellListener);
			mCellStarted = false;
		}
	}

	public void startLocate() {
		if ((mProviders & AN_LOCATION_GPS) != 0) {
			startProvider(AN_LOCATION_GPS);
		}
		if ((mProviders & AN_LOCATION_CELL) != 0) {
			startProvider(AN_LOCATION_CELL);
		}
	}

	public void stopLocate() {
		stopProvider(AN_LOCATION_GPS);
		stopProvider(AN_LOCATION_CELL);
	}

	/** Asks the user to switch GPS on (once per process). */
	public void showGpsDial() {
		mGpsProvider.showGpsDialog();
	}

	/** Asks the network provider for one fix now. */
	public void wakeupWifiProvider() {
		if (hasNetworkProvider()) {
			mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mCellListener,
					Looper.getMainLooper());
		}
	}

	private boolean hasNetworkProvider() {
		return mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
	}
}
