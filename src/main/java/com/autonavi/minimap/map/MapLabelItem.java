package com.autonavi.minimap.map;

/**
 * A label drawn on the map: its name, its zoom-20 pixel position and its screen position.
 */
public class MapLabelItem {
	public String name;
	public int pixel20X;
	public int pixel20Y;
	public int x;
	public int y;
}
