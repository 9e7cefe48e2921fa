/*
 * Posted callback that makes MBSIndoorMapView show its floor view when it runs.
 */
package com.melridex.mbsmap;

final class RedrawRunnable implements Runnable {

    private MBSIndoorMapView mapView;

    @Override
    public final void run() {
    	mapView.showFloorView();
    }

    RedrawRunnable(MBSIndoorMapView indoorMapView ) {
        super();
        mapView = indoorMapView;
    }
}
