/*
 * Tip view for the position marker: setItem inflates the given layout into the parent, binds the
 * title, snippet and content views by id, and shows the snippet only when the item has one. A
 * click on the content area passes the current item to the overlay's event listener.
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

public class GpsTipLayout extends TipLayout {

	public GpsTipLayout(MapView mapview) {
		super(mapview);
	}

	@Override
	public void onClick(View v) {

		// Only clicks on the content view count, and only when an item, an overlay and a listener
		// are all set.
		if (v.equals(mContent)) {

			if (mItem != null && mOverlay != null) {
				if (mOverlay.mOverlayEventListener != null) {
					mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView,
							mItem);
				}
			}
		}
	}

	@Override
	public void setItem(TipItemizedOverlay layer, TipItemizedOverlayItem item,
			int LayoutID, FrameLayout parent) {
		mItem = item;
		mOverlay = layer;

		LayoutInflater inflater = (LayoutInflater) mMapView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a parent attaches the layout to it and returns the parent, so the lookups
		// below search the whole parent.
		View v = inflater.inflate(LayoutID, parent);

		mTitle = (TextView) v.findViewById(R.id.mypos_tip_item_title);
		mSnippet = (TextView) v.findViewById(R.id.mypos_tip_item_snipper);
		mSnippet.setVisibility(View.GONE);
		mContent = (LinearLayout) v.findViewById(R.id.mypos_tip_content);
		mContent.setOnClickListener(this);

		if (mItem.getTipContent() != null) {
			mTitle.setText(mItem.getTipContent());
		}
		if (mItem.getSnipper() != null) {
			mSnippet.setText(mItem.getSnipper());
			mSnippet.setVisibility(View.VISIBLE);
		} else {
			mSnippet.setVisibility(View.GONE);
		}

	}

}
