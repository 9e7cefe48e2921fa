/*
 * Serializable polyline: geo points with width, color and a style id, where SOILID and DASHLINE1
 * give ids 0 and 1.
 */
package com.autonavi.minimap.data;

import com.autonavi.minimap.map.GeoPoint;

import java.io.Serializable;

//线段(显示外部线段数据时被初始化)
public class LineItem implements Serializable {
	public static final int SOILID = 0;
	public static final int DASHLINE1 = 1;
	public GeoPoint[] points; //点
	public int width; //线条宽度
	public int color; //线条颜色
	public int styleId = 0; //style id
}
