/*
 * Deferred redraw that copies pendingSwitchCount when built and draws the current floor only if no
 * later switch has changed that count.
 */
package com.melridex.mbsmap;

final class FloorRedrawRunnable implements Runnable {

    private MBSIndoorMapView mapView;
    private int callId;

    FloorRedrawRunnable(MBSIndoorMapView mbsIndoorMapView) {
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
