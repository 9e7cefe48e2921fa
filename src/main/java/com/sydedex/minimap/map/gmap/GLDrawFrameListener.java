/*
 * Declares three callbacks: one before and one after each frame, both given the engine and its
 * GL10, and one with the SurfaceHolder when the surface is destroyed.
 */
package com.sydedex.minimap.map.gmap;

import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Called by GLMapEngine around each frame it draws, and when the surface goes.
 */
public interface GLDrawFrameListener {
	void preDrawFrame(GLMapEngine engine, GL10 gl);

	void afterDrawFrame(GLMapEngine engine, GL10 gl);

	void destoryed(SurfaceHolder holder, GL10 gl);
}
