/*
 * Position item that adds an accuracy radius and a location mode to the tip item; reset clears
 * only the radius, and itemCopy copies both fields only from another GpsOverlayItem.
 */
package com.autonavi.minimap.map;

public class GpsOverlayItem extends TipItemizedOverlayItem {
	private int radius = 0;
	private int mode = 0;

	public GpsOverlayItem(GeoPoint point) {
		super(point);
		reset();
	}

	public void reset() {
		super.reset();
		radius = 0;
	}

	public void setRadius(int r) {
		radius = r;
	}

	public int getRadius() {
		return radius;
	}

	public void setMode(int m) {
		mode = m;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void itemCopy(TipItemizedOverlayItem item) {
		super.itemCopy(item);

		if (item instanceof GpsOverlayItem) {
			radius = ((GpsOverlayItem) item).getRadius();
			mode = ((GpsOverlayItem) item).getMode();
		}
	}

}
