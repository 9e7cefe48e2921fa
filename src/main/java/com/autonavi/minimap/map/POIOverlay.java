/*
 * Keeps a map layer of POI markers, built from search results or from ready-made items. Each add
 * appends the item to the list, calls populate, and registers the point with the map view under
 * the item's hashCode and the layer handle inst. In GL map mode the constructor sets inst through
 * add2Native. Tapping a marker shows or toggles its tip, and getBound returns the box around all
 * item points.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.mapinterface.MapView;

public class POIOverlay extends TipItemizedOverlay {

	/**
	 * Empty focus listener that the constructor installs, so focus changes trigger nothing extra
	 * here.
	 */
	ItemizedOverlay.OnFocusChangeListener mPoiFocusChangeListener 
		= new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay itemizedoverlay, OverlayItem overlayitem) {
		}
	};
	
	public POIOverlay(Context context, MapView mapView,  Drawable marker, int mTipBkColor) {
		super(context, mapView, marker, mTipBkColor);
		setOnFocusChangeListener(mPoiFocusChangeListener);
		if ( MapContainer.mMode == MapContainer.MODE_GLMAP ) {
			add2Native(mapView);
		}
	}
	
	/**
	 * The overlay's own hashCode becomes its code, so the native layer and this object share one
	 * identifier. AddOverlay returns the handle kept in inst, which every addPoi call passes to
	 * the map view.
	 */
	public void add2Native(MapView mapView) {
		int code = hashCode();
		setCode(code);
		inst = mapView.AddOverlay(2, 0, code);
	}
	
	/**
	 * Indexes outside 0..getSize()-1 and null items are ignored, so an invalid index leaves the
	 * focus as it was.
	 */
	public void setFocusPOI(int iIndex){
	    if(iIndex >= 0 && iIndex <=(getSize()-1)){
	    	OverlayItem oItem = getItem(iIndex);
	    	if(oItem!=null){
	        setFocus(oItem);}
	    }
	}
 	 
 	/**
 	 * Tapping the same index again flips drawTip, so the tip alternates between hidden and shown;
 	 * a different index always shows it. For example, taps on 3, 3, 5 give drawTip true, false,
 	 * true when 3 was not already the last index. An out-of-range index returns false and changes
 	 * nothing.
 	 */
 	@Override
	public boolean onTap(int index) {
		boolean handled = false;
    	if (index >= 0 && index < mOverlays.size()) {
    		if ( index == mLastFocusedIndex ) {
    			drawTip = !drawTip;
    		} else
	    		drawTip = true;
    		mLastFocusedIndex = index;
	    	super.onTap(index);
	    	handled = true;
    	}
		return handled;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	/**
	 * Returns null when the overlay is empty. Otherwise the first item replaces the ±999999999
	 * start values, and the result is min x/y to max x/y. For example, points (10,50) and (30,20)
	 * give Rect(10,20,30,50); a single point gives an empty rect.
	 */
	public Rect getBound() {
		if (size() == 0) {
			return null;
		}
		int min_x = 999999999;
		int min_y = 999999999;
		int max_x = -999999999;
		int max_y = -999999999;
		for (int i = 0; i < mOverlays.size(); i++) {
			OverlayItem oItem = mOverlays.get(i);
			min_x = Math.min(min_x, oItem.mPoint.x);
			min_y = Math.min(min_y, oItem.mPoint.y);
			max_x = Math.max(max_x, oItem.mPoint.x);
			max_y = Math.max(max_y, oItem.mPoint.y);
		}

		Rect rect = new Rect();
		rect.set(min_x, min_y, max_x, max_y);
		return rect;
	}

	@Override
	public OverlayItem nextFocus(boolean forward) {
		OverlayItem oItem = super.nextFocus(forward); // 按相应顺序设置focus；
		// A tip is built only when super found an item, with mNeedAdjustTip cleared first.
		if (oItem != null) {
			mNeedAdjustTip = false;			
			createTip(oItem);
		}
		return oItem;
	}

	@Override
	public void setTipDetailsMode(boolean bDetails) {
		super.setTipDetailsMode(bDetails);
		mHasAnim = bDetails;
		// Detail mode turns animation on and uses the full tip layout; otherwise the text-only
		// layout is used.
		if (bDetails) {
			mLayoutID = R.layout.overlay_tip;
		} else {
			mLayoutID = R.layout.text_tip;
		}
	}

	// 添加POI点
	public void addPoi(OverlayItem oItem) {
		mOverlays.add(oItem);
	    populate();
	    int mark = oItem.markerID;
	    // A markerID of -1 means the item has no marker of its own, so the overlay's
	    // defaultMarkerID is sent to the map view.
	    if (mark == -1) {
	    	mark = defaultMarkerID;
	    }
	    mMapView.AddPointOverlayItem(inst, oItem.hashCode(), oItem.mPoint.x, oItem.mPoint.y, mark, true);
	}
	
	// 添加搜索得到的POI点的代码
	public POIOverlayItem addPoi(POI poi, int extraIconID) {
		POIOverlayItem oItem = null;
		// The indoor-map flag is true only when the first cpdatas entry's source equals
		// POI.DIAN_DAO.
		if(poi.cpdatas != null && poi.cpdatas.length > 0 && POI.DIAN_DAO.equals(poi.cpdatas[0].getSource())) {
			oItem = new POIOverlayItem(poi.mId, poi.mPoint, poi.custom_name, poi.mSinppet, poi.custom_addr, poi.custom_phone, poi.mIconId,true);
		} else {
			oItem = new POIOverlayItem(poi.mId, poi.mPoint, poi.custom_name, poi.mSinppet, poi.custom_addr, poi.custom_phone, poi.mIconId,false);
		}
		// Marker choice: a nonzero mIconId is used as is. Otherwise a nonzero mExtraIconId gives
		// mExtraIconId + 20. Otherwise extraIconID + 1 is used, plus 20 in the DIAN_DAO case. For
		// example, extraIconID 2 gives marker 3, or 23 for DIAN_DAO.
		if (poi.mIconId == 0) {
			if(poi.mExtraIconId == 0){
				if(poi.cpdatas != null && poi.cpdatas.length > 0 && POI.DIAN_DAO.equals(poi.cpdatas[0].getSource())) {
					oItem.setMarker(OverlayMarker.getIconDrawable(mContext, 20 + extraIconID + 1, true), extraIconID + 20+1);
				} else {
					oItem.setMarker(OverlayMarker.getIconDrawable(mContext, extraIconID + 1, false), extraIconID+1);
				}
			}
			else {
				oItem.setMarker(OverlayMarker.getIconDrawable(mContext, poi.mExtraIconId + 20, false), poi.mExtraIconId + 20);
			}
		} else
			oItem.setMarker(OverlayMarker.getIconDrawable(mContext, poi.mIconId, false), poi.mIconId);
        oItem.setCityCode(poi.mCityCode);
        oItem.setCityName(poi.mCityName);
        oItem.setResponseOnTipTap(poi.mResponseTap);
		addPoi(oItem);
		return (POIOverlayItem)oItem;
	}

	public POIOverlayItem addPoi(POI poi, int extraIconID, int index) {
		POIOverlayItem oItem = addPoi(poi, extraIconID);
		if(oItem != null) {
			// The page index gets the same extraIconID that chose the marker number.
			oItem.setPageIndex(extraIconID);
			oItem.setIndex(index);
		}
		return oItem;
	}
}
