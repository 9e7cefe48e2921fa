/*
 * Holds the fields of the JSON login reply. parseData fills all of them at once from the root
 * object, and the getters only hand them back, so every value reads false or null until parseData
 * has run.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.ASSResponsor;

import org.json.JSONObject;

/**
 * 用户登录应答: whether a new app version or theme is offered, and the time the layers last
 * changed.
 */
public class AssLoginResponsor extends ASSResponsor {
	private static final long serialVersionUID = 1L;
	private boolean bNewVersion = false;
	private String mDesc = null;
	private String mDirectUrl = null;
	private String mIndirectUrl = null;
	private boolean bNewTheme = false;
	private String mThemeDesc = null;
	private String mLayerUpdateTime = null;

	@Override
	public void parseData(JSONObject root) {
		// Every key is optional: a missing flag reads false and a missing text reads null, so
		// callers must check the strings before use.
		bNewVersion = root.optBoolean("hasnewversion", false);
		mDesc = root.optString("desc", null);
		mDirectUrl = root.optString("durl", null);
		mIndirectUrl = root.optString("iurl", null);
		bNewTheme = root.optBoolean("hasnewtheme", false);
		mThemeDesc = root.optString("themedesc", null);
		mLayerUpdateTime = root.optString("layerupdatetime", null);
	}

	public boolean hasNewAppVersion() {
		return bNewVersion;
	}

	public String getAppDescription() {
		return mDesc;
	}

	public String getDirectUrl() {
		return mDirectUrl;
	}

	public String getIndirectUrl() {
		return mIndirectUrl;
	}

	public boolean hasNewThemeVersion() {
		return bNewTheme;
	}

	public String getThemeDesc() {
		return mThemeDesc;
	}

	public String getLayerUpdateTime() {
		return mLayerUpdateTime;
	}
}
