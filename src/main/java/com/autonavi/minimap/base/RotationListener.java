package com.autonavi.minimap.base;

/**
 * Told when the device is turned to another side; the rotation codes are those of
 * SensorHelper.getRotation.
 */
public interface RotationListener {
	void rotationChanged(int rotation);
}
