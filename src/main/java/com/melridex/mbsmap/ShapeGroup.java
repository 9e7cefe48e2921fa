/*
 * Holds ShapeItem objects for drawShapes; scale defaults to 40.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;

public final class ShapeGroup {
	public int scale = 40;
	public String style = null;
	public ArrayList shapes = null;
}
