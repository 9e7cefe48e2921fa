/*
 * Plain holder that pairs an integer code with an array of ranks.
 */
package com.autonavi.minimap.map;

public class MapFocusPoints {
	
	public int m_code;

	public int[] m_ranks;
	
}
