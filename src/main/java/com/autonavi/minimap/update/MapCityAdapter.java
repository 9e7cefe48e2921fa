/*
 * Backs a filterable ListView of City objects in two modes. With an UpDataAllCityActivity, each
 * row shows a DownCity's pinyin initial, name and size, plus a status label taken from the
 * MapDownloadManager task whose code matches. Without one, rows show only the initial and the
 * name. dataListAll keeps the full list and dataList is what the list shows: CityFilter builds a
 * new dataList and swaps it in on publish, so getCount, getItem and getView read the filtered view
 * while getItemByName searches everything.
 */
package com.autonavi.minimap.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.layout.City;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 城市列表 适配器
 * adapter 
 */
public class MapCityAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List dataListAll;
	private List dataList;
	private CityFilter cityFilter;
	private String filterStr = null;
	private UpDataAllCityActivity upData = null;

	public MapCityAdapter(Context context, List dataList) {
		// Both references start at the same list; filtering only reassigns dataList, so the
		// caller's list is not changed here.
		this.dataList = dataListAll = dataList;
		this.context = context;

	}
	
	public MapCityAdapter(Context context, List dataList, UpDataAllCityActivity aUpData) {
		this.dataList = dataListAll = dataList;
		this.context = context;
		upData = aUpData;
	}
	
	public int getCount() {
		int count = 0;
		try {
			// A null dataList reports 0 rows instead of throwing.
			count = dataList.size();
		} catch (Exception e) {
		}
		return count;
	}
	
	public Object getItemByName(String name) {
		City item = null;
		// Searches dataListAll rather than the filtered list and returns the first exact name
		// match, or null if none matches.
		for (Object objectItem : dataListAll) {
			item = (City) objectItem;
			if (item.getCity().equals(name))
				return item;
		}
		return null;
	}

	public Object getItem(int position) {
		// Out-of-range positions give null rather than an exception.
		if (position >= 0 && position < dataList.size()) {
			return dataList.get(position);
		}
		return null;

	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param position
	 *            :当前item的位置id
	 * @param convertView
	 *            :view 对象
	 * @param thisViewGroup
	 *            :thisViewGroup
	 */
	public View getView(int position, View convertView, ViewGroup thisViewGroup) {
		View view = convertView;
		// Download mode; the else branch renders the plain city picker with a different layout.
		if (upData != null) {
			if (view == null) {
				view = (RelativeLayout) RelativeLayout.inflate(context, R.layout.mini_simple_list_item3, null);
			}
			TextView showCity = (TextView) view.findViewById(R.id.name);
			TextView nameSize = (TextView) view.findViewById(R.id.name_size);
			
			if (upData != null) {
				DownCity currentCity = (DownCity)dataList.get(position);
				String text = currentCity.getCity();
				if (currentCity.getPinyin() != null && currentCity.getPinyin().length() > 0) {
					// Example: pinyin "beijing" prefixes "(b)", then the whole text is uppercased
					// to "(B)" plus the name; only Latin letters change case.
					text = "(" +currentCity.getPinyin().charAt(0)+")"+text;
					text = text.toUpperCase();
				}
				showCity.setText(text);
				// The long division happens before the cast, so 5,500,000 bytes gives 5 and the
				// row shows " 5.0MB"; fractions of a megabyte are dropped.
				float size = (float)(currentCity.size / 1024 / 1024);
				nameSize.setText(" " + size + "MB");
				MapDownloadManager mManager = ((MapStatic) context.getApplicationContext()).getMapDownloadManager(true);
				ArrayList<UpdateItem> mUpdateItemList = mManager.mUpdateItemList;
				final TextView down_text = (TextView) view.findViewById(R.id.down_type);
				// Linear scan over all tasks: each non-matching task hides the label, and a match
				// makes it visible and ends the loop, so a recycled row does not keep a label from
				// another city once a later task matches.
				for (int i = 0 ; i < mUpdateItemList.size(); i++) {
					UpdateItem it = mUpdateItemList.get(i);
					if (currentCity.getCode().equals(it.getCode())) {
						down_text.setVisibility(View.VISIBLE);
						// 0 下载中 1 解压中 2 等待 3 暂停 4 完成
						if (it.mState == 0) {
							down_text.setText(R.string.up_data_txt_loading);
						}
						else if (it.mState == 2) {
							down_text.setText(R.string.up_data_txt_waiting);
						}
						else if (it.mState == 3) {
							down_text.setText(R.string.up_data_txt_pause);
						}
						else if (it.mState == 1) {
							down_text.setText(R.string.up_data_txt_unzip);
						}
						else if (it.mState == 4) {
							// For finished tasks, the version from the city catalog is checked;
							// when IsNewVersion accepts it, it is stored as the task's newVersion
							// and the row offers an update.
							if(it.IsNewVersion(currentCity.version))
							{
								it.newVersion = currentCity.version;
								down_text.setText("可更新");
							}else{
								down_text.setText(R.string.up_data_txt_complete);
							}
						}
						
						// Copies the task state into the city, so code that reads DownCity.mState
						// sees download progress.
						currentCity.mState = it.mState;
						break;
					}					
					else {
						down_text.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		else {
			// The plain mode inflates v2_city_list_item, so a recycled convertView must come from
			// the same adapter mode.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.v2_city_list_item, null);
			}
			
			// current item
			TextView showCity = (TextView) view.findViewById(R.id.name);
			City currentCity = (City)dataList.get(position);
	
			String text = currentCity.getCity();
			if (currentCity.getPinyin() != null && currentCity.getPinyin().length() > 0) {
				text = "(" +currentCity.getPinyin().charAt(0)+")"+text;
			}

			showCity.setText(text);
		
			// filterStr is only read here, so while it stays null no row is hidden.
			if (null != filterStr && text.contains(filterStr)) {
				showCity.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	
	
	
	private void addToList(final ArrayList<UpdateItem> list, final UpdateItem item) {
		synchronized (list) {
			list.add(item);
		}
	}

	/**
	 * 按照名字过滤查找城市列表信息
	 * @see android.widget.Filterable#getFilter()
	 */
	public Filter getFilter() {
		// Created lazily and reused, so repeated getFilter calls share one filter.
		if (cityFilter == null) {
			cityFilter = new CityFilter();
		}
		return cityFilter;
	}

	class CityFilter extends Filter {
		/* (non-Javadoc)
		 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected FilterResults performFiltering(CharSequence paramCharSequence) {
	
			FilterResults results = new FilterResults();
			String prefixString = paramCharSequence.toString();
			List values = null;
			int searchType = 0;
			//搜索文字为空时，显示全部的城市信息
			if (paramCharSequence == null || paramCharSequence.length() == 0) {
				values = dataListAll;
			}
			else {
				// A default-charset byte length larger than the char count means non-ASCII
				// characters such as Chinese, so city names are matched; otherwise letters match
				// initials and digits match codes.
				if (paramCharSequence.toString().getBytes().length > paramCharSequence.length()) {
					// 中文搜索，使用城市名的汉字搜索
					searchType = 1;
				} else if (isChar(prefixString)) {
					// 英文字母搜索，使用城市名的拼音好搜索（缩写）
					searchType = 2;
					// The query is lowercased but getInitial is compared as it is, so a match
					// needs initials stored in lowercase.
					prefixString = prefixString.toLowerCase();
				} else if (isNumStr(prefixString)) {
					// 数字搜索，使用城市名编码搜索
					searchType = 3;
				}
				values = new ArrayList();
				String searchText = null;
				// Prefix match against the chosen field. Mixed input such as "a1" leaves
				// searchType 0, so searchText stays null and no city matches.
				for (Object item : dataListAll) {
					switch (searchType) {
					case 1:
						// 中文搜索
						searchText = ((City)item).getCity();
						break;
					case 2:
						// 英文字母搜索
						searchText = ((City)item).getInitial();
						break;
					case 3:
						// 数字搜索
						searchText = ((City)item).getCode();
						break;
					default:
						break;
					}
					// 进行实际的搜索
					if (searchText != null && searchText.length() >= prefixString.length() 
							&& prefixString.equals(searchText.substring(0, prefixString.length()))) {
						values.add(item);
					}
				}
	
			}
	
			results.values = values;
			if (null != values) {
				results.count = values.size();
			}else{
				results.count = 0;
			}
	
			return results;
		}
	
		/* (non-Javadoc)
		 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
		 */
		@Override
		protected void publishResults(CharSequence paramCharSequence,
				FilterResults paramFilterResults) {
			// An empty result invalidates the list; a non-empty one refreshes it.
			dataList = (List) paramFilterResults.values;
			if (paramFilterResults.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
	
		}
	
	}

	/**
	 * 判断字符串是否为数字字符串
	 * @param str
	 * @return 是否为数字字符串
	 */
	public boolean isNumStr(String str) {

		int index = str.length();
		// Scans from the end; an empty string passes, but the filter only calls this with
		// non-empty text.
		while (--index >= 0) {
			if (!Character.isDigit(str.charAt(index))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断字符串是否为字母字符串
	 * @param str
	 * @return 是否为字母字符串
	 */
	public boolean isChar(String str) {

		// Accepts only a to z after lowercasing, so "Bj" passes and "b j" fails.
		String word = str.toLowerCase();
		for (int i = 0; i < word.length(); i++) {
			if (word.charAt(i) < 'a' || word.charAt(i) > 'z') {
				return false;
			}
		}
		return true;
	}

}
