/*
 * Builds the POI detail query: the id is always sent, and x and y only when a point was set.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * POI详情请求: by POI id, or by the name of a map label together with its point.
 */
public class MpsPoiDetailRequestor extends Requestor {
	private final String mTag = "t=poidetail";
	private String mId = "";
	private GeoPoint mPoint = null;

	@Override
	public String getURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(mTag);
		sb.append("&id=" + mId);
		if (mPoint != null) {
			// For example, id a with point (10,20) gives t=poidetail&id=a&x=10&y=20. Without setID
			// the id is empty.
			sb.append("&x=" + mPoint.x + "&y=" + mPoint.y);
		}
		return sb.toString();
	}

	public void setID(String id) {
		mId = URLEncoder.encode(id);
	}

	public void setGeoPoint(GeoPoint point) {
		mPoint = point;
	}
}
