/*
 * Builds the version-check query, whose only parameter is the version that getProtocolVersion
 * gives.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.Requestor;

/**
 * 版本检查请求: the client's version goes in the div of the network parameters.
 */
public class MpsVersionCheckRequestor extends Requestor {
	private final String mTag = "t=version";

	@Override
	public String getURL() {
		return mTag + "&v=" + getProtocolVersion();
	}
}
