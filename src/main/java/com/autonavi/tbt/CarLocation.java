package com.autonavi.tbt;

/**
 * 车当前位置参数
 * 
 */
public class CarLocation{
	/**
	 * Plain holder; latitude and longitude are doubles, both 0 until set.
	 */
	public double m_Latitude; // 车当前位置纬度
	public double m_Longitude; // 车当前位置经度
	public int m_CarDir; // 车当前行驶方向
	public int m_Speed; // 车当前时速
	public int m_MatchStatus; // 匹配状态
}
