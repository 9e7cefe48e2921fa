/*
 * Stand-in for the microblog SDK's WeiboParameters (outside SDK): the request's fields, which no service here reads.
 */
package com.weibo.net;

public class WeiboParameters {
	/**
	 * The pair is dropped in this stub, unlike the SDK's WeiboParameters, which collects each pair
	 * for the request.
	 */
	public void add(String key, String value) {
	}
}
