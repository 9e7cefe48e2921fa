/*
 * Serializable route result: section count and array, total length in metres, a data length, and a
 * taxi fee that starts at -1.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

public class NavigationPath implements Serializable {
	private static final long serialVersionUID = 6059139797074110957L;
	// 导航路线段个数
	public int mSectionNum;
	// 出租车费用
	public int mTaxiFee = -1;
	// 导航路线段列表
	public NavigationSection[] mSections;

	public int mDataLength;
	// 导航路线总长，米
	public int mPathlength;
}
