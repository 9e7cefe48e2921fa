/*
 * Plain holder pairing an integer status code with an integer length.
 */
package com.autonavi.tbt;

/**
* 交通态势条项
*/
public class TmcBarItem {
	public int m_iStatus;
	public int m_iLength;
}
