package com.autonavi.minimap.map;

/**
 * The scale bar for each zoom level (row zoom - 1): a round distance and half the length of its
 * bar in dp, at most 70 (ScaleLineView doubles it), on the 256-px Web Mercator grid.
 */
public class ScaleLine {
	private static final int ROWS = 20;
	private static final int MAX_LENGTH = 70;
	private static int[] lengths = new int[ROWS];
	private static String[] descs = new String[ROWS];

	static {
		int[] steps = { 1, 2, 5 };
		for (int i = 0; i < ROWS; i++) {
			// metres per pixel on the equator at zoom i + 1
			double metresPerPixel = 40075016.686 / (256L << (i + 1));
			long metres = 1;
			for (long power = 1; power <= 10000000L; power *= 10) {
				for (int step : steps) {
					if (power * step / metresPerPixel <= 2 * MAX_LENGTH) {
						metres = power * step;
					}
				}
			}
			lengths[i] = (int) Math.round(metres / metresPerPixel / 2);
			descs[i] = metres >= 1000 ? (metres / 1000) + "\u516c\u91cc" : metres + "\u7c73";
		}
	}

	public static int getLength(int idx) {
		return lengths[idx];
	}

	public static String getDesc(int idx) {
		return descs[idx];
	}
}
