/*
 * Holds one global debug switch, false by default.
 */
package com.autonavi.minimap.map;

public class MapConfig {
	
	public static boolean debug = false;
	
}
