/*
 * Rendering callbacks called by TipTrigger: one draws on the canvas, the other updates popup
 * views.
 */
package com.autonavi.minimap.map;

import android.graphics.Canvas;

import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 
 * 气泡回调渲染
 * 
 */

public interface TipTriggerRender
{
	public void doTipRender(Canvas canvas, MapView mapView, boolean shadow);
	public void doTipViewRender(MapView mapView);
};
