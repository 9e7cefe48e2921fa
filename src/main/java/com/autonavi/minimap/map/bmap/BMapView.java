package com.autonavi.minimap.map.bmap;

import android.content.Context;
import android.util.AttributeSet;

import com.autonavi.minimap.map.Base2DMapView;
import com.autonavi.minimap.map.MapContainer;

/**
 * The bitmap-tile map view (MapContainer.MODE_BMAP, which MapContainer does not build), zoomed
 * in steps by BMapMotion.
 */
public class BMapView extends Base2DMapView {
	/** set by BMapMotion while the map is stretched between two levels */
	public boolean bRequireStrechZoom = false;

	public BMapView(MapContainer container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
	}

	public void setZoomIn() {
		zoomIn();
	}

	public void setZoomOut() {
		zoomOut();
	}
}
