package com.autonavi.minimap.save.helper;

import java.security.MessageDigest;

/**
 * The key of a saved item: the hex MD5 of its identifying text.
 */
public class ItemKey {

	public static String createMD5(String str) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return str;
		}
	}
}
