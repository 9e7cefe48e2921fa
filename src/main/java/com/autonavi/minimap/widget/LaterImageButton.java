/*
 * Tells a tap from a hold on an ImageButton by posting mLater for the long-press timeout on
 * touch-down. If mLater runs first it sets mTimeCame, and the release then skips touchToZoom.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

/**
 * A button that tells a tap from a hold: a tap calls touchToZoom on release; holding it past the
 * long-press time calls timeIsComing instead. A disabled button calls neither.
 */
public class LaterImageButton extends ImageButton {
	private LaterTouchListener mListener;
	private boolean mTimeCame;

	private final Runnable mLater = new Runnable() {
		@Override
		public void run() {
			mTimeCame = true;
			if (mListener != null) {
				mListener.timeIsComing(LaterImageButton.this);
			}
		}
	};

	public LaterImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchListener(LaterTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTimeCame = false;
				postDelayed(mLater, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_UP:
				// Removing the pending runnable on release or cancel keeps a short tap from firing
				// timeIsComing later.
				removeCallbacks(mLater);
				if (!mTimeCame && mListener != null) {
					mListener.touchToZoom(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(mLater);
				break;
			}
		}
		// The ImageButton's own handling runs for every event, enabled or not, so pressed state
		// and ordinary click listeners still work.
		return super.onTouchEvent(event);
	}
}
