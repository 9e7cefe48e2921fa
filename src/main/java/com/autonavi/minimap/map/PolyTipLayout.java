/*
 * Tip view for a traffic overlay item. setItem inflates the given layout into the frame, fills the
 * title and picture, and makes this object the click listener of the content view. A click on that
 * view reports the item to the overlay's event listener. The listener has the fields it needs only
 * after setItem.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.WebImageView;

import java.util.ArrayList;

public class PolyTipLayout extends TipLayout {
	private TrafficOverlayItem mItem;
	private View mView;
	private WebImageView mWebImageView; 
	/**
	 * @param mapView 显示地图的视图;
	 */
	public PolyTipLayout(MapView mapView) {
		super(mapView);
	}
	
	@Override
	public void onClick(View v){
		// Any null among the view, item, overlay or listener makes a click do nothing, including a
		// click before setItem.
		if(v.equals(mView) && mItem != null && mOverlay != null && mOverlay.mOverlayEventListener != null){
			mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, mItem);
		}

	}

	@Override
	public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item, int layoutID, FrameLayout frameLayout){
		// The cast requires a TrafficOverlayItem; any other item type throws ClassCastException.
		TrafficOverlayItem oItem = (TrafficOverlayItem) item;
		mItem = oItem;
		mOverlay = overlay;
		Context context = mMapView.getContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a root attaches the views to frameLayout and returns that root, so the
		// lookups below search the frame's whole tree.
		View frame = inflater.inflate(layoutID, frameLayout);
		mView = frame.findViewById(R.id.poly_content);
		mTitle = (TextView) frame.findViewById(R.id.poly_title);
		mWebImageView = (WebImageView) frame.findViewById(R.id.poly_pictrue);
		if(mItem.mTopic.getTitle() != null)
		{   
			mTitle.setText(mItem.mTopic.getTitle());
		}

		mView.setOnClickListener(this);

		String picUrl = mItem.mTopic.getPicUrl();
		// A non-empty picture URL wins. Otherwise the avatar URL of the first non-empty uid is
		// used, at size "s". With neither, no image URL is set.
		if(picUrl != null && !picUrl.equals("")){
			mWebImageView.setWebImageURL(picUrl, R.drawable.img, 0.0f);
		}else
		{
			ArrayList<String> uids = mItem.mTopic.getUids(); 
			if(uids != null && uids.size()>0 && !uids.get(0).equals("")){
				ConfigerHelper helper = ConfigerHelper.getInstance(mMapView.getContext());
				String url = helper.getAvatarUrl(uids.get(0),"s");
				mWebImageView.setWebImageURL(url, R.drawable.img, 0.0f);
			}
		}

	}
}
