/*
 * Posted callback that reruns FloorMapView.clampPosition(true), skipped while suppressScrollEvents
 * is set.
 */
package com.melridex.mbsmap;

final class DeferredRunnable implements Runnable {

    private FloorMapView mapView;


    DeferredRunnable(FloorMapView floorMapView) {
        super();
        mapView = floorMapView;
    }

    @Override
    public final void run() {
        if(!mapView.suppressScrollEvents)
            mapView.clampPosition(true);
    }

}
