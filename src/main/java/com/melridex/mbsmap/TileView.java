/*
 * An ImageView stretched with FIT_XY over the whole scaled map content, which marks the map view
 * scrollable each time it draws.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

final class TileView extends ImageView {
	public int loadCount;
	private FloorMapView mapView;
	Bitmap bitmap;

	public TileView(Context context, FloorMapView mapView) {
		super(context);
		this.bitmap = null;
		this.loadCount = 0;

		setScaleType(ImageView.ScaleType.FIT_XY);
		this.mapView = mapView;
	}

	public final void releaseBitmap() {
		// The image is detached before recycling so the view never draws a recycled bitmap.
		setImageBitmap(null);
		if (bitmap != null)
			bitmap.recycle();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.mapView.scrollable = true;
	}

	@Override
	protected final void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		// When the layout changes, the given bounds are ignored and the frame is sized to the
		// content at the current scale.
		if (changed) {
			setFrame(0, 0, (int) (this.mapView.contentWidth * this.mapView.scale),
					(int) (this.mapView.contentHeight * this.mapView.scale));
		}
	}
}
