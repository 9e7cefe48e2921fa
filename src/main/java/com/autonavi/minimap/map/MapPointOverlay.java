/*
 * Overlay for a single labelled point. In GL mode the constructor registers a native point overlay
 * keyed by this object's hash code. setItem turns tip drawing on, stores the marker and label
 * through the parent class, and adds the point to that native overlay.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.autonavi.minimap.map.mapinterface.MapView;

public class MapPointOverlay extends TipItemizedOverlay {

	public MapPointOverlay(Context ctx, MapView mapView, Drawable marker) {
		super(ctx, mapView, marker, -1);
		if(MapContainer.mMode == MapContainer.MODE_GLMAP){
			add2Native(mapView);
		}
	}
	
	public void add2Native(MapView mMapView) {
		int code = hashCode();
		this.setCode(code);
		inst = mMapView.AddOverlay(Overlay.AG_POINT_OVERLAY, 0, code);
	}
	
	public void setItem(int anchorX, int anchorY, Drawable markerNormal,
			String label) {

		drawTip = true;
		super.setItem(anchorX, anchorY, markerNormal, -1, label);
		// The point is added with item id -1 and a false final flag, whereas LocationOverlay
		// passes the item's hash code and true.
		mMapView.AddPointOverlayItem(inst, -1, anchorX, anchorY, -1, false);
	}
}
