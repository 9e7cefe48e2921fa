/*
 * Tracks whether the device lies face up or face down from accelerometer angles, and keeps
 * proximity readings and timestamps for the state machine in processEvents. Each accelerometer
 * reading updates two orientation flags and shows a text only when the orientation changes. Each
 * proximity reading stores the sensor state and its time. Both sensor paths end in processEvents.
 */
package com.autonavi.minimap.motiongesture;

import android.content.Context;

import com.autonavi.minimap.util.Log;

public class FaceDownGestureRecognizer extends MotionRecognizerBase {
	private static final String TAG = "FaceDownGestureRecognizer";

	private static final float DOWN_ANGLE_TOLERANCE = 10f;
	private static final float UP_ANGLE_TOLERANCE = 45f;

	/**
	 * Durations are in nanoseconds: 500000000 ns is 0.5 s and 1500000000 ns is 1.5 s.
	 */
	private static final long MIN_DURATION = 500000000;	  // 0.5 秒
	private static final long MAX_DURATION = 1500000000;  // 1.5 秒

	enum State {
		INITIAL,
		FACE_UP,
		NOT_FACE_UP,
		GESTURE_DETECTED,
		GESTURE_RESET
	}

	private State mState = State.INITIAL;
	private long mStartTime;
	private long mCurrentTime;
	private boolean mProximityDetected = false;
	private boolean mFaceUpOrientation = false;
	private boolean mFaceDownOrientation = false;
	
	public FaceDownGestureRecognizer(Context context) {
		super(context);
	}
	
	private void setState(State newState) {
		String message = "New state: " + newState;
		Log.d(TAG, message);
		mState = newState;
	}

	@Override
	public void processAccelerometerEvent(Acceleration accelReading) {
		float angleXZ = accelReading.getAngleXZ();
		float angleYZ = accelReading.getAngleYZ();
		// Face up needs both the XZ and YZ angles within 45 degrees of 0. Face down needs either
		// angle within 10 degrees of 180. Readings between the two bands change neither flag.
		if (angleWithinTolerance(angleXZ, 0f, UP_ANGLE_TOLERANCE) && angleWithinTolerance(angleYZ, 0f, UP_ANGLE_TOLERANCE)) {
			// Only a change of orientation shows text, so a device held still does not repeat the
			// message.
			if (!mFaceUpOrientation) {
				mFaceUpOrientation = true;
				mFaceDownOrientation = false;
				mListener.showGestureDescription("face up!!!");
			}
		} else if (angleWithinTolerance(angleXZ, 180f, DOWN_ANGLE_TOLERANCE) || angleWithinTolerance(angleYZ, 180f, DOWN_ANGLE_TOLERANCE)) {
			if (!mFaceDownOrientation) {
				mFaceDownOrientation = true;
				mFaceUpOrientation = false;
				mListener.showGestureDescription("face down!!!");
			}
		
			// Only face-down readings advance mCurrentTime from the accelerometer; proximity
			// events also set it.
			mCurrentTime = accelReading.mTimeStamp;
		}
		processEvents();	
	}

	public void processEvents() {
		switch (mState) {
			case FACE_UP:
				if (!mFaceUpOrientation) {
					setState(State.FACE_UP);
				}
				break;
				
			case NOT_FACE_UP:
				if (mFaceUpOrientation) {
					setState(State.NOT_FACE_UP);
				}
				break;

			case GESTURE_DETECTED:
				if (((mCurrentTime - mStartTime) > MIN_DURATION) && 
					mProximityDetected && mFaceDownOrientation){
					setState(State.GESTURE_DETECTED);
				}
				break;
			case GESTURE_RESET:
				if (((mCurrentTime - mStartTime) <= MAX_DURATION)) {
					setState(State.INITIAL);
				}
				if(mProximityDetected && mFaceDownOrientation){
					setState(State.GESTURE_RESET);
				}
			default:
				break;
		}
	}

	@Override
	public void processProximityEvent(boolean proximityDetected, long timeStamp) {
		mProximityDetected = proximityDetected;
		mCurrentTime = timeStamp;
		processEvents();	
	}
}
