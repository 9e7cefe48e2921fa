/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected, and
 * to pick the heartbeat interval for Wi-Fi or for other networks.
 */
package com.autonavi.amessage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.amessage.cache.Setting;

public class Device {

	private static NetworkInfo getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean HaveNetWork(Context context) {
		NetworkInfo info = getNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 心跳间隔 in seconds, by network type, from the intervals the server set
	 */
	public static int getHeartBeatInteval(Context context, Setting setting) {
		NetworkInfo info = getNetwork(context);
		// No active network counts as not Wi-Fi.
		int seconds = setting.getInterval().getSeconds(info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
		// A setting of zero or less falls back to 60 seconds.
		return seconds > 0 ? seconds : 60;
	}
}
