/*
 * Callbacks from the map to its host: touches, level and size changes, compass clicks, tip text
 * shown or cleared, and tap, press and long-press gestures.
 */
package com.autonavi.minimap.map;

import android.view.MotionEvent;

/**
 * 地图点击事件接口
 */
public interface MapListener {

	/**
	 * 用户触摸地图时回调
	 * 
	 * @param ev
	 *            手势事件
	 */
	abstract void onUserMapTouchEvent(MotionEvent ev);

	/**
	 * 当地图等级改变时回调
	 */
	abstract void onMapLevelChange(boolean isZoom);

	/**
	 * 地图视图大小改变时回调
	 */
	abstract void onMapSizeChange();
	
	/*
	 * 点击罗盘
	 */
	abstract void onCompassClicked();
	
	/*
	 * 地图上显示tip
	 */
	abstract void onMapTipInfo(String tip);
	
	/*
	 * 地图上tip窗口消失
	 */
	abstract void onMapTipClear();
	
	/**
	 * These three match the signatures of the same-named callbacks in Android's
	 * GestureDetector.OnGestureListener.
	 */
	public boolean onSingleTapUp(MotionEvent e);
	
	
	public void onShowPress(MotionEvent e);
	
	public void onLongPress(MotionEvent e);
	

}
