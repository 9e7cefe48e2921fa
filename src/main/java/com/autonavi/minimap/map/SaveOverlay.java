/*
 * Shows the user's saved points. loadRecord clears the overlay, reads the current user's records,
 * adds each item and focuses the one whose record id equals PoiSaveFileCookie.mFocusRecordID.
 * loadSaves wraps this with a shared focus id: -2 clears focus before the reload, and a reload
 * that leaves no focus resets the id to -1. Taps toggle tips, and getBound gives the bounding box
 * of the points.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;

/**
 * 用来管理收藏点的类
 */

public class SaveOverlay extends TipItemizedOverlay {

	ItemizedOverlay.OnFocusChangeListener mPoiFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay itemizedoverlay, OverlayItem overlayitem) {
		}
	};

	public SaveOverlay(Context context, MapView mapView,  Drawable marker) {
		super(context, mapView, marker, 1006);
		setOnFocusChangeListener(mPoiFocusChangeListener);
		if ( MapContainer.mMode == MapContainer.MODE_GLMAP ) {
			add2Native(mapView);
		}
	}
	
	public void add2Native(MapView mapView) {
		int code = hashCode();
		setCode(code);
		inst = mapView.AddOverlay(2, 0, code);
	}
	
	/**
	 * Starts at -1, so the first tap on any valid index shows the tip rather than toggling it.
	 */
	int nLastFocusIndex = -1;
 	 
 	/**
 	 * The same index twice flips drawTip; a new index sets it to true. Out-of-range indexes return
 	 * false.
 	 */
 	@Override
	public boolean onTap(int index) {
    	boolean handled = false;
    	if (index >= 0 && index < mOverlays.size()) {
    		if ( index == nLastFocusIndex ) {
    			drawTip = !drawTip;
    		} else
	    		drawTip = true;
    		nLastFocusIndex = index;
	    	super.onTap(index);
	    	handled = true;
    	}
		return handled;
	}
	// 添加POI点
	public void addPoi(OverlayItem oItem) {
		mOverlays.add(oItem);
	    populate();
	    int mark = oItem.markerID;
	    // A markerID of -1 falls back to the overlay's defaultMarkerID before the point goes to
	    // the native layer.
	    if (mark == -1) {
	    	mark = defaultMarkerID;
	    }
	    mMapView.AddPointOverlayItem(inst, oItem.hashCode(), oItem.mPoint.x, oItem.mPoint.y, mark, true);
	}
	
	public String cur_user_id = "";
	/**
	 * 读取本地的收藏点的记录信息
	 */
	public void loadRecord() {
		// Clearing first keeps a reload from adding duplicate items. A null cookie or zero records
		// leaves the overlay empty.
		removeAll();
		cur_user_id = DataBaseCookiHelper.getCurUserId(mContext);
		PoiSaveFileCookie poiCookie = DataBaseCookiHelper.getPoiDataBaseInstance(mContext, cur_user_id);
		if (poiCookie != null) {
			int dbLength = poiCookie.getRecordCount();
			if (dbLength > 0)
				for (int i = 0; i < dbLength; i++) {
					SaveOverlayItem oItem = poiCookie.getSaveOverlayItem(i);
					if(oItem != null)
					{
						addPoi(oItem);
						if (oItem.getRecordID() == PoiSaveFileCookie.mFocusRecordID) {
							setFocus(oItem);
						}
					}
				}
		}
	}

	/**
	 * 收藏点记录的获取和定焦
	 */
	public void loadSaves() {
		// 若focus项浏览被删，则取消focus项;
		if (PoiSaveFileCookie.mFocusRecordID == -2) {
			clearFocus();			
			PoiSaveFileCookie.mFocusRecordID = -1;	
		}

		loadRecord();

		// When the reload leaves no focused item, the shared focus id goes back to -1.
		SaveOverlayItem oItem = (SaveOverlayItem) getFocus();	
		// 若focus项删了，重置focus记录ID;
		if (oItem == null) {
			PoiSaveFileCookie.mFocusRecordID = -1;
		}
	}

	/**
	 * Returns null when empty; otherwise min x/y to max x/y of the points. For example, (5,8) and
	 * (2,9) give Rect(2,8,5,9).
	 */
	public Rect getBound() {
		if (size() == 0) {
			return null;
		}
		int min_x = 999999999;
		int min_y = 999999999;
		int max_x = -999999999;
		int max_y = -999999999;
		for (int i = 0; i < size(); i++) {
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
}
