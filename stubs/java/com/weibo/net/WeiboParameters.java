/*
 * Stand-in for the microblog SDK's WeiboParameters (outside SDK): the request's fields in order.
 */
package com.weibo.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}
}
