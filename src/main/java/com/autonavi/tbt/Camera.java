package com.autonavi.tbt;

/**
 * 摄像头信息
 * 
 */
public class Camera {
	/**
	 * Public fields only, with no checks; unset numbers stay 0.
	 */
	public int m_iCameraType; // 摄像头类型
	public double m_dLongitude; // 经度
	public double m_dLatitude; // 纬度
	public int m_iCameraSpeed; // 摄像头限速
}
