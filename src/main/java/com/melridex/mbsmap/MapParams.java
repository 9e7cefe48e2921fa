/*
 * A plain holder with public fields. The ids start null and zoom starts at 0.
 */
package com.melridex.mbsmap;

/**
 * Names what a render is for: the building, its floor and the zoom.
 */
public final class MapParams {
	public String buildingId = null;
	public String floorId = null;
	public float zoom = 0.0f;
}
