/*
 * Backs a drop-down list that mixes past search entries with fresh suggestions, each row showing
 * its text, a select button and an icon only for history rows. getMergeTipsItems builds the row
 * list from two string arrays; the adapter then holds that list, getView binds each row, and taps
 * on the text or the button are passed by value to the listener set through
 * setDropDownItemClickListener. The filter leaves the list as it is and only tells the view to
 * refresh or invalidate.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.R;

import java.util.ArrayList;

public class SuggestHistoryAdapter extends BaseAdapter implements Filterable {
	/**
	 * Row data shared by getView, getItem and the filter; the constructors replace it with the
	 * caller's list, so clearData empties the caller's list too.
	 */
	ArrayList<SuggestHistoryItem> list_ = new ArrayList<SuggestHistoryItem>();
	Context mContext;
	MyFilter filter;
	
	/**
	 * Text color applied to rows; -1 means keep the layout's own color.
	 */
	private int mColorId = -1;
	private boolean btn_img_visible = true;

	public static class SuggestHistoryItem {
		public String value = "";
		/**
		 * The icon in getView is hidden only for type 1; every other value shows it.
		 */
		public int type = 0; // 0 for history, 1 for suggestion
	}

	public SuggestHistoryAdapter(Context context,
			ArrayList<SuggestHistoryItem> list) {
		mContext = context;
		list_ = list;
	}
	
	public SuggestHistoryAdapter(Context context,
			ArrayList<SuggestHistoryItem> list, boolean btn_img_visible) {
		this(context, list);
		this.btn_img_visible = btn_img_visible;
	}
	
	public SuggestHistoryAdapter(Context context,
			ArrayList<SuggestHistoryItem> list,int colorId) {
		this(context, list);
		mColorId = colorId;
	}

	public void setItemTextColor(int colorId) {
		mColorId = colorId;
	}
	
	private OnDropDownItemClickListener mOnDropDownItemClickListener = null;
	
	public void setDropDownItemClickListener(OnDropDownItemClickListener l) {
		mOnDropDownItemClickListener = l;
	}
	
	/**
	 * Empties the list in place and refreshes the view even when the list is null.
	 */
	public void clearData() {
		if(list_ != null) {
			list_.clear();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list_==null ? 0 : list_.size();
	}

	public Object getItem(int position) {
		// Returns the row's text rather than the item, and null for any position outside the list.
		return position >= 0 && position < list_.size() ? list_.get(position).value : null; 
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row only when no recycled view is given, then rebinds color, button
	 * visibility, text, both click listeners and icon visibility on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_city_his, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.text);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_view);
		ImageButton btn_sel_img = (ImageButton) convertView
				.findViewById(R.id.img_select);
		if (mColorId != -1) {
			tv.setTextColor(mColorId);
		}
		if (btn_img_visible) {
			btn_sel_img.setVisibility(View.VISIBLE);
		} else {
			btn_sel_img.setVisibility(View.INVISIBLE);
		}

		// Captured as final so both click listeners below report this row's value, not whatever
		// the recycled view shows later.
		final SuggestHistoryItem item = list_.get(position);
		tv.setText(item.value);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnDropDownItemClickListener != null) {
					mOnDropDownItemClickListener.onTextClick(item.value);
				}
			}
		});
		
		btn_sel_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnDropDownItemClickListener != null) {
					mOnDropDownItemClickListener.onSelectionClicked(item.value);
				}
			}
		});

		// type=1 建议项，隐藏图标；其他的是历史纪录
		if (item.type == 1) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public Filter getFilter() {
		// Created lazily once and reused for every later call.
		if (filter == null) {
			filter = new MyFilter();
		}
		return filter;
	}


	/**
	 * merger the history items and the return's items into the new items
	 * @param keyValue
	 * @return
	 */
	public static ArrayList<SuggestHistoryItem> getMergeTipsItems(String[] suggestItems, String[] historySuggestItems, String keyValue) {
		// History entries come first and suggestions follow, so history keeps its place when a
		// value is in both; e.g. history {"park","bank"}, suggestions {"park","parking"}, key
		// "par" give [park (type 0), parking (type 1)].
		ArrayList<SuggestHistoryItem> tmpList = new ArrayList<SuggestHistoryItem>();
		if (historySuggestItems != null) {
			for (int i = 0; i < historySuggestItems.length; i++) {
				String str = historySuggestItems[i];
				// Keeps only entries that start with keyValue; an empty keyValue matches every
				// entry.
				if(str.indexOf(keyValue) == 0){
					SuggestHistoryItem item = new SuggestHistoryItem();
					item.value = str;
					item.type = 0;
					tmpList.add(item);
				}
				
			}
		}

		if (suggestItems != null) {
			for (int i = 0; i < suggestItems.length; i++) {
				SuggestHistoryItem item = new SuggestHistoryItem();
				item = new SuggestHistoryItem();
				item.value = suggestItems[i];
				item.type = 1;

				boolean isAdd = true;
				// Linear scan over everything added so far, so a suggestion repeating an earlier
				// suggestion is dropped as well as one repeating history.
				for (int j = 0; j < tmpList.size(); j++) {
					if (tmpList.get(j).value.equals(item.value)) {
						isAdd = false;
						break;
					}
				}
				if (isAdd == true) {
					tmpList.add(item);
				}
			}
		}

		// 判断集合大小
		int len = tmpList.size();
		if (len <= 0) {
			// Callers get null, not an empty list, when nothing matched or both arrays were null.
			tmpList = null;
		}
		return tmpList;
	}
	
	/**
	 * the dropdown's item click listenner
	 *
	 */
	public interface OnDropDownItemClickListener {
		/**
		 * click the dropdown menu's text
		 * @param text - the text of this item
		 */
		void onTextClick(String text);
		
		/**
		 * this item was selected, pls update the edittext's text 
		 * @param text - the text of this item
		 */
		void onSelectionClicked(String text);
	}
	
	/**
	 * the dropdown's adapter's filter
	 *
	 */
	class MyFilter extends Filter {
		/**
		 * Returns the current list and its size whatever the constraint is.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			results.values = list_;
			results.count = list_.size();

			return results;
		}

		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			list_ = (ArrayList<SuggestHistoryItem>) results.values;
			// A zero count invalidates the view instead of just refreshing it.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
