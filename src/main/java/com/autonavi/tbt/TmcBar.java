/*
 * Plain holder pairing an item count with an array of TmcBarItem entries.
 */
package com.autonavi.tbt;

/**
* 交通态势条信息
*/
public class TmcBar {
	public int m_Num;
	public TmcBarItem[] m_TmcBar;
}
