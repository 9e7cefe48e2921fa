package com.autonavi.minimap.map.armap;

/**
 * A screen point with its depth.
 */
public class Point3D {
	public int x;
	public int y;
	public int z;

	public void setLocation(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
