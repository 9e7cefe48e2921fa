/*
 * Abstract thread for map animation. Subclasses queue generic actions and zoom steps, run animated
 * moves to a position, level and angle, rotate to an angle, and report the current scale and
 * whether zooming is in progress.
 */
package com.autonavi.minimap.map;

import android.graphics.Point;

public abstract class MapMotion extends Thread {

	/**
	 * The meaning of the action code and its parameter is left to subclasses.
	 */
	abstract public void addAction(int action, Object param);

	abstract public void addZoomInAction();

	abstract public void addZoomInAction(Point zoomPixel);

	abstract public void addZoomOutAction();

	abstract public float getScale();

	/**
	 * stop zoom
	 */
	abstract public void stopZoom();

	abstract public boolean isZooming();

	abstract public void setFlag(boolean zooming);

	abstract public void doAnimateTo(int latE6, int lonE6, int level, int angle);
	
	abstract public void doAnimateTo(int latE6, int lonE6, int level, int angle,
			int searchFlag, int animationTime);
	
	abstract public void animateToAngle(int angle);
}
