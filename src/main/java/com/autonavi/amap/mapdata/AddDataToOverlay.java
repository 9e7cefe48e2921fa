/*
 * Lets the map screen draw any search result the same way; addLineToOverlay also gets the POI
 * overlay because line results put station markers on it.
 */
package com.autonavi.amap.mapdata;

import android.content.Context;

import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.POIOverlay;

/**
 * A result that can draw itself on the map: its points on the POI overlay, its lines on the line
 * overlay.
 */
public interface AddDataToOverlay {
	public void addPoiToOverlay(Context context, POIOverlay poiOverlay);

	public void addLineToOverlay(Context context, POIOverlay poiOverlay, LinerOverlay lineOverlay);
}
