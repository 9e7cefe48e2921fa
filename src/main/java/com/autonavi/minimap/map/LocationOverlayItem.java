/*
 * Map overlay item that carries the Friend whose position it marks. The Context argument is not
 * stored.
 */
package com.autonavi.minimap.map;

import android.content.Context;

import com.autonavi.minimap.group.cache.Friend;

/**
 * 封装了位置列表覆盖物对象的数据结构
 */
public class LocationOverlayItem extends TipItemizedOverlayItem {
	
	public Friend mFriend = null;
	
	public LocationOverlayItem(Context context, Friend friend, GeoPoint gpoint) {
		super(gpoint);
		mFriend = friend;
	}
}
