/*
 * Detects shaking from accelerometer magnitude. Each sample's change in magnitude feeds a decaying
 * sum, and crossing a threshold toggles a shaking flag whose changes reach the listener as text;
 * proximity events are ignored.
 */
package com.autonavi.minimap.motiongesture;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.FloatMath;

public class ShakeGestureRecognizer extends MotionRecognizerBase {
    private float mAccel = 0.00f;
    /**
     * Both start at gravity, so a first sample at rest yields a change near zero.
     */
    private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
    private float mAccelLast = SensorManager.GRAVITY_EARTH;
    private boolean mShaking;


    public ShakeGestureRecognizer(Context context) {
        super(context);
    }

    public void processAccelerometerEvent(Acceleration accerleration) {
        float x = accerleration.mX;
        float y = accerleration.mY;
        float z = accerleration.mZ;
        mAccelLast = mAccelCurrent;
        mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
        float delta = mAccelCurrent - mAccelLast;
        // A jump from 9.81 to 19.81 adds 10, which is over 8, so shaking is reported. With no
        // further change the sum decays to 9, 8.1 and 7.29, and then stay still follows.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
        if (mAccel > 8.0f) {
            if (!mShaking) {
                mShaking = true;
                mListener.showGestureDescription("shaking!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        } else {
            if (mShaking){
                mShaking = false;
                mListener.showGestureDescription("stay still!!!!");
            }
        }
    }

    public void processProximityEvent(boolean flag, long l) {

    }

    public boolean start(MotionRecognizerListener motionRecognizerListener)
    {
        mShaking = false;
        return super.start(motionRecognizerListener);
    }

}
