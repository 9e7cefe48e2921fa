/*
 * Horizontal scroll view that, on each finger release or outside touch, fills in its maximum
 * scroll distance if still unknown and then reports the current horizontal scroll offset to an
 * optional listener.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ExtendedHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Furthest horizontal scroll in pixels, range minus extent; for example, 1500 px of content in
	 * a 500 px view gives 1000.
	 */
	private int mMaxAmount = 0;

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxAmount() {
		return mMaxAmount;
	}

	public void setMaxAmount() {
		this.mMaxAmount = super.computeHorizontalScrollRange()
				- super.computeHorizontalScrollExtent();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			// Only computed while not yet positive; call setMaxAmount to refresh after content
			// changes.
			if (mMaxAmount <= 0) {
				this.mMaxAmount = super.computeHorizontalScrollRange()
						- super.computeHorizontalScrollExtent();
			}

			// Reported 300 ms later on the UI thread, once the fling has settled.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the runnable runs, not at touch time.
					if (null != mOnHScrollViewEventListener){
						mOnHScrollViewEventListener.onHScrollViewTouch(computeHorizontalScrollOffset());
					}
				}
			}, 300);
			break;
		default:
			break;
		}

		// Always reports the event as consumed, whatever super returned.
		return true;
	}

	/**
	 * HScrollViewEventListener
	 */
	private OnHScrollViewEventListener mOnHScrollViewEventListener;
	public interface OnHScrollViewEventListener {
		public void onHScrollViewTouch(int end);
	}
	public void setOnHScrollViewEventListener(OnHScrollViewEventListener l) {
		mOnHScrollViewEventListener = l;
	}

}
