/*
 * Builds one list row per floor showing its name, short description and four logos loaded by
 * MBSImageDownloader. Each getView call inflates a new row and ignores convertView, so no row
 * views are reused.
 */
package com.melridex.amap;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.melridex.mbsmap.FloorInfo;
import com.melridex.mbsmap.MBSImageDownloader;

import java.util.ArrayList;

public class FloorSelectorAdapter extends BaseAdapter{

	ArrayList<FloorInfo> mFloorInfoList = null;
	private Context context;
	
	public FloorSelectorAdapter(Context _context,ArrayList<FloorInfo>floorInfoList) {
		mFloorInfoList = floorInfoList;
		context = _context;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mFloorInfoList!=null) {
			count = mFloorInfoList.size();
		}
		return count;
	}

	/**
	 * Returns the floor name, not the FloorInfo object.
	 */
	@Override
	public Object getItem(int position) {
		String floorName = mFloorInfoList.get(position).mNm;
		
		return floorName;
	}

	/**
	 * Uses the floor's mId as the row id; Long.parseLong throws NumberFormatException if mId is
	 * null or not a decimal number.
	 */
	@Override
	public long getItemId(int position) {
		long floorId = Long.parseLong(mFloorInfoList.get(position).mId);
		
		return floorId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity for this cast to work.
		View v = ((Activity) context).getLayoutInflater().inflate(R.layout.floorlist_row, null);
		FloorInfo floorInfo = mFloorInfoList.get(position);
		TextView textView = (TextView)v.findViewById(R.id.textView);
		textView.setText(floorInfo.mNm);	
		TextView textViewDesp = (TextView)v.findViewById(R.id.DesptextView);
		textViewDesp.setText(floorInfo.mBrief);
		// 1
		ImageView imgView1 = (ImageView)v.findViewById(R.id.floor_brief_imageView1);
		MBSImageDownloader imageDownloader1 = new MBSImageDownloader();
		imageDownloader1.setImageNo(R.drawable.logo);
		// Logo slots are numbered four per floor as position*4 + slot, so the fourth image of row
		// 2 requests index 2*4+3 = 11. Each downloader is given R.drawable.logo through setImageNo
		// before its download starts.
		imageDownloader1.downloadFloorLogo(position*4+0, imgView1);	
			
		// 2
		ImageView imgView2 = (ImageView)v.findViewById(R.id.floor_brief_imageView2);
		MBSImageDownloader imageDownloader2 = new MBSImageDownloader();
		imageDownloader2.setImageNo(R.drawable.logo);
		imageDownloader2.downloadFloorLogo(position*4+1, imgView2);	
		
		// 3
		ImageView imgView3 = (ImageView)v.findViewById(R.id.floor_brief_imageView3);
		MBSImageDownloader imageDownloader3 = new MBSImageDownloader();
		imageDownloader3.setImageNo(R.drawable.logo);
		imageDownloader3.downloadFloorLogo(position*4+2, imgView3);	
		
		// 4
		ImageView imgView4 = (ImageView)v.findViewById(R.id.floor_brief_imageView4);
		MBSImageDownloader imageDownloader4 = new MBSImageDownloader();
		imageDownloader4.setImageNo(R.drawable.logo);
		imageDownloader4.downloadFloorLogo(position*4+3, imgView4);	

		return v;
	}
	
	/**
	 * Every position maps to section 0, and getSections provides no section list.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}
}
