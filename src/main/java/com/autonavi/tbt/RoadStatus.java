package com.autonavi.tbt;

/**
 * 道路路况信息结构体
 * 
 */

public class RoadStatus {
	public int m_Status; // 路况状态
	/**
	 * m_Speed is a short, so it holds at most 32767.
	 */
	public short m_Speed; // 本轮限速
}
