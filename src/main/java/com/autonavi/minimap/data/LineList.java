/*
 * Keeps drawable polylines in a public list; each addLine call builds one LineItem and appends it.
 */
package com.autonavi.minimap.data;

import com.autonavi.minimap.map.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;

//线列表(外部线数据存储，显示物提供线接口)
public class LineList implements Serializable {
	public ArrayList<LineItem> lines = new ArrayList<LineItem>();

	/**
	 * Pairs x[i] with y[i] into new GeoPoints, so y must be at least as long as x; any extra y
	 * values are ignored.
	 */
	public void addLine(int[] x, int[] y, int width, int color, int style) {
		LineItem line = new LineItem();
		line.points = new GeoPoint[x.length];
		for (int i = 0; i < x.length; i++) {
			line.points[i] = new GeoPoint();
			line.points[i].x = x[i];
			line.points[i].y = y[i];
		}

		line.width = width;
		line.color = color;
		line.styleId = style;

		lines.add(line);
	}

	public void addLine(GeoPoint[] pnts, int width, int color, int style) {
		LineItem line = new LineItem();

		// The caller's array is stored by reference, so later edits to it show in this line.
		line.points = pnts;
		line.width = width;
		line.color = color;
		line.styleId = style;

		lines.add(line);
	}
}
