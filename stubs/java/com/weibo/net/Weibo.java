/*
 * Stand-in for the microblog SDK's Weibo (outside SDK and an outside sign-in service, neither of
 * which can be had here). It keeps the consumer key it is given; authorize() has no sign-in service
 * behind it, so it reports a cancelled sign-in.
 */
package com.weibo.net;

import android.app.Activity;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";

	private static Weibo instance;
	private static String appKey = "";

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
	}

	public void setAccessToken(AccessToken token) {
	}

	public void authorize(Activity activity, WeiboDialogListener listener, boolean sso) {
		listener.onCancel();
	}
}
