/*
 * Shows friends' location bubbles on the map. Each item passed to addItem is stored, registered
 * with the map's native point overlay, and given its own LocationOverlayView placed at the item's
 * geographic point. In GL mode the constructor first registers that native point overlay, and
 * addItem then uses its handle inst. The list of bubble views is shared with MapContainer, whose
 * layout and redraw code read it. clear removes the bubbles from the container, and viewFriend
 * raises the bubble whose phone number matches.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供覆盖物用来展示定位的气泡浮层
 */
public class LocationOverlay extends TipItemizedOverlay  {
	// 气泡浮层
	public ArrayList<FrameLayout> mTipOverlayViewList = null;
	public LocationOverlay(Context ctx, MapView mapView, Drawable marker) {
		super(ctx, mapView, marker, -1);
		if(MapContainer.mMode == MapContainer.MODE_GLMAP){
			add2Native(mapView);
		}
		mLayoutID = R.layout.overlay_position_tip;
	}

	/*
	 * 在底层创建一个点类型的Overlay，并保存AddOverlay返回的inst
	 */
	public void add2Native(MapView mMapView) {
		// The object's hash code becomes this overlay's code and is passed to AddOverlay. The
		// returned handle is kept in inst for later AddPointOverlayItem calls.
		int code = hashCode();
		this.setCode(code);
		inst = mMapView.AddOverlay(Overlay.AG_POINT_OVERLAY, 0, code);
	}
	
	/**
	 * 在Overlay中添加一个OverlayItem
	 *
	 * @param overlay
	 *            要添加的Item
	 */
	public void addItem(OverlayItem overlay) {
		// If add2Native never ran (any mode other than GL), inst still holds its default 0 when it
		// is passed below. The item's own hash code identifies it to the native overlay.
		mOverlays.add(overlay);
		populate();
		mMapView.AddPointOverlayItem(inst,overlay.hashCode(),overlay.mPoint.x, overlay.mPoint.y,-1, true);
		// add a overlay tip
		createTip(overlay);
	}
	@Override
	public boolean onTap(int index) {
		// Taps on items are reported as handled, and nothing else is done.
		return true;
	}

	@Override
	public void createTip(OverlayItem overLayItem) {
		// The list is created lazily on the first tip.
		if(mTipOverlayViewList == null){
			mTipOverlayViewList = new ArrayList<FrameLayout>();
		}
		// A bubble view is added to the list even when overLayItem is null, but it is placed on
		// the map only for a non-null item.
		LocationOverlayView tipOverlayView = new LocationOverlayView(mMapView, mMapView.getContext(), this);
		mTipOverlayViewList.add(tipOverlayView);
		if(overLayItem !=null){
			GeoPoint gemPoint = overLayItem.getPoint();
			// BOTTOM_CENTER together with MODE_MAP makes MapContainer.onLayout put the bubble's
			// bottom middle at the item's screen position.
			MapContainer.LayoutParams layoutParams = new MapContainer.LayoutParams(
	    			MapContainer.LayoutParams.WRAP_CONTENT,
	    			MapContainer.LayoutParams.WRAP_CONTENT, gemPoint, MapContainer.LayoutParams.BOTTOM_CENTER);  
			layoutParams.mode = MapContainer.LayoutParams.MODE_MAP;
			tipOverlayView.setVisibility(View.VISIBLE);
			// The cast requires a TipItemizedOverlayItem. LocationOverlayView.setItem then casts
			// further to LocationOverlayItem.
			tipOverlayView.setItem(this, (TipItemizedOverlayItem) overLayItem);
			mMapView.addView(tipOverlayView, layoutParams); // use a absolute layout to position
			((MapContainer) mMapView.getContainer()).mTipOverlayViewList = this.mTipOverlayViewList;
		}
	}
	
	public List<OverlayItem> getOverlayItems() {
		return mOverlays;
	}
	
	@Override
	public void clear() {
		super.clear();
		// Views are removed from the container before the list is emptied. The list object itself
		// is kept, so the container's reference to it stays the same list.
		if(mTipOverlayViewList != null){
			for(FrameLayout view:mTipOverlayViewList){
				mMapView.getContainer().removeView(view);
			}
			mTipOverlayViewList.clear();
		}
	}
    
	public void viewFriend(String phoneNum) {
		if(mTipOverlayViewList != null){
			for(FrameLayout view:mTipOverlayViewList){
				// Bubbles are checked in insertion order and the loop stops at the first match.
				// With duplicate numbers, only the earliest-added bubble is raised.
				if(((LocationOverlayView)view).mPhoneNum.equals(phoneNum)) {
					view.bringToFront();
					break;
				}
			}
		}
	}
	
}
