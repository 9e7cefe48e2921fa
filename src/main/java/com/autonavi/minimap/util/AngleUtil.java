/*
 * Gives a screen-space bearing. atan2 returns -180 to 180, so a second point to the right and
 * below is about -45.
 */
package com.autonavi.minimap.util;

public class AngleUtil {
	/**
	 * The direction from point 1 to point 2 (zoom-20 pixels, y down), in degrees counter-clockwise
	 * from east: 90 is north.
	 */
	public static double getAngleDegree(int x1, int y1, int x2, int y2) {
		return Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
	}
}
