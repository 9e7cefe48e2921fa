/*
 * Holds one map item's point, texts and optional own marker; getMarker applies ItemizedOverlay's
 * draw-state bits to that marker before returning it, so one call both fetches and styles it.
 */
package com.autonavi.minimap.map;

import android.graphics.drawable.Drawable;

/**
 * An item of an ItemizedOverlay: a point, a title, a snippet and its own marker (null: the
 * overlay's default marker is drawn).
 */
public class OverlayItem {
	/** Draw-state bits as ItemizedOverlay sets them. */
	public static final int ITEM_STATE_PRESSED_MASK = 1;
	public static final int ITEM_STATE_SELECTED_MASK = 2;
	public static final int ITEM_STATE_FOCUSED_MASK = 4;

	public GeoPoint mPoint;
	public String mTitle;
	public String mSnippet;
	public Drawable mMarker;
	/**
	 * Stays -1 unless the two-argument setMarker sets it.
	 */
	public int markerID = -1;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public void setMarker(Drawable marker, int markerId) {
		mMarker = marker;
		markerID = markerId;
	}

	/**
	 * Returns null when the item has no own marker, and then sets no state.
	 */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			setState(mMarker, stateBitset);
		}
		return mMarker;
	}

	public static void setState(Drawable drawable, int stateBitset) {
		// Bits 5 (pressed and focused) give {state_pressed, state_focused}; 0 gives an empty set,
		// which clears every state.
		int[] states = new int[3];
		int n = 0;
		if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0)
			states[n++] = android.R.attr.state_pressed;
		if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0)
			states[n++] = android.R.attr.state_selected;
		if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
			states[n++] = android.R.attr.state_focused;
		int[] set = new int[n];
		System.arraycopy(states, 0, set, 0, n);
		drawable.setState(set);
	}
}
