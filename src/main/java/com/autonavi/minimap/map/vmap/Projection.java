package com.autonavi.minimap.map.vmap;

import com.autonavi.minimap.map.GeoPoint;

/**
 * Stand-in for the map engine's datum shift (GLMapEngine.translatePointLocal): the engine moved a
 * GPS position into the map's own coordinates. The local map data uses GPS coordinates as they
 * are, so the point is returned unchanged.
 */
public class Projection {
	public static GeoPoint offsetCoordinat(int x, int y) {
		return new GeoPoint(x, y);
	}
}
