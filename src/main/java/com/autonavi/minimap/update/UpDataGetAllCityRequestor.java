/*
 * Names the all-city list request: getURL returns only the query text t=getallcity, with no host
 * or path.
 */
package com.autonavi.minimap.update;

import com.autonavi.minimap.protocol.Requestor;

/**
 * 全国离线地图城市列表请求; the reply is read by UpDataAllCityActivity's UpDataGetAllCityResponsor.
 */
public class UpDataGetAllCityRequestor extends Requestor {
	private final String mTag = "t=getallcity";

	@Override
	public String getURL() {
		return mTag;
	}
}
