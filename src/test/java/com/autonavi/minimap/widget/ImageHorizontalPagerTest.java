/*
 * Checks that ImageHorizontalPager leaves a left swipe to the page's image until the listener says
 * the image's right edge is in. While isImageRightIn is false, the swipe neither switches nor
 * scrolls; once it is true, the same swipe switches to screen 1.
 */
package com.autonavi.minimap.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHorizontalPagerTest {
	private final List<Integer> switched = new ArrayList<Integer>();
	/**
	 * This is a field rather than a local, so the listener sees the value the test changes between
	 * the two swipes.
	 */
	private boolean rightIn;

	@Test
	public void aSwipeTurnsThePageOnlyOnceTheImageEdgeIsIn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageHorizontalPager pager = new ImageHorizontalPager(activity, null);
		for (int i = 0; i < 3; i++) {
			View page = new View(activity);
			// each page's image takes the touches it is given, as ImageViewLayout does
			page.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			pager.addView(page);
		}
		pager.setOnScreenSwitchListener(new ImageHorizontalPager.OnScreenSwitchListener() {
			public void onScreenSwitched(int screen) {
				switched.add(screen);
			}

			public boolean isImageLeftIn() {
				return false;
			}

			public boolean isImageRightIn() {
				return rightIn;
			}
		});
		activity.setContentView(pager);
		// Lets the main looper run so the pager is laid out; at width 0, every point of swipeLeft
		// would sit at x 0.
		shadowOf(Looper.getMainLooper()).idle();

		swipeLeft(pager);
		assertEquals("[]", switched.toString());
		assertEquals(0, pager.getScrollX());

		rightIn = true;
		swipeLeft(pager);
		assertEquals("[1]", switched.toString());
	}

	private static void swipeLeft(View view) {
		int w = view.getWidth();
		// The finger goes from 90% to 10% of the width within 30 ms; at a width of 480, the points
		// are 432, 384 and 48.
		float[] xs = { w * 0.9f, w * 0.8f, w * 0.1f };
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, xs[1], 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, xs[2], 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, xs[2], 10, 0));
	}
}
