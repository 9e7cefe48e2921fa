/*
 * Builds the input-suggestion query from a URL-encoded keyword and, when one is set, the map area.
 * The area is sent as the Rect's left, top, right and bottom, in whatever units the caller used.
 */
package com.autonavi.minimap.protocol.ass;

import android.graphics.Rect;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssInputSuggestionRequestor
 * @description 输入联想请求协议
 */
public class AssInputSuggestionRequestor extends Requestor {
	private final String mTag = "t=inputsuggest";
	private String mName = "";
	private Rect mRect;

	@Override
	public String getURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(mTag);
		sb.append("&keywords=" + mName);
		// without the map's bounds the server suggests from anywhere
		if (mRect != null) {
			// For example, Rect(1, 2, 3, 4) gives "&geoobj=1;2;3;4".
			sb.append("&geoobj=" + mRect.left + ";" + mRect.top + ";" + mRect.right + ";" + mRect.bottom);
		}
		return sb.toString();
	}

	public void setName(String sName) {
		mName = URLEncoder.encode(sName);
	}

	public void setGeoobj(Rect rect) {
		mRect = rect;
	}
}
