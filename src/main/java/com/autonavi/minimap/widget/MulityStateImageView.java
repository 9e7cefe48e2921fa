/*
 * Image view that draws one of several bitmap sets chosen by an integer state, and overlays a
 * pressed bitmap while a finger is down. addStateItem registers a set keyed by stateID. Bitmaps
 * are decoded when the view is attached to a window and recycled when it is detached. setState
 * picks the set that onDraw renders, and onTouchEvent switches between normal and focus status
 * unless the status is disable.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** 
 * @Description: 可以显示多种状态的Img
 */
public class MulityStateImageView extends View {

	Context mContext;

	public MulityStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	// 状态项列表
	ArrayList<StateItem> stateItems = new ArrayList<StateItem>();

	/** 
	 * @Title: addStateItem 
	 * @Description: 添加一个状态项
	 * @param normalBitmapID
	 * @param focusBitmapID
	 * @param stateID    
	 */
	public void addStateItem(int normalBitmapID, int focusBitmapID, int stateID) {

		StateItem stateItem = new StateItem();
		stateItem.normalBitmapID = normalBitmapID;
		stateItem.focusBitmapID = focusBitmapID;
		stateItem.stateID = stateID;
		stateItems.add(stateItem);
		// A non-null window token means the view is already attached and onAttachedToWindow has
		// run, so the item is loaded here instead of waiting for the next attach.
		if (getWindowToken() != null) {
			stateItem.load();
			invalidate();
		}
	}

	static public int BTN_STATUS_NORMAL = 0;
	static public int BTN_STATUS_FOCUS = 1;
	static public int BTN_STATUS_DISABLE = 2;
	
	private int mButtonStatus;

	public boolean onTouchEvent(MotionEvent event) {
		if(mButtonStatus != BTN_STATUS_DISABLE){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mButtonStatus = BTN_STATUS_FOCUS;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mButtonStatus = BTN_STATUS_NORMAL;
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {

		for (int i = 0; i < stateItems.size(); i++) {
			stateItems.get(i).load();
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		for (int i = 0; i < stateItems.size(); i++) {
			stateItems.get(i).destroy();
		}

		super.onDetachedFromWindow();
	}

	public void reset() {
		stateItems.clear();
		mButtonStatus = BTN_STATUS_NORMAL;
		// With state -1 no item matches unless one was added with stateID -1, so onDraw draws
		// nothing until setState is called.
		state = -1;
	}

	private int state;

	public void setState(int astate) {
		// Redraws only when the state actually changes.
		if (state != astate) {
			this.state = astate;
			invalidate();
		}
	}

	public int getState() {
		return this.state;
	}
	
	class StateItem {
		int normalBitmapID;
		int focusBitmapID;
		int disableBitmapID;
		

		Bitmap normalBitmap;
		Bitmap focusBitmap;
		Bitmap disableBitmap;
		int stateID;

		public void load() {
			try {
				normalBitmap = BitmapFactory.decodeResource(mContext
						.getResources(), normalBitmapID, null);
				focusBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), focusBitmapID, null);
				disableBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), disableBitmapID, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void destroy() {
			if (normalBitmap != null) {
				normalBitmap.recycle();
				normalBitmap = null;
			}
			if (focusBitmap != null) {
				focusBitmap.recycle();
				focusBitmap = null;
			}
			if (disableBitmap != null) {
				disableBitmap.recycle();
				disableBitmap = null;
			}
		}

		
		public Bitmap getStateBitmap(int mBtnType){
			// Any type other than the three status constants yields null, which drawButton skips.
			return BTN_STATUS_NORMAL == mBtnType?normalBitmap:
				BTN_STATUS_FOCUS == mBtnType?focusBitmap:
				BTN_STATUS_DISABLE == mBtnType?disableBitmap:null;
		}
	}

	private StateItem getCurrentStateItem() {
		for (int i = 0; i < stateItems.size(); i++) {
			// With duplicate stateIDs the first item added wins.
			if (stateItems.get(i).stateID == state)
				return stateItems.get(i);
		}
		return null;
	}

	private void drawButton(Bitmap bitmap, int width, int height, Canvas canvas) {
		if (bitmap != null && bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Larger bitmaps are stretched to fill the view; smaller ones are centered at their
			// own size, so a 60 by 40 bitmap in a 100 by 80 view is drawn at 20, 20.
			if (w > width || h > height) {
				Rect src = new Rect(0, 0, w, h);
				Rect dst = new Rect(0, 0, width, height);
				canvas.drawBitmap(bitmap, src, dst, null);
			} else {
				canvas.drawBitmap(bitmap, (width - w) / 2, (height - h) / 2,
						null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = this.getHeight();
		int width = this.getWidth();
		
		StateItem sItem = getCurrentStateItem();
		if(null==sItem){
			return;
		}
		
		Bitmap bitmap = sItem.getStateBitmap(BTN_STATUS_NORMAL);
		drawButton(bitmap, width, height, canvas);		
		// The focus bitmap is drawn on top of the normal one rather than in place of it.
		if (mButtonStatus == BTN_STATUS_FOCUS) {
			bitmap = sItem.getStateBitmap(BTN_STATUS_FOCUS);
			drawButton(bitmap, width, height, canvas);
		}
	}
}
