/*
 * Image button whose background follows three states, normal, pressed and disabled, each drawn
 * with the id set through setButtonImage. Touch down and up switch between normal and pressed
 * unless the button is disabled.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class StatusImageView extends ImageButton {
	public static int BTN_STATUS_NORMAL = 0;
	public static int BTN_STATUS_FOCUS = 1;
	public static int BTN_STATUS_DISABLE = 2;
	
	private int mNormalID = 0;
	private int mFocusID = 0;
	private int mDisableID = 0;
	
	private int mButtonStatus;
	
	public StatusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button keeps its background on touch, but the event still reaches
		// ImageButton.
		if (mButtonStatus != BTN_STATUS_DISABLE) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonStatus = BTN_STATUS_FOCUS;
				setButtonID();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mButtonStatus = BTN_STATUS_NORMAL;
				setButtonID();
			}
		}
		
		
		return super.onTouchEvent(event);
	}
	
	public void setButtonImage(int normal, int focus, int disable) {
		mNormalID	= normal;
		mFocusID	= focus;
		mDisableID	= disable;
		setButtonID();
	}
	
	/**
	 * Returns the previous status and redraws only if it changed.
	 */
	public int setButtonStatus(int status) {
		int o = mButtonStatus;
		mButtonStatus = status;
		if (o != mButtonStatus) {
			setButtonID();
		}
		return o;
	}
	
	public int getButtonStatus() {
		return mButtonStatus;
	}
	
	private void setButtonID() {
		if (mButtonStatus == BTN_STATUS_NORMAL) {
			setBackgroundResource(mNormalID);
		} else if (mButtonStatus == BTN_STATUS_FOCUS) {
			setBackgroundResource(mFocusID);
		} else if (mButtonStatus == BTN_STATUS_DISABLE) {
			// With no disabled drawable set (id 0), the normal one is shown.
			if (mDisableID == 0) {
				setBackgroundResource(mNormalID);
			} else {
				setBackgroundResource(mDisableID);
			}
		}
	}

}
