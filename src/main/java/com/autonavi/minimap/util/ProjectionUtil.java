/*
 * Measures ground distance with the haversine formula on a sphere of radius EARTH_RADIUS metres.
 */
package com.autonavi.minimap.util;

public class ProjectionUtil {
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * The great-circle distance in metres between two points given in degrees.
	 */
	public int ComputeFormCD(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Adding 0.5 before the cast rounds to the nearest metre. One degree of latitude gives
		// about 111319.49, which becomes 111319.
		return (int) (2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)) + 0.5);
	}
}
