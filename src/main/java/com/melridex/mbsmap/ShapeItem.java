/*
 * One shape's style and path string, both null until assigned.
 */
package com.melridex.mbsmap;

public final class ShapeItem {
	public String style;
	public String pathData;
	
	public ShapeItem(final ShapeGroup shapeGroup) {
		style = null;
		pathData = null;
	}
}
