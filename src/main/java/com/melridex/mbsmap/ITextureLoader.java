/*
 * A one-method lookup that maps an icon name to its ShapeGroup.
 */
package com.melridex.mbsmap;

/**
 * Looks up the shapes of a map icon by its name.
 */
public interface ITextureLoader {
	ShapeGroup findIconByName(String iconName);
}
