/*
 * Builds the reverse-geocode query from a point and a flag for whether nearby POIs are wanted.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.Requestor;

/**
 * 逆地理编码请求. It is sent through the ASS server and answered as JSON
 * (AssReverseGeocodeResponsor). near=1 asks for the POIs around the point too.
 */
public class MpsReverseGeocodeRequestor extends Requestor {
	private final String mTag = "t=regeo";
	private GeoPoint mPoint;
	private boolean bNeedNear = true;

	@Override
	public String getURL() {
		// setGeoPoint must be called first. For example, point (1,2) with the defaults gives
		// t=regeo&x=1&y=2&near=1.
		return mTag + "&x=" + mPoint.x + "&y=" + mPoint.y + "&near=" + (bNeedNear ? 1 : 0);
	}

	public void setGeoPoint(GeoPoint point) {
		mPoint = point;
	}

	public void setNeedNear(boolean needNear) {
		bNeedNear = needNear;
	}
}
