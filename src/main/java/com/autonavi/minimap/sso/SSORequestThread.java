/*
 * An SNSRequestThread with its own singleton slot, so it runs as a worker separate from the SNS
 * one. Its four-argument startRequest picks the server URL by flag and then queues through the
 * inherited request.
 */
package com.autonavi.minimap.sso;

import android.app.Activity;

import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.util.ConfigerHelper;

/**
 * SSO请求线程: 与SNS请求线程相同, 账号的请求(flag为true)发到SSO接口(sso_url api/user.php)
 */
public class SSORequestThread extends SNSRequestThread {
	private static SSORequestThread instance = null;

	public static synchronized SSORequestThread getInstance(Activity activity) {
		// Restarts a thread that has ended, the same way SNSRequestThread.getInstance does.
		if (instance == null || !instance.isAlive()) {
			instance = new SSORequestThread();
			instance.start();
		}
		return instance;
	}

	/**
	 * @param flag true: SSO接口; false: SNS接口
	 */
	public void startRequest(Activity activity, String jsonQuery, String action, boolean flag) {
		ConfigerHelper config = ConfigerHelper.getInstance(activity);
		request(flag ? config.getVerifyUrl() : config.getUserInfoUrl(), jsonQuery, action);
	}
}
