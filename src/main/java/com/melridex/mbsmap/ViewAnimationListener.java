/*
 * Tracks FloorMapView's animation: atZoomLimit is true from start to end, and at the end the base
 * image is counted as loaded and shown, layers are cleared and the animating view is removed.
 */
package com.melridex.mbsmap;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class ViewAnimationListener implements Animation.AnimationListener {

    private FloorMapView mapView;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // loadCount goes up before the check, so a count of -1 before the end becomes 0 and the
        // image is shown.
        if (mapView.baseImage != null) mapView.baseImage.loadCount++;
        if(mapView.baseImage != null && mapView.baseImage.loadCount >= 0) {
            mapView.baseImage.setVisibility(View.VISIBLE);
        }

        mapView.atZoomLimit = false;
        mapView.clearLayers();
        if (mapView.animatingView != null) {
            mapView.animatingView.clearAnimation();
            mapView.removeLayer((TileContainer)null);
        }

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        mapView.atZoomLimit = true;
    }

    ViewAnimationListener(FloorMapView floorMapView) {
        mapView = floorMapView;
    }
}
