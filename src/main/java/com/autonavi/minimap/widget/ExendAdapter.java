/*
 * Supplies a list view with one row per POI, showing its name and address in two text views.
 */
package com.autonavi.minimap.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;

public class ExendAdapter extends BaseAdapter {
	POI[] mPOIs;
	Activity mActivity;

	public ExendAdapter(Activity activity, POI[] pois) {
		this.mPOIs = pois;
		this.mActivity = activity;
	}

	public int getCount() {
		// The POI array must be non-null; the row id is simply the position.
		return mPOIs.length;
	}

	public Object getItem(int position) {
		return mPOIs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both branches fill the name and address, so a recycled row always shows the current POI
		// rather than a stale one.
		if (convertView == null) {

			// New rows are inflated without a parent and reused as convertView afterwards.
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.poi_item_layout, null);
			TextView tv1 = (TextView) convertView.findViewById(R.id.poiName);
			tv1.setText(mPOIs[position].getmName());
			TextView tv2 = (TextView) convertView.findViewById(R.id.poiAddr);
			tv2.setText(mPOIs[position].getmAddr());

		} else {

			TextView tv1 = (TextView) convertView.findViewById(R.id.poiName);
			tv1.setText(mPOIs[position].getmName());
			TextView tv2 = (TextView) convertView.findViewById(R.id.poiAddr);
			tv2.setText(mPOIs[position].getmAddr());

		}

		return convertView;
	}
}
