/*
 * Builds the geocode query from an encoded address and the version that getProtocolVersion gives.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * 地理编码请求: the point of an address.
 */
public class MpsGeocodeRequestor extends Requestor {
	private final String mTag = "t=geocode";
	private String mAddr = "";

	@Override
	public String getURL() {
		return mTag + "&addr=" + mAddr + "&v=" + getProtocolVersion();
	}

	public void setAddr(String addr) {
		// Unlike the error-report setters, this one does not map null to empty.
		mAddr = URLEncoder.encode(addr);
	}
}
