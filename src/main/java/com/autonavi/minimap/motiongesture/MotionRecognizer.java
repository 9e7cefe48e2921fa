/*
 * The contract for sensor gesture recognizers: start one with a listener, then stop it.
 */
package com.autonavi.minimap.motiongesture;

public interface MotionRecognizer {
	
	boolean start(MotionRecognizerListener listener);
	public void stop();
	
}
