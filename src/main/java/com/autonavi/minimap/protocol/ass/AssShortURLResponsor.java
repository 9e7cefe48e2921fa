/*
 * Reads the single url key of the short-link reply; getResultUrl is null when the key is missing.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.ASSResponsor;

import org.json.JSONObject;

/**
 * 短串应答: the short link made, or the long link a short one stands for.
 */
public class AssShortURLResponsor extends ASSResponsor {
	private static final long serialVersionUID = 1L;
	private String mUrl;

	@Override
	public void parseData(JSONObject root) {
		mUrl = root.optString("url", null);
	}

	public String getResultUrl() {
		return mUrl;
	}
}
