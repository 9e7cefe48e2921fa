/*
 * Lists, in the order they were added, items of one TipItemizedOverlay picked by index, each as a
 * text row showing its tip content; add appends and notifies the list, and nothing here removes
 * items.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.amap.R;

import java.util.ArrayList;

/**
 * The items of one overlay that lie on the same spot, listed by title in one tip.
 */
public class TipListAdapter extends BaseAdapter {
	private Context mContext;
	private TipItemizedOverlay mOverlay;
	private ArrayList<TipItemizedOverlayItem> mItems = new ArrayList<TipItemizedOverlayItem>();

	public TipListAdapter(Context context, TipItemizedOverlay overlay) {
		mContext = context;
		mOverlay = overlay;
	}

	/** ranks: the items' indexes in the overlay. */
	public void add(int[] ranks) {
		for (int i = 0; i < ranks.length; i++) {
			// Every index must hold a TipItemizedOverlayItem, or the cast throws
			// ClassCastException.
			mItems.add((TipItemizedOverlayItem) mOverlay.getItem(ranks[i]));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// A new row is inflated only when no recycled one is given; the layout's root must be
			// a TextView for the cast.
			view = (TextView) View.inflate(mContext, R.layout.tip_list_item, null);
		}
		view.setText(mItems.get(position).getTipContent());
		return view;
	}
}
