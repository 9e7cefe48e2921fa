/*
 * An immutable accelerometer sample with its timestamp. Each getter gives the angle between two
 * axes via atan2, in degrees from -180 to 180.
 */
package com.autonavi.minimap.motiongesture;

public class Acceleration {
	private static final double RAD_TO_DEG = 180f/Math.PI;
	
	public final float mX;
	public final float mY;
	public final float mZ;
	public final long mTimeStamp;
	
	public Acceleration(float x, float y, float z, long timeStamp) {
		super();
		this.mX = x;
		this.mY = y;
		this.mZ = z;
		this.mTimeStamp = timeStamp;
	}
	
	public float getAngleXY() {
		double tangle = Math.atan2(this.mX, this.mY);
		return (float)(tangle*RAD_TO_DEG);
	}
	
	public float getAngleXZ() {
		// With x = 0 and z = 9.8 this gives 0 degrees. With x = 9.8 and z = 0 it gives 90 degrees.
		double tangle = Math.atan2(this.mX, this.mZ);
		return (float)(tangle*RAD_TO_DEG);
	}
	
	public float getAngleYZ() {
		double tangle = Math.atan2(this.mY, this.mZ);
		return (float)(tangle*RAD_TO_DEG);
	}

}
