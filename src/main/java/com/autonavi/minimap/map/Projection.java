package com.autonavi.minimap.map;

import android.graphics.Point;

/**
 * 实现地图坐标与平面坐标相互转换;
 * 
 */
public interface Projection {
    
    /**
     * 把给定的经纬度转换成对应的平面坐标，并存储于point;
     * @param in The GeoPoint we wish to convert to screen coordinates.
     * @param out The Point to place the screen coordinates into.
     */
    public Point toPixels(GeoPoint in, Point out);
    
    /**
     * 转换坐标
     */
    public GeoPoint fromPixels(int x, int y);
    
	/**
	 * Converts distance in meters to an equivalent distance in Pixels for the device's current screen.
	 * @param meters Number of meters to convert.
	 * @return Equivalent number of Pixels.
	 */
	public float metersToEquatorPixels(final float meters);
}
