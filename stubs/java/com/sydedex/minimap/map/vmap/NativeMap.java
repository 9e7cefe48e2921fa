package com.sydedex.minimap.map.vmap;

import android.content.Context;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.VRect;

/**
 * Stand-in for the vector map engine's Java front (no library of it exists here): it keeps no
 * bitmaps and its 3-D view transform is the identity, with a depth of 1 and an empty far view.
 */
public class NativeMap {

	public NativeMap(Context context) {
	}

	/** The engine's tile bitmaps: there are none. */
	public static void clearBitmapCache() {
	}

	public void set3DTransParam(double eyeHeight, int bottomCenterX, int bottomCenterY, int near,
			int far, double pitch, float horizon, double width, double height, int angle) {
	}

	public void affineTranslatePoint(int x, int y, GeoPoint out) {
		out.x = x;
		out.y = y;
	}

	/** Returns the depth of the point. */
	public int perspectTranslatePoint(int x, int y, GeoPoint out, boolean clip) {
		out.x = x;
		out.y = y;
		return 1;
	}

	public void clipLine(GeoPoint from, GeoPoint to) {
	}

	public void getFarViewBound(VRect out) {
		out.setBounds(0, 0, 0, 0);
	}

	public float getFrustumDepth() {
		return 1.0f;
	}
}
