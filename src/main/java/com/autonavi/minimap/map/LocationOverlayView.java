/*
 * Bubble view for one friend. setItem rebuilds its content on every call through a reused
 * LocationTipLayout. It also records the friend's mobile number, which LocationOverlay.viewFriend
 * uses to find this bubble.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 提供展示定位气泡浮层视图
 *
 */
public class LocationOverlayView extends TipOverlayView {
	
	public String mPhoneNum;

	public LocationOverlayView(MapView mapView, Context context,
			TipItemizedOverlay itemizedOverlay) {
		super(mapView, context, itemizedOverlay);
	}
	@Override
	public void setItem(TipItemizedOverlay tipItemizedOverlay,
			TipItemizedOverlayItem item) {
		//先清除之前添加的内容
		removeAllViews();
		layout = new FrameLayout(mContext);
		if (mTipLayout == null) {
			// The tip layout is created on the first call and reused after that.
			mTipLayout = new LocationTipLayout(mMapView, this);
		}
		mTipLayout.setItem(null, item, R.layout.overlay_position_tip, layout);
		Point p = new Point();
		mMapView.toPixels(item.getPoint(), p);
		FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		parames.gravity = 0;
		addView(layout, parames);
		// The item must be a LocationOverlayItem with a non-null mFriend.
		mPhoneNum = ((LocationOverlayItem)item).mFriend.mMobile;

	}
	
}
