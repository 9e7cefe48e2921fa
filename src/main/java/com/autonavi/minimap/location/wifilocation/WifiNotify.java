package com.autonavi.minimap.location.wifilocation;

/**
 * Listener registered with WifiProvider.
 */
public interface WifiNotify {
	/** The Wi-Fi state changed; wifiState is a WifiManager.WIFI_STATE_* value. */
	void onStateChange(int wifiState);

	/** New scan results are in WifiProvider.mWifiList. */
	void onDataAvailable();
}
