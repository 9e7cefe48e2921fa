/*
 * Callbacks that a renderer's listeners receive after each floor-data download attempt.
 */
package com.melridex.mbsmap;

public abstract interface IndoorMapUpdateListener {
	public abstract void onIndoorMapDataUpdateSucess(String message);

	public abstract void onIndoorMapDataUpdateFailure(String message);
}
