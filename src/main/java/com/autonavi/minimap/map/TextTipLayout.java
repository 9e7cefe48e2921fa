/*
 * Shows a single-title text bubble from a layout holding the mypos title and content views, and
 * passes taps on the content area to the overlay's item listener.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

public class TextTipLayout extends TipLayout {
	public TextTipLayout(MapView mapview){
		super(mapview);
	}

	@Override
	public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item, int layoutId, FrameLayout layout) {
		mItem = item;
		mOverlay = overlay;
		LayoutInflater inflater = (LayoutInflater) mMapView.getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutId, layout);
		mTitle = (TextView) v.findViewById(R.id.mypos_tip_item_title);
		mContent = (LinearLayout) v.findViewById(R.id.mypos_tip_content);
		mContent.setOnClickListener(this);
		// A null tip content leaves the layout's default title.
		if (mItem.getTipContent() != null) {
			mTitle.setText(mItem.getTipContent());
		}
	}


	@Override
	public void onClick(View v) {
		// Taps are forwarded only when the item, the overlay and the listener are all set.
		if (v.equals(mContent)) {
			if (mItem != null && mOverlay != null 
					&& mOverlay.mOverlayEventListener != null) {
				mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, mItem);
			}
		}
	}

}
