package com.autonavi.tbt;

/**
 * GPS位置信息所在的路段
 * 
 */
public class LocationCode {
	/**
	 * All three fields are 0 until set; nothing here checks their range.
	 */
	public int m_Time; // 当前时间
	public int m_Code; // 当前位置编码
	public int m_Length; // 所处路段长度
}
