package com.autonavi.minimap.map;

/**
 * A rectangle given by its corner and size.
 */
public class VRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX2() {
		return x + width;
	}

	public int getY2() {
		return y + height;
	}
}
