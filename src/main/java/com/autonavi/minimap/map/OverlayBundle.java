package com.autonavi.minimap.map;

import android.graphics.Canvas;

import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The overlays of a map view, bottom first, and the tip trigger drawn over them.
 */
public class OverlayBundle {
	private List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private TipTrigger mTipTrigger = null;

	public void setTipTrigger(TipTrigger tipTrigger) {
		mTipTrigger = tipTrigger;
	}

	/** The live list: overlays added to it or removed from it show or go at the next draw. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** The overlay of layer id, or null. */
	public Overlay getOverlay(int id) {
		synchronized (mOverlays) {
			for (Overlay overlay : mOverlays) {
				if (overlay.mLayerId == id) {
					return overlay;
				}
			}
		}
		return null;
	}

	/** Draws the shadows of all overlays, then the overlays, then the tip. */
	public void draw(Canvas canvas, MapView mapView) {
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, mapView, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, mapView, false);
		}
		if (mTipTrigger != null) {
			mTipTrigger.draw(canvas, mapView, false);
		}
	}
}
