/*
 * Supplies a list view with one text row per city suggestion, showing the name followed by the
 * result count in parentheses.
 */
package com.autonavi.minimap.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.CitySuggestion;

public class CityAdapter extends BaseAdapter {
	CitySuggestion[] citySuggest;
	Activity mActivity;

	public CityAdapter(Activity activity, CitySuggestion[] citys) {
		this.citySuggest = citys;
		this.mActivity = activity;
	}

	public int getCount() {
		// The array must be non-null; an empty array yields an empty list.
		return citySuggest.length;
	}

	public Object getItem(int position) {
		return citySuggest[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; recycled rows keep their layout and get fresh text below.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.inputdata, null);
		}
		TextView dataitem = (TextView) convertView.findViewById(R.id.wap_data);
		// A suggestion named "X" with 12 results shows as "X(12)".
		dataitem.setText(citySuggest[position].name + "("
				+ citySuggest[position].resultnum + ")");
		return convertView;
	}
}
