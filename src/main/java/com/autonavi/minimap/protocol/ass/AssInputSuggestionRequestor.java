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
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	@Override
	public String getURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(mTag);
		sb.append("&keywords=" + mName);
		sb.append("&geoobj=" + x1 + ";" + y1 + ";" + x2 + ";" + y2);
		return sb.toString();
	}

	public void setName(String sName) {
		mName = URLEncoder.encode(sName);
	}

	public void setGeoobj(Rect rect) {
		x1 = rect.left;
		y1 = rect.top;
		x2 = rect.right;
		y2 = rect.bottom;
	}
}
