/*
 * Plain holder for a road's point coordinates, their count and GeoPoint objects.
 */
package com.autonavi.tbt;

import com.autonavi.minimap.map.GeoPoint;

/**
 * 道路坐标点列表
 * 
 */
public class PointList {
	public double[] m_Point;
	public int m_Num; // 坐标点个数
	public GeoPoint[] stackPoint;	//真实的GeoPoint数组
}
