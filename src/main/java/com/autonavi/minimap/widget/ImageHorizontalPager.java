/*
 * Runs a paging container whose children lie edge to edge, each the pager's full size, and whose
 * scroll offset selects the page. onInterceptTouchEvent decides when a horizontal move belongs to
 * the pager, and onTouchEvent then scrolls with the finger. On release it hands off to
 * snapToScreen, which starts the Scroller that computeScroll steps through frame by frame.
 * mCurrentScreen, mLastX and mDragging are shared by these touch and layout paths.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, switched by a horizontal swipe. A page's image
 * keeps the drag until its edge has come into the screen (OnScreenSwitchListener.isImageLeftIn /
 * isImageRightIn); then the pager takes it and snaps to the nearest page on release.
 */
public class ImageHorizontalPager extends ViewGroup {
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);

		boolean isImageLeftIn();

		boolean isImageRightIn();
	}

	private Scroller mScroller;
	private int mTouchSlop;
	/**
	 * Index of the page the offset is aligned to or animating towards; every setter keeps it
	 * between 0 and the last child.
	 */
	private int mCurrentScreen = 0;
	private float mLastX;
	private boolean mDragging;
	private OnScreenSwitchListener mListener;

	public ImageHorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans from i widths to i+1 widths, so page n begins at scroll x n*width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A running snap is left to finish; otherwise the offset is realigned to the current page,
		// which keeps it on a page after a size change.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/**
	 * Without animation the pager jumps there and reports nothing; with it, it scrolls there and
	 * reports the switch.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		if (animate) {
			snapToScreen(screen);
		} else {
			// Clamped like snapToScreen: with three pages, screen 5 becomes 2 and -1 becomes 0.
			mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
			scrollTo(mCurrentScreen * getWidth(), 0);
		}
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = mCurrentScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so snapping from 700 to page
		// 1 at 480 wide moves -220 px over 220 ms. The listener hears of the switch when the
		// scroll starts, even when the page is unchanged.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (mListener != null) {
			mListener.onScreenSwitched(mCurrentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * A drag to the right goes to the previous page only while the image's left edge is in the
	 * screen; one to the left, to the next page while its right edge is.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			// A touch that lands during a snap animation is taken at once, so the moving pages can
			// be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				// This happens only once the finger has passed the touch slop; without a listener
				// every such move is taken. mLastX is reset at the moment of taking, so the drag
				// starts from there instead of jumping by the slop.
				mDragging = mListener == null
						|| (dx > 0 ? mListener.isImageLeftIn() : mListener.isImageRightIn());
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset moves against the finger: a 30 px move to the right lowers scrollX by 30,
			// showing more of the page on the left.
			scrollBy((int) (mLastX - x), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Rounds to the nearest page: with width 480 and scrollX 700, (700+240)/480 gives page
			// 1; from 720 on it gives page 2.
			snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			break;
		}
		return true;
	}
}
