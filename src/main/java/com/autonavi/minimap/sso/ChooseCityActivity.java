/*
 * Lets the user pick a city from a two-level expandable list built from
 * CityCode.AT_AREA_CITY_LIST. Each element of that array is a group and is cast to String[][]: the
 * rows are its cities, column 0 holds the group name, column 1 the city name and column 2 the code
 * that is returned. Group taps are handled by hand so that at most one group is open at a time,
 * and an expanded group scrolls to the top. Tapping a city stores its code and a "group city"
 * name, and forResult returns them; the back button just finishes.
 */
package com.autonavi.minimap.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.layout.CityCode;
import com.autonavi.minimap.stackmanager.BaseActivity;

/**
 * 选择城市
 *
 */
public class ChooseCityActivity extends BaseActivity {
	ExpandableListView cityList;
	CityCodeAdapter cityCodeAdapter;
	String cityCode = "";
	String cityName = "" ;
	/**
	 * The group count is cached for the collapse loop in onGroupClickListener.
	 */
	int provsLength = 0;
    protected void onCreate(Bundle savedState) {
    	super.onCreate(savedState);
    	setContentView(R.layout.city_code);
    	((TextView)findViewById(R.id.text_title)).setText("选择城市");
        cityList = (ExpandableListView) findViewById(R.id.cityCode);
        provsLength = CityCode.AT_AREA_CITY_LIST.length;
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.text_title)).setText(R.string.sns_select_city_button);
        cityCodeAdapter = new CityCodeAdapter(
				CityCode.AT_AREA_CITY_LIST, getLayoutInflater());
        cityList.setAdapter(cityCodeAdapter);
        cityList.setOnChildClickListener(onCatagoryChildClickListener);
        cityList.setOnGroupClickListener(onGroupClickListener);
        cityList.setOnGroupExpandListener(onGroupExpandListener);
    }
    ExpandableListView.OnChildClickListener onCatagoryChildClickListener = new  ExpandableListView.OnChildClickListener(){

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The value is column 2 of the tapped row, the city's code.
			cityCode = (String) cityCodeAdapter.getChild(groupPosition, childPosition);
			// This joins the group and city names with a space, while the list itself shows only
			// the city name.
			cityName = cityCodeAdapter.getChildName(groupPosition, childPosition);
			forResult();
			// Returning true marks the click as handled.
			return true;
		}
    	
    };
    
    ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener(){

		public void onGroupExpand(int groupPosition) {
			// The click handler has already collapsed every other group, so every group above this
			// one is collapsed. The group's flat list position therefore equals groupPosition,
			// which is the position this call expects.
			cityList.setSelectionFromTop(groupPosition, 0);
		}
    	
    };
    
    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener(){

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Other groups are collapsed first, so at most one group stays expanded.
			for (int i = 0; i < provsLength; i++) {
				if (i != groupPosition)
					cityList.collapseGroup(i);
			}
			if (cityList.isGroupExpanded(groupPosition))
				cityList.collapseGroup(groupPosition);
			else
				cityList.expandGroup(groupPosition);
			// Returning true suppresses the list's default toggle, so only the toggle above takes
			// effect.
			return true;
		}
    	
    };
    
    /**
     * Reads the nested arrays directly on every call, with no copy. Every group array must have at
     * least one row, because getGroupView reads row 0.
     */
    class CityCodeAdapter extends BaseExpandableListAdapter{
		private String[][] citys;
		private Object[]  provs;
		private LayoutInflater mInflater;
		private CityCodeAdapter(Object[]  proArray, LayoutInflater inflater) {
			provs = proArray;
			mInflater = inflater;
		}

		public Object getChild(int groupPosition, int childPosition) {
			String citys[][] = (String[][]) provs[groupPosition];
			return citys[childPosition][2];
		}
		
		public String getChildName(int groupPosition, int childPosition) {
			String citys[][] = (String[][]) provs[groupPosition];
			// Example: a row {"A", "B", "c"} gives "A B".
			return citys[childPosition][0]+" "+citys[childPosition][1];
		}

		public long getChildId(int groupPosition, int childPosition) {
			// IDs are plain positions, which is consistent with hasStableIds returning false.
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views: the layout is inflated once per view and its TextView is cached
			// in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.arround_category_child_item,
						null);
				holder.text = (TextView) convertView.findViewById(R.id.category_child_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String citys[][] = (String[][]) provs[groupPosition];
			String cityName = citys[childPosition][1];
			holder.text.setText(cityName);
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			String citys[][] = (String[][]) provs[groupPosition];
			return citys.length;
		}

		public Object getGroup(int groupPosition) {
			return provs[groupPosition];
		}

		public int getGroupCount() {
			return provs.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.arround_category_group_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.category_group_item);
				holder.groupImage = (ImageView) convertView.findViewById(R.id.category_group_item_icon);
				holder.groupEnd = (ImageView) convertView.findViewById(R.id.group_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String[][] citys = (String[][]) provs[groupPosition];
			// The group label comes from column 0 of the group's first row.
			String proName = citys[0][0];
			holder.text.setText(proName);
			holder.groupEnd.setVisibility(View.GONE);
			holder.groupImage.setImageResource(R.drawable.v2_icon_zuo);

			if (isExpanded)
				holder.groupImage.setImageResource(R.drawable.v2_icon_xia);
			
			holder.groupImage.setVisibility(View.GONE);
				
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * The same holder serves both row types; child rows fill only text.
	 */
	class ViewHolder {
		TextView text;
		ImageView groupImage;
		ImageView groupEnd;
	}
	
	OnClickListener clickListener = new OnClickListener(){

		public void onClick(View v) {
			// Finishes without calling setResult, so the caller receives the default
			// RESULT_CANCELED.
			ChooseCityActivity.this.finish();
		}
		
	};

	/**
	 * Intent extras are not read; the list always comes from CityCode.
	 */
	protected void handleIntent(Intent intent) {
		
	}
	
	/**
	 * Returns the stored code and name as the "citycode" and "cityname" extras with RESULT_OK,
	 * then closes the screen.
	 */
	public void forResult(){
		Intent data = new Intent();
		data.putExtra("citycode", cityCode);
		data.putExtra("cityname", cityName);
		setResult(Activity.RESULT_OK, data);
		finish();
		
		
	}
}
