/*
 * Adapts a String array of history entries to a list, inflating one listitem_city_his row per
 * entry and putting the entry's text in it. The filter ignores its query and republishes the whole
 * current array, so running it only refreshes or invalidates observers.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.autonavi.amap.R;

	public class HistoryAdapter extends BaseAdapter implements Filterable {
		
		Context mContext;
		String[] mHist;
		
		public HistoryAdapter(Context c, String[] hist) {
			mContext = c;
			mHist = hist;
		}
		
		public int getCount() {
			return mHist==null?0:mHist.length;
		}
		public Object getItem(int i) {
			// An out-of-range index returns null instead of throwing.
			if (i>=0 && i<mHist.length)
				return mHist[i];
			else return null;
		}
		public long getItemId(int i) {
			return i;
		}
		public View getView(int i, View view, ViewGroup viewgroup) {
			LayoutInflater layoutinflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the recycled view passed in is not reused.
			View view2 = layoutinflater.inflate(R.layout.listitem_city_his, null);
			TextView tv = (TextView)view2.findViewById(R.id.text);
			tv.setText(mHist[i]);
			return view2;
		}
		
		HisCityFilter filter ;
		@Override
		public Filter getFilter() {
			// Created lazily on first request and reused afterwards.
			if (filter == null)
				filter = new HisCityFilter();
			return filter;
		}
		
		class HisCityFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence paramCharSequence) {
				
				FilterResults results =new FilterResults ();
				results.values =mHist;
				results.count =mHist.length;
				
				return results;
			}

			@Override
			protected void publishResults(CharSequence paramCharSequence,
					FilterResults paramFilterResults) {
				
				mHist = (String[])paramFilterResults.values;
				
				// An empty result invalidates the list instead of just refreshing it.
				if (paramFilterResults.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}
		}
	}
