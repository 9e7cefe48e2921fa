/*
 * Fills a grid of report types from two parallel arrays: the text at a position comes from
 * contents and its icon from images, and each cell is inflated from v3_traffic_adapter.
 */
package com.autonavi.minimap.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.R;

/**
 * 路况上报类型的表格: 每项一个图标加文字
 */
public class TrafficGrideAdapter extends BaseAdapter {
	private String[] mContents;
	private int[] mImages;
	private Context mContext;

	public TrafficGrideAdapter(String[] contents, int[] images, Context context) {
		mContents = contents;
		mImages = images;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The count follows contents, so images must have at least as many entries or getView
		// throws for the extra positions.
		return mContents.length;
	}

	@Override
	public Object getItem(int position) {
		return mContents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and only its icon and text are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.v3_traffic_adapter, null);
		}
		((ImageView) convertView.findViewById(R.id.eventImage)).setImageResource(mImages[position]);
		((TextView) convertView.findViewById(R.id.eventTxt)).setText(mContents[position]);
		return convertView;
	}
}
