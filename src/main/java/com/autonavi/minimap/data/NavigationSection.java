/*
 * Serializable route section: point count with parallel x and y arrays, two byte action codes,
 * street name, length in metres and a data length.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

public class NavigationSection implements Serializable {
	private static final long serialVersionUID = 1179033518813552170L;
	// 导航路线形状点数
	public int mPointNum;
	// 导航路线x点列表
	public int[] mXs;
	// 导航路线y点列表
	public int[] mYs;
	// 该段动作一，紧邻节点的行为
	public byte mNavigtionAction;
	// 该段动作二
	public byte mNaviAssiAction;
	// 该段道路名
	public String mStreetName;
	// 该段道路长，米
	public int mPathlength;
	public int mDataLength;
}
