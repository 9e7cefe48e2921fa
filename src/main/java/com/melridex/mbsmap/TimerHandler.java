/*
 * Handles timer messages for FloorMapView: only what == 123 does anything, and it redraws the
 * current layer unless a view is animating.
 */
package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

final class TimerHandler extends Handler {

    private FloorMapView mapView;


    TimerHandler(FloorMapView floorMapView) {
        super();
        mapView = floorMapView;
    }

    @Override
    public final void handleMessage(Message message) {
            // Message codes other than 123 fall to the default case and are ignored.
            switch(message.what) {
                default:
                    break;
                case 123:
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // Each redraw raises renderGeneration and the layer's frameCount by one
                        // before redraw() runs; with no layer set nothing happens.
                        if(mapView.animatingView == null) {
                            if(mapView.currentLayer != null) {
                                mapView.renderGeneration = Integer.valueOf(mapView.renderGeneration.intValue() + 1);
                                TileContainer layer = mapView.currentLayer;
                                layer.frameCount++;
                                mapView.currentLayer.redraw();
                            }
                        }
                    }
                    catch(IOException ioexception) { }
                    break;
            }
    }

}
