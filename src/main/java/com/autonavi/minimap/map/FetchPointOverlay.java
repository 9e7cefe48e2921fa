package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * The one point picked on the map for a route (MapActivity.startFromtoFecthPoint); a tap on its
 * tip hands the point back.
 */
public class FetchPointOverlay extends TipItemizedOverlay {

	public FetchPointOverlay(Context ctx, MapView mapView, Drawable marker) {
		super(ctx, mapView, marker, -1);
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			add2Native(mapView);
		}
	}

	public void add2Native(MapView mapView) {
		int code = hashCode();
		this.setCode(code);
		inst = mapView.AddOverlay(Overlay.AG_POINT_OVERLAY, 0, code);
	}

	public void setItem(int x, int y, Drawable marker) {
		drawTip = true;
		super.setItem(x, y, marker, -1, "\u5730\u56fe\u9009\u70b9");
		mMapView.AddPointOverlayItem(inst, -1, x, y, -1, false);
	}
}
