package com.autonavi.minimap.map;

import android.content.Context;
import android.util.AttributeSet;

import com.autonavi.minimap.map.vmap.VMapView;

/**
 * Base of the map views drawn in software with tile layers (TileMapLayer): the vector map view
 * with the context the layers read.
 */
public class Base2DMapView extends VMapView {
	public Context mContext;

	public Base2DMapView(MapContainer container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		mContext = context;
	}
}
