/*
 * Keeps a map overlay of friend locations in step with the cached FriendsList, running as a
 * Handler so other code can post WHAT_SHOW_TOPIC to trigger a redraw. addAllItems rebuilds the
 * overlay from the cache, loading the cache from disk on first use. updateLayer redraws from a
 * given friend map and merges that map into the cache. removeOverlayItem drops items by mobile
 * number. Both rebuilds clear the overlay first and only refill it while
 * MapActivity.bLocationLayer is set.
 */
package com.autonavi.minimap.group;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.group.cache.Friend;
import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.map.LocationOverlay;
import com.autonavi.minimap.map.LocationOverlayItem;
import com.autonavi.minimap.map.OverlayItem;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class GroupManager extends Handler {

	public FriendsList mFriendsList;
	private MapView mMapView;
	public static final int WHAT_SHOW_TOPIC = 1000; 
	private LocationOverlay mOverlay;
	private PersonInfo mPersonInfo;
	public GroupManager(MapView mapView, LocationOverlay overlay){
		mMapView = mapView;
		mOverlay = overlay;
		mPersonInfo = new PersonInfo(mapView.getContext());
	}
	@Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	// Only WHAT_SHOW_TOPIC is handled; other message codes fall through with no effect.
    	switch (msg.what) {
    	case WHAT_SHOW_TOPIC:
    		addAllItems();
    		mMapView.postInvalidate();
    		break;
    	}
    }
	
	public void registerReceiver(IntentFilter intentFilter)
	{
		// Only adds the action to the filter; the caller must still register a receiver with it.
		intentFilter.addAction("com.autonavi.minimap.sns.snsinterface.PARSE_LOCATION_COMPLETED");
	}
	
	public void addAllItems()
	{
    	// Clearing happens before the layer check, so with the layer switched off the overlay ends
    	// up empty.
    	mOverlay.clear();
    	if(MapActivity.bLocationLayer)
    	{
			// The cache is loaded once, and only when a user id exists; if no cache file is found,
			// parse returns null and the load is retried on the next call.
			if(mFriendsList==null && !mPersonInfo.getUid().equals(""))
			{
				mFriendsList = FriendsList.parse(mMapView.getContext(), mPersonInfo.getUid());;
			}
			if(null != mFriendsList) {
				Log.i("smile", "cache mFriendList ! = null");
				Friend f;
				for (Iterator<Friend> it = mFriendsList.mFriendsMap.values().iterator(); it.hasNext();) {
					f = it.next();
					// A Friend's default point is GeoPoint(-1, -1), not null, so only an
					// explicitly null point is skipped here, together with entries whose mIsValid
					// is not 1.
					if (f.mIsValid == 1 && f.mPoint != null) {
						LocationOverlayItem item = new LocationOverlayItem(mMapView.getContext(), f, f.mPoint);
						mOverlay.addItem(item);
					}
				}
			}
    	}
	}
	
	public void updateLayer(HashMap<String, Friend> friends){
    	mOverlay.clear();
    	if(MapActivity.bLocationLayer)
    	{
    		Friend tempFriend;
    		Iterator iter = friends.keySet().iterator();
    		while(iter.hasNext())
    		{
    			String mobile = (String) iter.next();
    			tempFriend = friends.get(mobile);
    			if(mFriendsList!=null)
    			{
    				// The incoming entry replaces the cached one but keeps the cached name; when
    				// there is no cache yet, the friend is drawn but not stored.
    				Friend f = mFriendsList.mFriendsMap.get(mobile);
    				if(f!=null)
    					tempFriend.mName = f.mName;
    				mFriendsList.mFriendsMap.put(mobile, tempFriend);
    			}
    			LocationOverlayItem item = new LocationOverlayItem(mMapView.getContext(), tempFriend, tempFriend.mPoint);
    			mOverlay.addItem(item);
    		}
    		mMapView.postInvalidate();
    	}
	}
	
	public void removeOverlayItem(String mobile)
	{
		Iterator<OverlayItem> it = mOverlay.getOverlayItems().iterator();
		 while (it.hasNext()) {
			 // The cast requires every overlay item to be a LocationOverlayItem, and every item
			 // with a matching mobile is removed, not just the first.
			 LocationOverlayItem item = (LocationOverlayItem) it.next();
			 if (item.mFriend.mMobile.equals(mobile))
			 it.remove();
		 }
		mMapView.postInvalidate();
	}

}
