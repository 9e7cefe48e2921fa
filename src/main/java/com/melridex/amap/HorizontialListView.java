/*
 * Runs a one-row adapter view. onLayout rebuilds every item from the adapter, lays the items out
 * left to right and shifts them all left by mScrollX, while a GestureDetector turns drags into
 * scrollToX calls and taps into item clicks. Every change of data, adapter, selection or scroll
 * just requests a new layout.
 */
package com.melridex.amap;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row, scrolled sideways with the finger. A tap on an item goes to the
 * item click listener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	private int mSelection = -1;
	private boolean mShowSelection = false;
	/**
	 * Pixels of content scrolled off the left edge, kept between 0 and the content width minus the
	 * view width.
	 */
	private int mScrollX = 0;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down is what lets the detector see the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// reveals items further right.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position, since onLayout adds
						// every item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
	}

	/**
	 * Selects the item and scrolls it into view at the next layout.
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		mShowSelection = true;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | makes both the detector and the normal dispatch see every event.
		return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}

	private void scrollToX(int x) {
		int width = 0;
		if (getChildCount() > 0) {
			// The last child's right edge plus the offset gives the full content width: right 700
			// after a 100 px shift means 800 px, so a 480 px view allows offsets 0 to 320. Content
			// narrower than the view clamps to 0.
			width = getChildAt(getChildCount() - 1).getRight() + mScrollX;
		}
		mScrollX = Math.max(0, Math.min(x, width - getWidth()));
		requestLayout();
	}

	/**
	 * Every item is rebuilt from the adapter and laid out left to right at the list's height.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No convert view is passed, so each layout asks the adapter for new item views.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int width = child.getMeasuredWidth();
			if (mShowSelection && i == mSelection) {
				// A selected item left of the window moves the offset to its left edge, and one
				// past the right edge brings its right edge to the window's edge. The flag is
				// cleared after the pass, so later scrolling is free.
				if (x < mScrollX) {
					mScrollX = x;
				} else if (x + width > mScrollX + getWidth()) {
					mScrollX = x + width - getWidth();
				}
			}
			child.layout(x, 0, x + width, height);
			x += width;
		}
		mShowSelection = false;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-mScrollX);
		}
	}
}
