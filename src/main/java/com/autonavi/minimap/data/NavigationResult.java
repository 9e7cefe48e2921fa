/*
 * Serializable car route result. CarBaseDlg reads mPaths[0] only when mPathNum > 0, and it builds
 * favorite keys from the four start and end fields.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 导航路线查询结果: 起终点和全部路线
 */
public class NavigationResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mDataLength;
	public int mstartX;
	public int mstartY;
	public int mendX;
	public int mendY;
	// 路线个数
	public int mPathNum;
	public NavigationPath[] mPaths;
}
