/*
 * Serializable record of one bus transfer plan: its sections, total and walking distances, and a
 * taxi fee.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 公交模块, 一条换乘方案
 */
public class BusPath implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * BusListResultDlg reads the first mSectionNum entries of mPathSections, so this count must
	 * not exceed that array's length.
	 */
	public int mSectionNum;// 段数
	public int mTotalLength;// 全程长度，米
	public int mStartWalkLength;// 起点步行距离
	public int mEndWalkLength;// 终点步行距离
	public int mtaxiPrice;// 打车费用
	public int mDataLength;
	public BusPathSection[] mPathSections;// 段列表
}
