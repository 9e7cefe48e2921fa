/*
 * Wraps the map view's onScrollIdle in a Runnable so it can be posted. Each run calls it once on
 * the view given at construction.
 */
package com.melridex.mbsmap;

/**
 * Repeats the map's scroll-idle check after its delay.
 */
final class ScrollIdleTask implements Runnable {

	private FloorMapView mapView;

	ScrollIdleTask(FloorMapView floorMapView) {
		mapView = floorMapView;
	}

	@Override
	public final void run() {
		mapView.onScrollIdle();
	}
}
