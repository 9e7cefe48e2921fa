package com.autonavi.minimap.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaterImageButtonTest {
	@Test
	public void aTapZoomsAndAHoldOnlyShowsTheTip() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LaterImageButton button = new LaterImageButton(activity, null);
		activity.setContentView(button);
		final List<String> calls = new ArrayList<String>();
		button.setTouchListener(new LaterTouchListener() {
			public void touchToZoom(View v) {
				calls.add("zoom");
			}

			public void timeIsComing(View v) {
				calls.add("tip");
			}
		});

		press(button, 100);
		assertEquals("[zoom]", calls.toString());

		calls.clear();
		press(button, ViewConfiguration.getLongPressTimeout() + 100);
		assertEquals("[tip]", calls.toString());

		calls.clear();
		button.setEnabled(false);
		press(button, 100);
		assertEquals("[]", calls.toString());
	}

	private static void press(View view, long ms) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
