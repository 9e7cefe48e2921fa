/*
 * Holds a route's cameras as a count and an array.
 */
package com.autonavi.tbt;

/**
 * 路线上的全部电子眼
 */
public class CameraPoint {
	public int m_Num; // 电子眼个数
	public Camera[] m_CameraPoint;
}
