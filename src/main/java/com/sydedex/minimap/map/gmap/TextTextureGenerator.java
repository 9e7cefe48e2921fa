/*
 * Uses Android's Paint and Canvas with anti-aliasing, the default or bold typeface and TEXT_SIZE.
 * getCharWidths measures each of the first 256 characters. getTextPixelBuffer draws one string
 * into an ALPHA_8 bitmap and copies it out as bytes. The size of that buffer is left in
 * bitmapWidth and bitmapHeight, so a caller reads them right after the call, before the next call
 * overwrites them.
 */
package com.sydedex.minimap.map.gmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;

/**
 * Draws the engine's map labels into pixel buffers (one alpha byte a pixel) that it uses as
 * textures.
 */
public class TextTextureGenerator {
	/** label text size in pixels */
	static final int TEXT_SIZE = 24;

	/** size of the last buffer made by getTextPixelBuffer */
	public int bitmapWidth;
	public int bitmapHeight;

	/** Advance widths of the characters 0 to 255 at the label size, a byte each. */
	public static byte[] getCharWidths() {
		Paint paint = newPaint(false);
		byte[] widths = new byte[256];
		char[] c = new char[1];
		for (int i = 0; i < widths.length; i++) {
			c[0] = (char) i;
			// Each width is rounded up, so no glyph gets less room than it measures. For example,
			// 12.3 px becomes 13.
			widths[i] = (byte) Math.ceil(paint.measureText(c, 0, 1));
		}
		return widths;
	}

	/**
	 * The text on one line, cut to maxWidth x maxHeight; null when nothing is left to draw.
	 */
	public byte[] getTextPixelBuffer(String text, boolean bold, int maxWidth, int maxHeight) {
		if (text == null || text.length() == 0) {
			return null;
		}
		Paint paint = newPaint(bold);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// The width is clipped to maxWidth. For example, text measuring 130.2 px with a maxWidth
		// of 100 becomes 100, and the right end is cut off.
		bitmapWidth = Math.min((int) Math.ceil(paint.measureText(text)), maxWidth);
		// The height runs from ascent to descent, so one line fits when maxHeight allows it.
		bitmapHeight = Math.min(metrics.descent - metrics.ascent, maxHeight);
		// A zero or negative maximum gives null here. The size fields are still set by then.
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
		// Drawing at a y of minus ascent puts the top of the tallest glyphs on row 0.
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		// ALPHA_8 holds one byte per pixel, so the buffer is sized from the bitmap's own byte
		// count.
		byte[] pixels = new byte[bitmap.getByteCount()];
		bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
		// The bitmap is freed at once, because only the copied bytes are returned.
		bitmap.recycle();
		return pixels;
	}

	private static Paint newPaint(boolean bold) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(TEXT_SIZE);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return paint;
	}
}
