/*
 * Checks that SensorHelper passes orientation readings to its listener and its rotation listener,
 * and unregisters itself on stop. An orientation sensor is added to Robolectric's shadow
 * SensorManager before startSensor runs, so the helper has a sensor to register against. The
 * helper comes from getInstance, and the shadow's hasListener check on the helper itself shows
 * that the helper is the registered SensorEventListener.
 */
package com.autonavi.minimap.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorHelperTest {

	@Test
	public void orientationReadingsReachTheListenerAndTurnTheRotation() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(manager).addSensor(orientation);
		// The array and the one-element int array let the anonymous listeners store results that
		// the test can read afterwards.
		final float[] reading = new float[3];
		// Starts at -1, so a later 0 proves the rotation listener was actually called.
		final int[] rotation = { -1 };
		SensorHelper helper = SensorHelper.getInstance(context);
		helper.setSensorListener(new SensorHelper.SensorHelperListener() {
			@Override
			public void sensorChanged(float azimuth, float pitch, float roll) {
				reading[0] = azimuth;
				reading[1] = pitch;
				reading[2] = roll;
			}
		});
		helper.registerRotationListener(new RotationListener() {
			@Override
			public void rotationChanged(int r) {
				rotation[0] = r;
			}
		});

		// the app asks with the old SensorManager.SENSOR_ORIENTATION code
		helper.startSensor(SensorManager.SENSOR_ORIENTATION);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 120, -10, 60 }).build());
		// Azimuth, pitch and roll arrive in the order of the event's values and are compared with
		// zero tolerance.
		assertArrayEquals(new float[] { 120, -10, 60 }, reading, 0);
		// With pitch -10 and roll 60, the rotation is 0 both as passed to the listener and as
		// returned by getRotation.
		assertEquals(0, rotation[0]);
		assertEquals(0, helper.getRotation());

		helper.stopSensor();
		assertFalse(shadowOf(manager).hasListener(helper));
	}
}
