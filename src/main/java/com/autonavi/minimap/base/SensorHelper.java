/*
 * A single process-wide sensor listener built on the application context. Each reading goes first
 * to the one SensorHelperListener. Its roll and pitch then pick a rotation code, and the
 * RotationListeners are called only when that code changes. Readings arrive only between
 * startSensor and stopSensor.
 */
package com.autonavi.minimap.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * One listener on the orientation sensor for the whole app: it passes each reading (azimuth,
 * pitch, roll in degrees) to the current SensorHelperListener and works out which side of the
 * device is up for the RotationListeners.
 */
public class SensorHelper implements SensorEventListener {

	public interface SensorHelperListener {
		void sensorChanged(float azimuth, float pitch, float roll);
	}

	private static SensorHelper instance = null;

	private SensorManager mSensorManager;
	private SensorHelperListener mListener = null;
	private ArrayList<RotationListener> mRotationListeners = new ArrayList<RotationListener>();
	/**
	 * 1 upright, 0 turned onto the left side, 2 onto the right side, 3 upside down (RotateLayout
	 * turns its children by 90, 0, 270 and 180 degrees for them).
	 */
	private int mRotation = 1;

	public static synchronized SensorHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding on to an activity.
			instance = new SensorHelper(context.getApplicationContext());
		}
		return instance;
	}

	private SensorHelper(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * type is SensorManager.SENSOR_ORIENTATION, or a Sensor.TYPE_* value. A device without the
	 * sensor gives no readings.
	 */
	public void startSensor(int type) {
		if (type == SensorManager.SENSOR_ORIENTATION) {
			// The older SENSOR_ORIENTATION constant is not the orientation sensor's type value, so
			// it is mapped to TYPE_ORIENTATION before the sensor is looked up.
			type = Sensor.TYPE_ORIENTATION;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(type);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stopSensor() {
		// Unregisters this helper from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	public void setSensorListener(SensorHelperListener listener) {
		mListener = listener;
	}

	public int getRotation() {
		return mRotation;
	}

	public void registerRotationListener(RotationListener listener) {
		if (!mRotationListeners.contains(listener)) {
			mRotationListeners.add(listener);
		}
	}

	public void unregisterRotationListener(RotationListener listener) {
		mRotationListeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float azimuth = event.values[0];
		float pitch = event.values[1];
		float roll = event.values[2];
		if (mListener != null) {
			mListener.sensorChanged(azimuth, pitch, roll);
		}

		int rotation;
		// Roll is checked before pitch, so a tilt past 45 degrees on both axes counts as sideways.
		// Example: roll 60 gives 0, roll -50 gives 2, and roll 10 with pitch 70 gives 3. Anything
		// within 45 degrees either way, including exactly 45, gives 1.
		if (roll > 45) {
			rotation = 0;
		} else if (roll < -45) {
			rotation = 2;
		} else if (pitch > 45) {
			rotation = 3;
		} else {
			rotation = 1;
		}
		if (rotation != mRotation) {
			mRotation = rotation;
			for (int i = 0; i < mRotationListeners.size(); i++) {
				mRotationListeners.get(i).rotationChanged(rotation);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
