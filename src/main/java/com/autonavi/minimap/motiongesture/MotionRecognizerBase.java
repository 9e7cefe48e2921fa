/*
 * Base for motion gesture recognizers. start stores the listener, finds the proximity sensor and
 * the accelerometer, and registers one inner listener for both. That listener hands near proximity
 * readings and each accelerometer sample to hooks that a subclass implements. Subclasses report
 * gestures through dispatchGesture or the protected listener. stop unregisters the sensors and
 * clears them and the listener, so a gesture dispatched after stop is only logged.
 */
package com.autonavi.minimap.motiongesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import com.autonavi.minimap.util.Log;

import java.util.Iterator;

public abstract class MotionRecognizerBase implements MotionRecognizer  {
    class SensorHelper implements SensorEventListener
    {
        private SensorHelper() {
        }

        public void onAccuracyChanged(Sensor sensor, int i) {
            // No-op.
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float distance = event.values[0];
                // Readings at or above PROXIMITY_DISTANCE are dropped, so the hook only receives
                // true and never learns that the object moved away.
                boolean isNear = distance < PROXIMITY_DISTANCE;
                if (isNear) {
                    processProximityEvent(isNear, event.timestamp);
                }
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                float accX = event.values[0];
                float accY = event.values[1];
                float accZ = event.values[2];
                processAccelerometerEvent(new Acceleration(accX, accY, accZ, event.timestamp));
            }
        }
    }

    private final SensorHelper mSensorHelper;
    private final Context mContext;

    private static final String TAG = "MotionRecognizerBase";
    private Sensor mAccelerometer = null;
    protected MotionRecognizerListener mListener = null;
    private Sensor mProximitySensor = null;
    private static final float PROXIMITY_DISTANCE = 0.5F;


    public MotionRecognizerBase(Context context) {
        mContext = context;
        mSensorHelper = new SensorHelper();
    }

    protected boolean angleWithinRange(float f, float f1, float f2) {
        f = normalize(f);
        f1 = normalize(f1);
        f2 = normalize(f2);
        // After folding, a range whose low end exceeds its high end by more than 180 wraps through
        // 180: low 170, high -170 accepts 175 or -175. Otherwise the angle must lie strictly
        // between the ends.
        return (f1 - f2) > 180.0F && (f > f1 || f < f2) || f2 > f && f > f1;
    }

    protected boolean angleWithinTolerance(float f, float f1, float f2) {
        // f1 is the centre and f2 the half-width. Angle 178 with centre 180 and width 5 gives 175
        // to 185, folded to 175 and -175, which wraps, so 178 is accepted.
        return angleWithinRange(f, f1 - f2, f1 + f2);
    }

    protected void dispatchGesture(GestureEvent gestureevent) {
        if (mListener != null)
            mListener.gestureNotification(gestureevent);
        else
            Log.w("MotionRecognizerBase", "Gesture dispatched after recognizer stopped");
    }

    protected Context getContext() {
        return mContext;
    }


    protected float normalize(float f) {
        float f1 = f;
        if (f > 180.0F)
        {
            // Subtracts whole turns: 190 gives (190-180)/360 = 0, so the result is 190-360 = -170.
            // 540 gives -180, which the next step raises to 180.
            int i = ((int) FloatMath.floor(f) - 180) / 360;
            f1 = f - (i + 1) * 360.0F;
        }
        if (f1 <= -180.0F)
            f1 += (180 - (int) FloatMath.ceil(f1)) / 360 * 360.0F;
        return f1;
    }

    protected abstract void processAccelerometerEvent(Acceleration acceleration);

    protected abstract void processProximityEvent(boolean flag, long l);

    public boolean start(MotionRecognizerListener motionRecognizerListener) {
        boolean flag;
        mListener = motionRecognizerListener;
        flag = true;
        // Lookup and registration run only while a sensor is missing, so a repeated start with
        // both sensors found just replaces the listener.
        if (mProximitySensor == null || mAccelerometer == null) {
            SensorManager sensormanager = (SensorManager) mContext.getSystemService("sensor");
            for (Iterator iterator = sensormanager.getSensorList(-1).iterator(); iterator.hasNext(); ) {
                Sensor sensor = (Sensor) iterator.next();
                if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    mProximitySensor = sensor;
                    sensormanager.registerListener(mSensorHelper, mProximitySensor, 0);
                } else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mAccelerometer = sensor;
                    sensormanager.registerListener(mSensorHelper, mAccelerometer, 0);
                }
            }
        }

        // Returns false when the device lacks either sensor; the listener and any sensor found
        // stay registered until stop.
        if (mProximitySensor == null || mAccelerometer == null) {
            flag = false;
        }
        return flag;
    }

    public void stop() {
        ((SensorManager) mContext.getSystemService("sensor")).unregisterListener(mSensorHelper);
        // Clearing the sensors makes the next start look them up and register again.
        mProximitySensor = null;
        mAccelerometer = null;
        mListener = null;
    }

}
