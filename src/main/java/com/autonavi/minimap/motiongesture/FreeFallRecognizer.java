/*
 * Flags a drop when the total acceleration nearly vanishes, as it does in free fall. It dispatches
 * one Drop gesture per start, and a Drop reset on stop if one was sent.
 */
package com.autonavi.minimap.motiongesture;

import android.content.Context;

public class FreeFallRecognizer extends MotionRecognizerBase {
	
	private static final float MAX_SUM_OF_SQUARES = 5;
	
	enum State {
		NOT_FALLING,
		FALLING,
		GESTURE_DETECTED
	}
	
	private State mState;
	
	public FreeFallRecognizer(Context context) {
		super(context);
	}

	private boolean isFalling(final Acceleration reading) {
		float sum = 0f;
		sum += reading.mX * reading.mX;
		sum += reading.mY * reading.mY;
		sum += reading.mZ * reading.mZ;
		// Compares the squared magnitude, so no square root is needed. A reading of (1, 1, 1) sums
		// to 3 and counts as falling, while (0, 0, 9.8) sums to about 96 and does not.
		return (sum <= MAX_SUM_OF_SQUARES);
	}

	@Override
	protected void processAccelerometerEvent(Acceleration a) {
        // The text shows on every falling reading; the drop gesture is dispatched once per run.
        if (isFalling(a)) {
        	mListener.showGestureDescription("is falling!!!!");
        	if (mState != State.GESTURE_DETECTED) {
        		mState = State.GESTURE_DETECTED;
        		dispatchGesture(new GestureEvent(GestureEvent.Type.Drop));
        	}
        }
	}

	@Override
	protected void processProximityEvent(boolean closeProximity, long timeStamp) {
		// free fall gesture does not care
	}
	
    @Override
    public boolean start(MotionRecognizerListener listener) {
    	// Resetting here lets a new start dispatch another drop.
    	mState = State.NOT_FALLING;
        return super.start(listener);
    }

    @Override
    public void stop() {
    	if (mState == State.GESTURE_DETECTED) {
    		dispatchGesture(new GestureEvent(GestureEvent.Type.Drop, GestureEvent.RESET));
    	}
    	super.stop();
    }

}
