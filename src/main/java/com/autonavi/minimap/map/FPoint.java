package com.autonavi.minimap.map;

/**
 * A float point on the screen or the GL plane, filled by the map engine.
 */
public class FPoint {
	public float x;
	public float y;
}
