/*
 * Wraps LocationManager's GPS provider. Callers store a listener with its interval and distance
 * through requestLocationUpdates; startGps then registers them and stopGps removes them. startGps
 * may first show LocationCheck's prompt, guarded by two preference flags and by the static bWarned
 * flag. mGpsOpened tracks whether updates are running.
 */
package com.autonavi.minimap.location.gpslocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.autonavi.minimap.location.LocationCheck;

/**
 * 
 * 使用Gps 进行定位的辅助类 此类是对LocationManager 进行二次封装 此类功能：开启/停止Gps，
 * 设置LocationListener
 * 
 */
public class AutoNaviGpsLocationProvider {

	private Context mContext = null;
	private LocationManager mLocationManager = null;
	private LocationListener mLocationListener = null;
	private long inteval = 1000;
	private float distance = 0;
	public Location mLocation = null;
	public boolean mGpsOpened = false;
	GpsStatus mGpsStatus = null;
	
	public AutoNaviGpsLocationProvider(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = null;
	}
	
	public boolean isProviderEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * Static, so once any instance has tried to show the prompt, no instance shows it again in
	 * this process; it is set before the call so a dialog that throws also counts as shown.
	 */
	public static boolean bWarned = false;
	public void showGpsDialog() {
		if(!bWarned) {
			try {
				bWarned = true;
				LocationCheck.getInstance(mContext).showStatusDialog();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 开启GPS
	 */
	public void startGps() {
		SharedPreferences disclaimer = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// The prompt appears only when Disclaimer is stored as false and showAccurate (the
		// checkbox saved by LocationCheck) is not true; with neither key stored, Disclaimer
		// defaults to true and nothing is shown.
		boolean isAgree = disclaimer.getBoolean("Disclaimer", true);
		boolean isShowGps = disclaimer.getBoolean("showAccurate", false);
		if(!isAgree && !isShowGps)
			showGpsDialog();
			
		// Uses whatever requestLocationUpdates stored; before any such call the interval is 1000
		// ms, the distance 0 and the listener null.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				inteval, distance, mLocationListener);
		
		mGpsOpened = true;
	}

	/**
	 * 停止GPS
	 */
	public void stopGps() {
		// Removes only the listener stored at this moment.
		mLocationManager.removeUpdates(mLocationListener);
		mGpsOpened = false;
		mLocation = null;
	}
	
	/**
	 * 设置GPS 定位监听
	 */
	public void requestLocationUpdates(long minTime, float minDistance,
			LocationListener listener) {
		// Only stores the values; they take effect on the next startGps.
		mLocationListener = listener;
		inteval = minTime;
		distance = minDistance;
	}
}
