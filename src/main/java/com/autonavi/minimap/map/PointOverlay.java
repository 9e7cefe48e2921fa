/*
 * Holds a layer of points loaded per map tile. Each item is tagged with a tile id, and mTileSet
 * records the loaded ids so contains can answer quickly. All items share the web icon stored by
 * setWebIconDrawable, whose id and URL addItem reads. The removal methods drop matching items from
 * the list, the native layer and the tile set, and hide their tips. They call populate once, only
 * if something was removed. The overlay starts hidden.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PointOverlay extends TipItemizedOverlay {
	
	public int mMaxZoom;
	public int mMinZoom;
	public int mBestX;
	public int mBestY;
	public int mBestZoom;
	public String mLayerName;
	public String mPolyUrl;
	public String mBannerUrl;
	public String mSingleUrl;
	private String mIconUrl;
	private int mIconId;
	/**
	 * Each added item's tile id is kept once; contains answers from this set, and clear empties
	 * it.
	 */
	private Set<String> mTileSet = new HashSet<String>();
		
	public PointOverlay(Context context, MapView mapView,  Drawable marker, int mTipBkColor) {
		super(context, mapView, marker, mTipBkColor);
		mLayoutID = R.layout.overlay_layer_tip;
		setVisible(false);
		if ( MapContainer.mMode == MapContainer.MODE_GLMAP ) {
			add2Native(mapView);
		}
	}
	
	public void add2Native(MapView mapView) {
		int code = hashCode();
		setCode(code);
		inst = mapView.AddOverlay(2, 0, code);
	}
	
	public void setWebIconDrawable(int iconId, String iconUrl) {
		mIconId = iconId;
		mIconUrl = iconUrl;
		OverlayMarker.getWebIconDrawable(mContext, iconId, iconUrl);
	}
	
	/**
	 * The item must be a PointOverlayItem, since its tile id is recorded after the cast.
	 */
	public void addItem(OverlayItem item) {
		item.mMarker = OverlayMarker.getWebIconDrawable(mContext, mIconId, mIconUrl);
		mOverlays.add(item);
		PointOverlayItem poItem = (PointOverlayItem)item;
		int mark = item.markerID;
	    if (mark == -1) {
	    	mark = defaultMarkerID;
	    }
	    mMapView.AddPointOverlayItem(inst, item.hashCode(), item.mPoint.x, item.mPoint.y, mark, true);
		mTileSet.add(poItem.mTileId);
		populate();
	}

	@Override
	public boolean onTap(int index) {
		// Items whose topic has mIsPoly 0 and an empty poi id, content and title are consumed
		// without showing anything. This method returns true for every index, in range or not.
		if ( index >= 0 && index <= (mOverlays.size() - 1) ) {
			PointOverlayItem poItem = (PointOverlayItem)mOverlays.get(index);
			if(!((((poItem.mTopic.mIsPoly != 0) || !poItem.mTopic.mPoiId.equals("")) || !poItem.mTopic.mContent.equals("")) || !poItem.mTopic.mTitle.equals("")))
				return true;
			super.onTap(index);
		}
		return true;
	}
	
	@Override
	public void clear() {
		super.clear();
		mTileSet.clear();
	}
	
	/**
	 * Removes items whose tile id is longer than level + 1. For example, level 3 removes "01230"
	 * (length 5) and keeps "0123" (length 4). Iterator.remove keeps the loop valid while items are
	 * removed.
	 */
	public void removeSpecificItems(int level) {
		boolean bRemoved = false;
		Iterator<OverlayItem> item = mOverlays.iterator();
		while (item.hasNext()) {
			PointOverlayItem poi = (PointOverlayItem)item.next();
			if ( poi.mTileId.length() > (level + 1) ) {
				item.remove();
				mMapView.removeOverlayItem(inst, poi.hashCode());
				mTileSet.remove(poi.mTileId);
				hideTip(poi.hashCode());
				bRemoved = true;
			}
		}
		if ( bRemoved ) {
			populate();
		}
	}
	
	public void removeSpecificItem(String tileId) {
		boolean bRemoved = false;
		Iterator<OverlayItem> item = mOverlays.iterator();
		while (item.hasNext()) {
			PointOverlayItem poi = (PointOverlayItem)item.next();
			// Matching is by substring in both directions. For example, tileId "012" removes items
			// with "0123" and with "01".
			if (poi.mTileId.contains(tileId) || tileId.contains(poi.mTileId)) {
				item.remove();
				mMapView.removeOverlayItem(inst, poi.hashCode());
				mTileSet.remove(poi.mTileId);
				hideTip(poi.hashCode());
				bRemoved = true;
			}
		}
		if ( bRemoved ) {
			populate();
		}
	}
	
	/**
	 * Uses the same two-way substring match for each id. The list is scanned once per id, and
	 * populate runs once at the end.
	 */
	public void removeSpecificItems(ArrayList<String> tileIds) {
		boolean bRemoved = false;
		for (String tileId : tileIds) {
			Iterator<OverlayItem> item = mOverlays.iterator();
			while (item.hasNext()) {
				PointOverlayItem poi = (PointOverlayItem)item.next();
				if (poi.mTileId.contains(tileId) || tileId.contains(poi.mTileId)) {
					item.remove();
					mMapView.removeOverlayItem(inst, poi.hashCode());
					mTileSet.remove(poi.mTileId);
					hideTip(poi.hashCode());
					bRemoved = true;
				}
			}
		}
		if ( bRemoved ) {
			populate();
		}
	}
	
	public boolean contains(String tileId) {
		return mTileSet.contains(tileId);
	}
}
