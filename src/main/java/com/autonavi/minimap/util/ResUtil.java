/*
 * Converts dip sizes to pixels for the screen density, and reads asset files whole into memory.
 */
package com.autonavi.minimap.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import android.content.Context;

public class ResUtil {
	public static int dipToPixel(Context context, int dip) {
		// Rounds to the nearest pixel. 3 dip at density 1.5 is 4.5, which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The bytes of an asset file, or null when it can't be read.
	 */
	public static byte[] decodeAssetResData(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in chunks of 4096 bytes until read reports the end with -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
