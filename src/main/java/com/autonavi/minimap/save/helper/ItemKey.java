/*
 * The key is just MD5Util.md5 of the text, so equal texts give the same key.
 */
package com.autonavi.minimap.save.helper;

import com.autonavi.minimap.util.MD5Util;

/**
 * The key of a saved item: the hex MD5 of its identifying text.
 */
public class ItemKey {

	public static String createMD5(String str) {
		return MD5Util.md5(str);
	}
}
