package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 公交模块, 段列表
 *  
 */
public class BusPathSection implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mSectionName;// 公交路名
	public String mStartName;// 出发站
	public String mEndName;// 终点
	public int mStationNum;// 站点数目
	public Station[] mStations;// 途经站点
	public int[] mXs;// 公交段每一个点的x，包括站点和其他点
	public int[] mYs;// 公交段每一个点的y，包括站点和其他点
	public int mPointNum;// 途经点的数目
	public int mPathLength;// 此段道路长度
	public int mDataLength;// 公交段元素占用的字节数

	/**
	 * Defaults to 0, so a section whose type is never set counts as a bus section.
	 */
	public int mBusType = 0;// 区分段类型（0:公交，1:步行）

}
