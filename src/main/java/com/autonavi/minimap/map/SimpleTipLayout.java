/*
 * Builds the default tap bubble for a map item from a layout resource, filling in the title, the
 * snippet and an indoor-map icon, and optionally showing round and route buttons. Taps on the
 * content area and on the two buttons are passed back to the owning overlay's listeners together
 * with the map view and the item.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 在地图上直接添加一个TipLayout，默认的简易点击气泡
 */
public class SimpleTipLayout extends TipLayout {
	ImageButton mRound;
	ImageButton mRoute;
	
	public SimpleTipLayout(MapView mapview){
		super(mapview);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch acts only when the item, the overlay and the matching listener are all set;
		// otherwise the tap is ignored. The content area uses the general listener, and the two
		// buttons use the details listener.
		if (v.equals(mContent)) {
			if (mItem != null && mOverlay != null 
					&& mOverlay.mOverlayEventListener != null) {
				mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, mItem);
				
			} 
		} else if (v.equals(mRound)) {
			if (mItem != null && mOverlay != null 
					&& mOverlay.mOverlayDetailsEventListener != null) {
				mOverlay.mOverlayDetailsEventListener.onRoundTipClicked(mMapView, mItem);
							
			}
		} else if (v.equals(mRoute)) {
			if (mItem != null && mOverlay != null 
					&& mOverlay.mOverlayDetailsEventListener != null) {
				mOverlay.mOverlayDetailsEventListener.onRouteTipClicked(mMapView, mItem);
							
			}
		}

	}

	@Override
	public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item, int layoutId, FrameLayout layout) {
		mItem = item;
		mOverlay = overlay;

		
		LayoutInflater inflater = (LayoutInflater) mMapView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, the inflated views are attached to layout and the root is
		// returned, so the lookups below search the whole container.
		View v = inflater.inflate(layoutId, layout);
		
		ImageView img = (ImageView)v.findViewById(R.id.tip_item_icon);
		// The icon is hidden by default and shown only for POI items that report an indoor map.
		img.setVisibility(View.GONE);
		if (item instanceof POIOverlayItem) {
			POIOverlayItem poiOverlayItem = (POIOverlayItem)item;
			if (poiOverlayItem.isHaveIndoorMap()) {
				img.setImageResource(R.drawable.v3_tip_item_icon_indoormap);
				img.setVisibility(View.VISIBLE);
			}
		}
		
		mTitle = (TextView) v.findViewById(R.id.tip_item_title);
		mSnippet = (TextView) v.findViewById(R.id.tip_item_snippet);

		
		mContent = (LinearLayout) v.findViewById(R.id.tip_content);
		mContent.setOnClickListener(this);
		
		mRound = (ImageButton) v.findViewById(R.id.tip_round);
		mRound.setOnClickListener(this);
		
		mRoute = (ImageButton) v.findViewById(R.id.tip_route);
		mRoute.setOnClickListener(this);
		
		String content = item.getTipContent();
		String snippet = item.getSnippet();

		// A null content leaves the title text from the layout resource.
		if (content != null) {
			mTitle.setText(content);
		}
		if (snippet != null && !snippet.equals("")){
			mSnippet.setText(snippet);
		} else {
			mSnippet.setVisibility(View.GONE);
		}

		
		// The buttons appear only for details-enabled overlays with a real title; a null content
		// or the fixed loading text keeps them hidden. Only this case marks the item to respond to
		// tip taps.
		if (overlay.bDetailsTip == true && content != null && !content.equals("正在获取地址...")) {
			mItem.setResponseOnTipTap(true);
			mRoute.setVisibility(View.VISIBLE);
			mRound.setVisibility(View.VISIBLE);
		} else {
			mRound.setVisibility(View.GONE);
			mRoute.setVisibility(View.GONE);
		}
	}

}
