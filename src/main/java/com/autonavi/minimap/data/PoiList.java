/*
 * Holds the POIs for a map overlay and which one is focused. clear() empties the list and resets
 * the focus to the first entry, and addDataToOverLay pushes both to a POIOverlay.
 */
package com.autonavi.minimap.data;

import com.autonavi.minimap.map.POIOverlay;

import java.io.Serializable;
import java.util.ArrayList;

//点列表(外部点数据存储，显示物提供点接口)
public class PoiList implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<POI> pois = new ArrayList<POI>();
	/**
	 * Index into pois; nothing here checks it against the list size.
	 */
	public int mFocusPoiIndex = 0;

	public void clear() {
		pois.clear();
		mFocusPoiIndex = 0;
	}

	public void addPoi(POI poi) {
		pois.add(poi);
	}

	/**
	 * Adds every point, numbered in list order, and focuses mFocusPoiIndex (ignored when out of
	 * range).
	 */
	public void addDataToOverLay(POIOverlay poiOverlay) {
		for (int i = 0; i < pois.size(); i++) {
			poiOverlay.addPoi(pois.get(i), i);
		}
		poiOverlay.setFocusPOI(mFocusPoiIndex);
	}
}
