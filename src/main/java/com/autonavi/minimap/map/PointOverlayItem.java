/*
 * Map item for one point of a tile-based layer, filled from a Topic that must be non-null. The
 * address doubles as the snippet, the phone and title go to the tip, and the anchor is fixed at 6.
 * PointOverlay reads the tile id when removing items.
 */
package com.autonavi.minimap.map;

import android.content.Context;

import com.autonavi.minimap.layer.cache.Topic;

public class PointOverlayItem extends TipItemizedOverlayItem {
	public int mLayerId;
	public String mTileId = "";
	public Topic mTopic;
	public String mAddress ="";
	public String mPoiID = "";
	public String mLayerName = "";

	public PointOverlayItem(Context c, Topic topic, GeoPoint point, String tileId, int layerId, String layerName) {
		super(point);
		mTopic = topic;
		mTileId = tileId;
		//字段赋值
		mAddress = mTopic.mAddress;
		mSnippet = mAddress;
		setPhone(mTopic.mTel);
		setTipContent(mTopic.mTitle);
		mPoiID = mTopic.mPoiId;
		mLayerId = layerId;
		mLayerName = layerName;
		
		setAnchor( 6 );
	}
}
