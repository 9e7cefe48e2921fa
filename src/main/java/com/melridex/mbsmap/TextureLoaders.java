/*
 * A public static field set to IconDataManagerHolder.instance when the class first loads. Callers
 * can assign another loader.
 */
package com.melridex.mbsmap;

/**
 * The icon source renderers use: the shared IconDataManager.
 */
public final class TextureLoaders {
	public static ITextureLoader defaultLoader = IconDataManagerHolder.instance;
}
