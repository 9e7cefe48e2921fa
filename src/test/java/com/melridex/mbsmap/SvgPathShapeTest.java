/*
 * Checks SvgPathShape's parsing of path data into point lists, and the path it builds scaled by a
 * factor.
 */
package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvgPathShapeTest {

	/**
	 * Numbers split by commas, spaces or a sign, a leading decimal point, a repeated command, and
	 * H and V keeping the other coordinate of the point before.
	 */
	@Test
	public void pathDataGivesPointsAndScaledPath() {
		SvgPathShape shape = new SvgPathShape();
		shape.parsePathData("M10,20 L30,20 30-40.5H5V.5z");

		assertEquals(Arrays.asList(10f, 30f, 30f, 5f, 5f), shape.xs);
		assertEquals(Arrays.asList(20f, 20f, -40.5f, -40.5f, 0.5f), shape.ys);

		shape.buildPath(2f);
		RectF bounds = new RectF();
		shape.path.computeBounds(bounds, true);
		// Scaled by 2, the xs become 20, 60, 60, 10, 10 and the ys 40, 40, -81, -81, 1, so the
		// bounds run from 10 to 60 and from -81 to 40.
		assertEquals(new RectF(10f, -81f, 60f, 40f), bounds);
	}
}
