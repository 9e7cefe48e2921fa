/*
 * Serializable record of one stop that a bus path passes: its name and map coordinates.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 公交模块, 途经站点
 */
public class Station implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mName;// 站名
	public int mX;
	public int mY;
}
