package com.autonavi.tbt;

/**
 * NAVIGUIDEITEM道路信息 每条道路的长度 下一条道路名
 */

public class NaviGuideItem {
	/**
	 * m_Name is null, not empty, until the caller sets it.
	 */
	public String m_Name; // 该道路名
	public int m_Length; // 该道路长度
	public int m_UseTime; // 该道路用时
	public double m_Longitude; // 经度坐标
	public double m_Latitude; //纬度坐标
}
