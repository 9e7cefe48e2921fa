package com.autonavi.minimap.map;

/**
 * A point in degrees: x is the longitude, y the latitude.
 */
public class CDPoint {
	public double x;
	public double y;
}
