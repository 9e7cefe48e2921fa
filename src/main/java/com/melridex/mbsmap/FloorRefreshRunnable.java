/*
 * Deferred refresh that records pendingSwitchCount at construction and skips
 * kickOffDrawCurrentFloor once a newer floor switch has changed it.
 */
package com.melridex.mbsmap;

final class FloorRefreshRunnable implements Runnable {

    private MBSIndoorMapView mapView;
    private int callId;

    FloorRefreshRunnable(MBSIndoorMapView mbsIndoorMapView) {
        super();
        mapView = mbsIndoorMapView;
        callId = mbsIndoorMapView.pendingSwitchCount;
    }

    @Override
    public final void run() {
        if(callId == mapView.pendingSwitchCount)
            mapView.kickOffDrawCurrentFloor();
    }
}
