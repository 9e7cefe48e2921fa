package com.autonavi.minimap.map.traffic;

import android.graphics.Bitmap;

/**
 * One tile image of a tile layer, named by its quadkey.
 */
public class MapTile {
	public String name;
	public Bitmap bitmap;
	public int zoomLevel;
	public int gridSize;
	/** when the tile was made, for MapCache's expiry */
	public long createTime;

	public void set(String name, Bitmap img, int zoomLevel, int gridSize, boolean flag) {
		this.name = name;
		this.bitmap = img;
		this.zoomLevel = zoomLevel;
		this.gridSize = gridSize;
		this.createTime = System.currentTimeMillis();
	}

	public void destory() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
