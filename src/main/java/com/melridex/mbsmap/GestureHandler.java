/*
 * Turns taps on FloorMapView into map actions while the view is not locked. A double tap zooms in
 * around the tapped point; a single one-finger tap opens the callout for the shape under the
 * finger, or else dismisses the parent MBSIndoorMapView's pop-up.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends
        GestureDetector.SimpleOnGestureListener {

    private FloorMapView mapView;

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        if(!mapView.locked) {
            // A result of zero or less from clampScale(1.5F, false) means no zoom is done.
            float f = mapView.clampScale(1.5F, false);
            if(f > 0.0F) {
                PointF pointf = new PointF(event.getX(0), event.getY(0));
                mapView.zoomAt(f, pointf);
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        boolean result = true;
        if(!mapView.locked) {
            if(event.getPointerCount() == 1) {
                // Hit testing uses the stored touch-down point moved into map coordinates by
                // subtracting the view's offset.
                int x = (int)(mapView.touchDownX - mapView.offsetX);
                int y = (int)(mapView.touchDownY - mapView.offsetY);
                SvgPathShape shape = mapView.hitTest((float) x, (float) y);
                if(shape != null && !shape.path.isEmpty()) {
                    mapView.showCallout(shape);
                    mapView.clampPosition(false);
                    return result;
                }

                MBSIndoorMapView indoorMapView =
                        (MBSIndoorMapView)mapView.getParent();
                indoorMapView.dismissPopUp();
            }
            mapView.clampPosition(false);
            result = super.onSingleTapUp(event);
        }
        return result;
    }

    GestureHandler(FloorMapView floorMapView) {
        super();
        mapView = floorMapView;
    }
}
