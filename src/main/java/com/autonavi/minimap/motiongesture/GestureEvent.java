/*
 * A value object naming a detected motion gesture and a progress code, which is DETECTED, ENDED or
 * RESET.
 */
package com.autonavi.minimap.motiongesture;

public class GestureEvent {
	public static final int DETECTED = 0;
	public static final int ENDED = 1;
	public static final int RESET = 2;
	
	public static enum Type {
		Generic,
    	BringToEar,
    	PlaceFaceDown,
    	Shake,
    	Drop
    }

	private final int mProgress;
	private final Type mType;
	
	/**
	 * Progress 0 equals DETECTED, so this constructor builds a detection event.
	 */
	public GestureEvent(Type type) {
		this.mType = type;
		this.mProgress = 0;
	}
	
	public GestureEvent(Type type, int progress) {
		this.mType = type;
		this.mProgress = progress;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	public Type getType() {
		return mType;
	}
}
