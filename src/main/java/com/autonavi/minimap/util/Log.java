/*
 * Forwards the five log levels to android.util.Log, each call first checking one static switch.
 */
package com.autonavi.minimap.util;

/**
 * The app's log: forwards to android.util.Log while enabled (MapStatic turns it off).
 */
public class Log {
	/**
	 * One switch shared by every tag. When it is off, every level is dropped, errors included.
	 */
	private static boolean enable = true;

	public static void setEnable(boolean on) {
		enable = on;
	}

	public static void v(String tag, String msg) {
		if (enable)
			android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (enable)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enable)
			android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (enable)
			android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enable)
			android.util.Log.e(tag, msg);
	}
}
