/*
 * Deferred draw for MBSIndoorMapView: snapshots pendingSwitchCount when built and calls
 * kickOffDrawCurrentFloor only if the count is unchanged at run time.
 */
package com.melridex.mbsmap;

final class FloorDrawRunnable implements Runnable {

    private MBSIndoorMapView mapView;
    private int callId;

    FloorDrawRunnable(MBSIndoorMapView indoorMapView) {
        super();
        mapView = indoorMapView;
        callId = indoorMapView.pendingSwitchCount;
    }

    @Override
    public final void run() {
        if(callId == mapView.pendingSwitchCount)
            mapView.kickOffDrawCurrentFloor();
    }
}
