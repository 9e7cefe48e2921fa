/*
 * A FrameLayout that holds the MapView it was built with and an always-in-screen flag, false by
 * default, which callers set and read; nothing here acts on it.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.widget.FrameLayout;

import com.autonavi.minimap.map.mapinterface.MapView;

public class OverlayTipView extends FrameLayout {
	
	protected MapView mMapView = null;
	protected boolean mAlwaysInScreen = false;
	
	public OverlayTipView(Context context, MapView mapView) {
		super(context);
		mMapView = mapView;
	}
	
	public boolean isAlwaysInScreen() {
		return mAlwaysInScreen;
	}

	public void setAlwaysInScreen(boolean alwaysInScreen) {
		this.mAlwaysInScreen = alwaysInScreen;
	}
}
