/*
 * Declares one success and one failure method, each given the same tag so callers can tell which
 * mall finished.
 */
package com.melridex.mbsmap;

/**
 * Told by SingletonFloorManager when the floor list of a mall, named by the tag, has loaded or
 * failed.
 */
public interface FloorDataUpdatedCallback {
	void onFloorDataUpdateSucess(String tag);

	void onFloorDataUpdateFailure(String tag);
}
