/*
 * Callback contract through which a request reports success, error or cancellation, keyed by
 * action name.
 */
package com.autonavi.minimap.sso;

import org.json.JSONObject;

/**
 * SSO请求的回调接口
 */
public interface RegisterCallBack {
	public void isOk(String action, JSONObject json);

	public void isError(String action, JSONObject json);

	public void netCancle();
}
