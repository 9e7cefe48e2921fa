/*
 * Reports whether a string contains any of the characters ~ ! # $ % ^ & * = ? /.
 */
package com.autonavi.minimap.util;

public class IllegalStringUtil {
	public static boolean IllegalString(String street) {
		// An empty string returns false, and null throws NullPointerException at the first
		// contains call.
		if (street.contains("~"))
			return true;
		if (street.contains("!"))
			return true;
		if (street.contains("#"))
			return true;
		if (street.contains("$"))
			return true;
		if (street.contains("%"))
			return true;
		if (street.contains("^"))
			return true;
		if (street.contains("&"))
			return true;
		if (street.contains("*"))
			return true;
		if (street.contains("="))
			return true;
		if (street.contains("*"))
			return true;
		if (street.contains("?"))
			return true;
		if (street.contains("/"))
			return true;
		return false;
	}
}
