/*
 * Lets a switcher ask whether up and down moves are allowed, and jump to a floor by its index.
 */
package com.melridex.mbsmap;

/**
 * What a floor switcher needs from the map view that shows the floors.
 */
public interface MBSFloorSwitchHelper {
	boolean getSwitchToNextFloorEnable();

	boolean getSwitchToPreviousFloorEnable();

	void switchToSpecialFloor(int floorIndex);
}
