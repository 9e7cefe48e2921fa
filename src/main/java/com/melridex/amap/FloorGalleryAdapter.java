/*
 * Supplies a selectable list of floor names and tells a floor-switch helper which floor was
 * tapped. In reverse mode rows are shown bottom-up: setSelectedTab and getSelectedTab take a
 * display row, while mSelectedTab stores the mirrored data index that getView compares and the
 * helper receives. With five floors, tab 1 is stored as 3, so display row 1 shows and highlights
 * item 3.
 */
package com.melridex.amap;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.melridex.mbsmap.FloorInfo;
import com.melridex.mbsmap.MBSFloorSwitchHelper;

import java.util.ArrayList;

public class FloorGalleryAdapter extends BaseAdapter {

	public ArrayList<FloorInfo> mfloorList;
	public MBSFloorSwitchHelper mHelper = null;
	
	private Context mContext;
	/**
	 * Data index of the highlighted floor, -1 for none.
	 */
	private int mSelectedTab = -1;
	private int mUnselectedBGColor = 0, mSelectedBGColor = 0;
	boolean mfReverseMode = false;
	
	public FloorGalleryAdapter(Context context, ArrayList<FloorInfo> fl) {
		super();
		mContext = context;
		mfloorList = fl;
	}
	
	public void update(ArrayList<FloorInfo> fl, int idx) {
		mfloorList = fl;
		setSelectedTab(idx);
	}
		
	/**
	 * Indexes at or past the list size, and calls on an empty or null list, are ignored; the list
	 * is redrawn only when the stored index actually changes.
	 */
	public void setSelectedTab(int tab) {
		if(mfloorList != null && mfloorList.size() > 0) {
			if (tab < mfloorList.size()) {
				if (mfReverseMode) {
					tab = mfloorList.size() - tab - 1;	
				}
				if (tab != mSelectedTab) {
					mSelectedTab = tab;
					notifyDataSetChanged();
				}
			}
		}
	}
	
	public void setUnselectedBGColor(int color) {
		mUnselectedBGColor = color;
	}
	
	public void setSelectedBGColor(int color) {
		mSelectedBGColor = color;
	}

	public void setOnItemSelectedListener(AdapterView<ListAdapter> mFloorScroller) {
		mFloorScroller.setOnItemClickListener(mClickListener);
	}
	
	/**
	 * Passes the stored mirrored index, not the raw row, to the helper, so in reverse mode it
	 * receives the data index.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setSelectedTab(position);
			if (null != mHelper) {
				mHelper.switchToSpecialFloor(mSelectedTab);
			}
		}
	};
	
	public int getSelectedTab() {
		// Returns -1 when there is no list or the stored index is out of range; otherwise it
		// converts the stored index back to a display row.
		if(mfloorList == null || mfloorList.size() <= 0 || mSelectedTab >= mfloorList.size())
			return -1;
		if (mfReverseMode) {
			return mfloorList.size() - mSelectedTab - 1;
		} else {
			return mSelectedTab;
		}
	}

	@Override
	public int getCount() {
		if(mfloorList == null)
			return 0;
		return mfloorList.size();
	}

	@Override
	public Object getItem(int position) {
		return mfloorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == mfloorList || mfloorList.size() <= 0) {
			return null;
		} else if (position >= mfloorList.size()) {
			return null;
		}
		if (mfReverseMode) {
			// From here on position is a data index.
			position = mfloorList.size()-position-1;
		}
		ViewHolder holder = null;
		if(convertView == null) {
			if (!mfReverseMode) {
				// The context must be an Activity for this cast, and the row layout depends on the
				// mode at inflation time.
				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.floornm_hl_view_item, null);
			} else {
				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.floornm_vl_view_item, null);
			}
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setBackgroundColor(mUnselectedBGColor);
			convertView.setTag(holder);
		} else {
			// Recycled rows are reset to the unselected color first so an earlier highlight does
			// not remain.
			convertView.setBackgroundColor(mUnselectedBGColor);
			holder = (ViewHolder) convertView.getTag();
		}
		//Set the selected tab
		if(mSelectedTab != -1) {
			if (mSelectedTab == position) {
				convertView.setBackgroundColor(mSelectedBGColor);
			}
		}
		holder.mTitle.setText(mfloorList.get(position).mNm);
		
		return convertView;
	}

	public class ViewHolder {
		TextView mTitle;
	}
}
