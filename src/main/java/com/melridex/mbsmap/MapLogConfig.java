/*
 * Holds the shared tag string used for log messages.
 */
package com.melridex.mbsmap;

public final class MapLogConfig {
	
	// Log Tag
	public static String TAG = "MBSMap";
	
}
