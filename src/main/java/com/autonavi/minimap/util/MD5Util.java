/*
 * Hashes text with MD5 and gives the hex digest, lower-cased whatever case Convert produces.
 */
package com.autonavi.minimap.util;

import java.security.MessageDigest;

public class MD5Util {
	/** The MD5 of the UTF-8 text as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return Convert.bytesToHexString(d).toLowerCase();
		} catch (Exception e) {
			// Null text or a missing MD5 provider gives null, not an exception.
			return null;
		}
	}
}
