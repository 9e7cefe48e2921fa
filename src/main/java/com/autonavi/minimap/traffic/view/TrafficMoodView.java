/*
 * Presents seven mood cells through its own adapter; a tap highlights the cell and records a mood
 * code, and getReport wraps that code in a DelayedReport of type 4 once one is chosen. setView
 * inflates the layout and finds the grid. Then setData, called from both onCreate and onStart,
 * attaches a fresh TrafficMoodAdapter and click listener.
 */
package com.autonavi.minimap.traffic.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.DelayedReport;

public class TrafficMoodView extends TrafficBaseDialog{
	
	GridView moodGride;
	
	/**
	 * Stays zero until a cell is tapped, so getReport yields null if the user picks nothing.
	 */
	protected int moodStatus = 0;
	
	public TrafficMoodView(TrafficDialogManager manager) {
		super(manager.map_activity, manager);
		view_dlg_type = TrafficDialogManager.TRAFFIC_MOOD_VIEW;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		setData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setData();
	}

	@Override
	protected void setData() {
		String[] content = {"开心","狂喜","郁闷","伤心","抓狂","无聊","帮助"};
		int[] img = {R.drawable.v3_happy,R.drawable.v3_ecstasy,R.drawable.v3_depress,
				R.drawable.v3_sad,R.drawable.v3_crazy,R.drawable.v3_bored,R.drawable.v3_help};
		TrafficMoodAdapter moodAdapter = new TrafficMoodAdapter(content,img,map_activity);
		moodGride.setAdapter(moodAdapter);
		moodGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				int count = parent.getChildCount();
				for(int i=0;i<count;i++){
					View view = parent.getChildAt(i);
					if(i == position){
						view.setBackgroundResource(R.drawable.v3_common_btn_pressed);
					}else{
						view.setBackgroundResource(R.drawable.transparent_img);
					}
				}
				// The codes do not follow position order: position 1 stores 11102 while position 3
				// stores 11101. Reordering the labels therefore means remapping these cases too.
				switch (position) {
				case 0://开心
					moodStatus = 11100;
					break;
				case 1://狂喜
					moodStatus = 11102;
					break;
				case 2://郁闷
					moodStatus = 11103;
					break;
				case 3://伤心
					moodStatus = 11101;
					break;
				case 4://抓狂
					moodStatus = 11104;
					break;
				case 5://无聊
					moodStatus = 11105;
					break;
				case 6://帮助
					moodStatus = 11106;
					break;
				}
			}
		});
	}

	@Override
	protected void setView() {
		setContentView(R.layout.v3_traffic_mood);
		commView();
		moodGride = (GridView)findViewById(R.id.moodGride);
		mBlueText.setText(R.string.traffic_09);
		mTitle.setText(R.string.traffic_mood);
	}

	@Override
	protected DelayedReport getReport() {
		DelayedReport report = null;
		if(moodStatus == 0){
			return report;
		}else{
			report = new DelayedReport(myPoint.x, myPoint.y,1040, moodStatus,direct, way, content,address, picPath,"","",iconUrl);
			report.setType(4);
			return report;
		}
	}
	
	/**
	 * Feeds the grid from two parallel arrays indexed by position. The label and image arrays must
	 * have the same length, because getCount uses only the labels while getView reads both.
	 */
	class TrafficMoodAdapter extends BaseAdapter{
		
		String[] mContents;
		int[] mImages;
		Activity mActivity;
		
		public TrafficMoodAdapter(String[] contents,int[] images,Activity activity){
			mContents = contents;
			mImages = images;
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mContents.length;
		}

		/**
		 * Returns null because the click listener works from the position alone, which getItemId
		 * also returns.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView carries its ViewHolder as a tag, so only a new cell pays for
		 * inflation and the two findViewById lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(R.layout.v3_mood_adapter,null);
				holder.image = (ImageView)convertView.findViewById(R.id.eventImage);
				holder.text = (TextView)convertView.findViewById(R.id.eventTxt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.image.setImageResource(mImages[position]);
			holder.text.setText(mContents[position]);
			return convertView;
		}
	}
	
	class ViewHolder{
		ImageView image = null;
		TextView text = null;
	}

}
