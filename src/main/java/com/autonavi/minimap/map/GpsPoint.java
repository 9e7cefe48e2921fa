/*
 * Serializable holder pairing a GeoPoint with an integer radius and mode.
 */
package com.autonavi.minimap.map;

import java.io.Serializable;

public class GpsPoint implements Serializable{
	private static final long serialVersionUID = 7489488468699933088L;
	public GeoPoint point = new GeoPoint();
	public int radius = 0;
	public int mode = 0;
}
