/*
 * A static entry point that passes the letter straight to CityManager.transformChar and returns
 * its code.
 */
package com.melridex.mbsmap;

/**
 * Turns an SVG path command letter into the code the path builders switch on.
 */
public final class PathCommandTransformer {
	public static int transformChar(char command) {
		return CityManager.transformChar(command);
	}
}
