/*
 * Serializable holder of every plan from one bus query, with the start and end coordinates and a
 * taxi fee.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 公交模块, 一次查询的全部换乘方案
 */
public class BusPaths implements Serializable {
	private static final long serialVersionUID = 1L;
	public BusPath[] mBusPaths;
	public int mPathNum;
	public int mstartX;
	public int mstartY;
	public int mendX;
	public int mendY;
	public int mtaxiPrice;
}
