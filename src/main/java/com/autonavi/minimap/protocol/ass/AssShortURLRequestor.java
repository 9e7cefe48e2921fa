/*
 * Builds the query for the short-link service from a direction flag and a link.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssShortURLRequestor
 * @description 短串请求: flag 1 shortens a long link, flag 0 resolves a short one.
 */
public class AssShortURLRequestor extends Requestor {
	private final String mTag = "t=shorturl";
	private boolean bLongToShort = true;
	private String mUrl = "";

	@Override
	public String getURL() {
		// With the defaults the query is t=shorturl&flag=1&url=, so setUrl must run first for a
		// link to be sent.
		return mTag + "&flag=" + (bLongToShort ? 1 : 0) + "&url=" + mUrl;
	}

	public void setLongToShortFlag(boolean flag) {
		bLongToShort = flag;
	}

	public void setUrl(String url) {
		// The link is encoded once here, so getURL appends it as it stands.
		mUrl = URLEncoder.encode(url);
	}
}
