/*
 * The renderer draws nothing, and the renderer name is read on the GL thread in onSurfaceCreated.
 * The GLInfoGether therefore has to be set before the surface is created, and it is called on the
 * GL thread, not the UI thread.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL surface that only reads the renderer's name once its surface exists and hands it to the
 * GLInfoGether set on it. The splash uses the name to choose the map view.
 */
public class GLView extends GLSurfaceView {

	public interface GLInfoGether {
		void onGetInfo(String glRenderer);
	}

	private GLInfoGether mInfoGether = null;

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if (mInfoGether != null) {
					mInfoGether.onGetInfo(gl.glGetString(GL10.GL_RENDERER));
				}
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			@Override
			public void onDrawFrame(GL10 gl) {
			}
		});
		// Frames are drawn only on request, never continuously.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void SetGlInfoGeterh(GLInfoGether infoGether) {
		mInfoGether = infoGether;
	}
}
