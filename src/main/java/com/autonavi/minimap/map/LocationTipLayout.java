/*
 * Fills a friend bubble. setItem inflates the tip layout into the given frame, shows the friend's
 * name (or the nickname when the name is empty) and loads an avatar. It also registers this object
 * as the click listener of the content area, so a click raises the parent bubble view above its
 * sibling bubbles.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.widget.WebImageView;

/**
 * 位置列表气泡浮层布局内容
 *
 */
public class LocationTipLayout extends TipLayout {

	private WebImageView mWebImageView = null;
	private LocationOverlayItem mItem;
	private ViewGroup mView;
	private View mParent;
	
	public LocationTipLayout(MapView mapView, View parent) {
		super(mapView);
		mParent = parent;
	}
	
	@Override
	public void onClick(View v) {
		// A click raises the bubble only when it hits the content view and an item has already
		// been set.
		if (v.equals(mView) && mItem != null) {
			mParent.bringToFront();
		} 
	}

	@Override
	public void setItem(TipItemizedOverlay tipOverlay,
			TipItemizedOverlayItem item, int resID, FrameLayout frameLayout) {
		mItem = (LocationOverlayItem)item;
		LayoutInflater inflater = (LayoutInflater) mMapView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a root attaches the layout to frameLayout and returns that root, so the
		// lookups below search inside it.
		View view = inflater.inflate(resID, frameLayout);
		mView = (ViewGroup)view.findViewById(R.id.loc_content);
		mTitle = (TextView)view.findViewById(R.id.loc_title);
		mWebImageView = (WebImageView)view.findViewById(R.id.loc_pictrue);
		Log.i("smile", "locationTip name = " + mItem.mFriend.mName + " ,nick = " + mItem.mFriend.mNickName);
		// An empty name falls back to the nickname. mName itself must be non-null for this check.
		if(!mItem.mFriend.mName.equals(""))
			mTitle.setText(mItem.mFriend.mName);
		else
			mTitle.setText(mItem.mFriend.mNickName);
		
		mView.setOnClickListener(this);
		
        // When the avatar path is empty, the URL is built from the friend's uid with size "m"
        // through ConfigerHelper. R.drawable.img is passed in both cases.
        String avatar_url = mItem.mFriend.mAvatarPath;

        // 设置图片
        if(!avatar_url.equals("")){
    		mWebImageView.setWebImageURL(avatar_url, R.drawable.img, 0f);
        }else{
        	mWebImageView.setWebImageURL(ConfigerHelper.getInstance(mMapView.getContext()).getAvatarUrl(mItem.mFriend.mUid, "m"), R.drawable.img, 0f);
        }
			
	}
	
}
