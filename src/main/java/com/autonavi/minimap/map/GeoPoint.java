package com.autonavi.minimap.map;

import java.io.Serializable;

/**
 * A point on the map in world pixels at zoom level 20 (256-px tiles, 256 << 20 pixels a side).
 */
public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public GeoPoint() {
	}

	public GeoPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GeoPoint getCopy() {
		return new GeoPoint(x, y);
	}
}
