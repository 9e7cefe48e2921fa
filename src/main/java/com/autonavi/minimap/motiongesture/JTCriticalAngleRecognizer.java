/*
 * Smooths accelerometer readings and reports through the listener whether the device is held at a
 * critical tilt. Each reading goes to the processor's low-pass filter, then processEvents shows
 * one of two texts depending on whether the filtered angles fall inside both ranges. Proximity
 * events only rerun that check.
 */
package com.autonavi.minimap.motiongesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class JTCriticalAngleRecognizer extends MotionRecognizerBase {
	
	enum State {
		INITIAL,
		WAITING_FOR_PROXIMITY,
		WAITING_FOR_PROXIMITY_EXPIRED,
		WAITING_FOR_ANGLE,
		GESTURE_DETECTED,
		GESTURE_ENDED
	}

	/**
	 * The weight of the newest reading in the filter; the previous filtered value keeps a weight
	 * of 0.6.
	 */
	private static final float FILTER_FACTOR = 0.4f;
	private static final float MIN_RANGE_XY = 20f;	
	private static final float MAX_RANGE_XY = 80f;
	private static final float MIN_RANGE_YZ = 50f; 
	private static final float MAX_RANGE_YZ = 120f;

	private final CriticalAngleProcessor mCriticalAngleProcessor = new CriticalAngleProcessor();
	
	class TimeoutHandler extends Handler {
		private TimeoutHandler() {}

		@Override
		public void handleMessage(Message msg) {
			processEvents();
		}
	}
	
	class CriticalAngleProcessor {
		private Acceleration mAccel;

		private CriticalAngleProcessor() {}
		
		public void addAcceleration(Acceleration reading) {
			// Filter accelerometer data (using LPF)
			if (mAccel == null) {
				mAccel = reading;
			} else {
				// For example, a previous X of 0 and a new X of 10 give 0.4 × 10 + 0.6 × 0 = 4, so
				// a sudden jump reaches the output gradually.
				mAccel = new Acceleration(FILTER_FACTOR*reading.mX + (1 - FILTER_FACTOR)*mAccel.mX,
											FILTER_FACTOR*reading.mY + (1 - FILTER_FACTOR)*mAccel.mY,
											FILTER_FACTOR*reading.mZ + (1 - FILTER_FACTOR)*mAccel.mZ,
											reading.mTimeStamp);
			}
		}
		
		/**
		 * Returns false until the first reading arrives.
		 */
		public boolean isAtCriticalAngle() {
			if (mAccel != null) {
				float angleXY = mAccel.getAngleXY();
				float angleYZ = mAccel.getAngleYZ();

				// Now check if we are at the critical angle
				float angleXY_abs = Math.abs(angleXY);
				// The XY angle is compared by its absolute value, so tilting left or right counts
				// alike. YZ must lie between 50 and 120 degrees, and |XY| between 20 and 80.
				if (angleWithinRange(angleYZ, MIN_RANGE_YZ, MAX_RANGE_YZ) &&
					angleWithinRange(angleXY_abs, MIN_RANGE_XY, MAX_RANGE_XY)) {
					return true;				
				}
			}
			return false;
		}
	}
	
	public JTCriticalAngleRecognizer(Context context) {
		super(context);
	}
	
	@Override
	public void processAccelerometerEvent(Acceleration accelReading) {

		mCriticalAngleProcessor.addAcceleration(accelReading);
		
		processEvents();
	}

	public void processEvents() {
		// Skipped while mListener is null.
		if(mListener != null){
			boolean flag = mCriticalAngleProcessor.isAtCriticalAngle();
			if(!flag){
				mListener.showGestureDescription("手势描述");
			}else{
				mListener.showGestureDescription("is at critical angle!!!");
			}

		}
		
	}

	@Override
	public void processProximityEvent(boolean proximityDetected, long timeStamp) {
		processEvents();
	}

	@Override
	public void stop() {
		State state = State.INITIAL;
		super.stop();
	}
}
