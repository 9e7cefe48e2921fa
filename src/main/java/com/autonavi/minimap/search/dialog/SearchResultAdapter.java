/*
 * Feeds a result list with bus lines first and the page's POIs after them. Bus lines are loaded
 * only on page 1 of a position search. A list position p maps to bus p when p is below the bus
 * count, and otherwise to POI p minus the bus count. init loads the page and, through initPoi,
 * computes each POI's distance and bearing from the latest GPS fix, storing sentinels (-100
 * distance, 720 degrees) when no fix or bearing is usable. getView fills one row per type and
 * hides the distance or compass when a sentinel is set. Tapping a row's map button records the
 * focused index in the search result and opens the POI detail view.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.AngleUtil;
import com.autonavi.minimap.util.CalculateDistane;
import com.autonavi.minimap.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<Bus> busList;
	private ArrayList<POI> mPOIList;
	private PositionSearchResult poiSearchResult;
	private MapActivity mActivity;
	private boolean mLocate = false;
	private Bitmap arrow;
	private int mWidth, mHeight;
	private SearchBaseDialog baseDlg;
	
	/**
	 * baceDlg is the dialog hosting the list; it is dismissed before a POI detail view is opened.
	 */
	public SearchResultAdapter(MapActivity mapActivity, PositionSearchResult result, SearchBaseDialog baceDlg) {
		this.baseDlg = baceDlg;
		mActivity = mapActivity;
		poiSearchResult = result;
		init();
	}
	
	public void init(){
		
		// Empties the previous page's list object before the reference is replaced.
		if(mPOIList != null ) {
			mPOIList.clear();
		}
		
		mPOIList = poiSearchResult.getPoiList(poiSearchResult.mCurPoiPage);
		initPoi(mPOIList);
		mLocate = true;
		// The arrow bitmap is decoded only to measure it: half its width and height become the
		// pivot for rotating the compass image, and the bitmap is then recycled.
		arrow = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.v2_heading_arrow);
		mWidth = arrow.getWidth() / 2;
		mHeight = arrow.getHeight() / 2;
		if (arrow != null && !arrow.isRecycled()) {
			arrow.recycle();
		}
		
		// Bus lines appear only on page 1. On later pages busList is null, so POI positions need
		// no offset.
		if(poiSearchResult.mCurPoiPage != 1)
			busList = null;
		else {
			if(busList != null) {
				busList.clear();
			} else {
				busList = new ArrayList<Bus>();
			}
			Bus[] bus = poiSearchResult.getBusResults();
			if(bus != null) {
				busList.addAll(Arrays.asList(bus));
			} else {
				busList.clear();
			}
		}
	}
	/**
	 * Replacing the POI list reruns initPoi so distances and bearings are computed for the new
	 * entries.
	 */
	public void setPoiList(ArrayList<POI> list){
		mPOIList = list;
		initPoi(mPOIList);
	}
	public void setBusList(ArrayList<Bus> list){
		busList = list;
	}
	@Override
	public int getCount() {
		// Equal to bus count plus POI count, with null lists counting as zero; for example, 2 bus
		// lines and 10 POIs give 12 rows.
		return ((busList != null && busList.size() > 0)&&(mPOIList != null && mPOIList.size() > 0)) ? mPOIList.size() + busList.size() : 
			   ((mPOIList != null && mPOIList.size() > 0)? mPOIList.size() : ((busList != null && busList.size() > 0)? busList.size() : 0));
	}
	public int getPoiCount() {
		return mPOIList != null ? mPOIList.size() : 0;
	}
	public int getBusCount(){
		return busList != null ? busList.size() : 0;
	}
	@Override
	public Object getItem(int pos) {
		// Returns a POI only for positions strictly greater than the bus count, at index pos minus
		// bus count; for any other position the boxed position itself is returned. With 2 bus
		// lines, pos 3 yields POI 1 and pos 2 yields the Integer 2.
		return (mPOIList != null && busList != null && pos > busList.size())?mPOIList.get(pos-busList.size()) : pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Any exception while filling a row is printed, and the view is returned as it stands.
		try {
			int type = getItemViewType(pos);
			
			// A fresh holder is built on every call and all lookups are redone, so recycled views
			// are rebound each time.
			final ViewHolder holder = new ViewHolder();
			switch (type) {
			case VIEW_TYPE_LINE:
				if (convertView == null) {
					convertView = mActivity.getLayoutInflater().inflate(R.layout.poi_item_layout, null);
				}
				holder.name = (TextView) convertView.findViewById(R.id.poiName);
				holder.addr = (TextView) convertView.findViewById(R.id.poiAddr);
				holder.order = (ImageView) convertView.findViewById(R.id.order);
				holder.disNum = (TextView) convertView.findViewById(R.id.poiDisNum);
				holder.disUnit = (TextView) convertView.findViewById(R.id.poiDisUnit);
				// The position stored on the map button is what detailListener parses to find the
				// tapped row.
				holder.viewDetail = convertView.findViewById(R.id.viewMap);
				holder.viewDetail.setTag(pos);
				holder.compassView = (ImageView) convertView.findViewById(R.id.compassView);
				holder.poiIndoorMap = (TextView) convertView.findViewById(R.id.poi_indoor_map);
				convertView.setTag(holder);
				break;

			case VIEW_TYPE_POI:
				if (convertView == null) {
					convertView = mActivity.getLayoutInflater().inflate(R.layout.poi_item_layout, null);
				}
				holder.order = (ImageView) convertView.findViewById(R.id.order);
				holder.name = (TextView) convertView.findViewById(R.id.poiName);
				holder.addr = (TextView) convertView.findViewById(R.id.poiAddr);
				holder.disNum = (TextView) convertView.findViewById(R.id.poiDisNum);
				holder.disUnit = (TextView) convertView.findViewById(R.id.poiDisUnit);
				holder.viewDetail = convertView.findViewById(R.id.viewMap);
				holder.viewDetail.setTag(pos);
				holder.compassView = (ImageView) convertView.findViewById(R.id.compassView);
				holder.poiIndoorMap = (TextView) convertView.findViewById(R.id.poi_indoor_map);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
			switch (type) {
			case VIEW_TYPE_LINE:
				// A bus name loses everything from its last '(' onward, so "A(B)" shows as "A";
				// the start and end stops form the address line.
				String name = busList.get(pos).name;
				int index = name.lastIndexOf("(");
				if (index != -1) {
					name = name.substring(0, index);
				}
				String addr = busList.get(pos).startName + "--" + busList.get(pos).endName;
				holder.name.setText(name);
				holder.addr.setText(addr);
				// Bus rows use the bus icon and hide the distance, compass and map button.
				holder.order.setImageResource(R.drawable.v3_search_reslist_icon_bus);
				holder.disNum.setVisibility(View.INVISIBLE);
				holder.disUnit.setVisibility(View.INVISIBLE);
				holder.compassView.setVisibility(View.INVISIBLE);
				holder.viewDetail.setVisibility(View.INVISIBLE);
				holder.poiIndoorMap.setVisibility(View.GONE);
				break;
			case VIEW_TYPE_POI:
				POI poi;
				// Skip past the bus rows when any are present.
				if(busList != null && busList.size() > 0) {
					poi = mPOIList.get(pos-busList.size());
				}
				else
					poi = mPOIList.get(pos);
				holder.name.setText(poi.custom_name);
				holder.addr.setText(poi.custom_addr);
				// A POI whose first cpdata source equals POI.DIAN_DAO shows the indoor-map label
				// and icon.
				if (null != poi.cpdatas 
					&& poi.cpdatas.length > 0 
					&& POI.DIAN_DAO.equals(poi.cpdatas[0].getSource()) ) {
					holder.poiIndoorMap.setVisibility(View.VISIBLE);
					holder.order.setImageResource(R.drawable.v3_search_reslist_poi_indoormap);
				}
				else{
					holder.poiIndoorMap.setVisibility(View.GONE);
					holder.order.setImageResource(R.drawable.v3_search_reslist_poi);
				}
				if (mLocate) {
					// -100 is the no-fix sentinel written by initPoi.
					if (poi.mDistance == -100) {
						holder.disNum.setVisibility(View.INVISIBLE);
						holder.disUnit.setVisibility(View.INVISIBLE);
						holder.compassView.setVisibility(View.INVISIBLE);
					} else {
						holder.disNum.setVisibility(View.VISIBLE);
						holder.disUnit.setVisibility(View.VISIBLE);
						holder.compassView.setVisibility(View.VISIBLE);
						String mNUM =MapUtil.getColorLengDesc(poi.mDistance).getmNUM();
						String mUNIT =MapUtil.getColorLengDesc(poi.mDistance).getmUNIT();
							holder.disNum.setText(mNUM);
							holder.disUnit.setText(mUNIT);
						}
					}
					// 720 marks no usable bearing. Otherwise the arrow is rotated about its centre
					// by 90 minus the POI bearing minus the compass heading; a bearing of 30 with
					// compass 0 rotates it by 60 degrees.
					if (poi.degree == 720.0F) {
						holder.compassView.setVisibility(View.GONE);
					} else {
						Matrix matrix = new Matrix();
						matrix.postRotate(90.0F - poi.degree - MapStatic.compassValue, mWidth, mHeight);
						holder.compassView.setImageMatrix(matrix);
						holder.compassView.setVisibility(View.VISIBLE);
					}
				
				holder.viewDetail.setOnClickListener(detailListener);
				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	private final int VIEW_TYPE_LINE = 0;
	private final int VIEW_TYPE_POI = 1;
	private final int VIEW_COUNT = 2;

	@Override
	public int getItemViewType(int pos) {
		// Positions below the bus count are bus rows. Every other row is a POI row, including all
		// rows when there are no buses.
		return (busList != null && busList.size() > 0 && pos < busList.size())? VIEW_TYPE_LINE : VIEW_TYPE_POI;
	}
	@Override
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}
	public final class ViewHolder {
		public View viewDetail;
		public TextView addr;
		public TextView name;
		public ImageView order;
		public TextView disNum;
		public TextView disUnit;
		public ImageView compassView;
		public Button buttonMoreLines;
		public TextView poiIndoorMap;
	}
	
	/**
	 * Applies the same name trimming as the bus rows in getView to a whole list.
	 */
	String[] getBusLineName(ArrayList<Bus> list){
		String[] str = new String[list.size()];
		int pos;
		for(int i = 0; i < list.size(); i++){
			
			str[i] = list.get(i).name;
			pos = str[i].lastIndexOf("(");
			if (pos != -1) {
				str[i] = str[i].substring(0, pos);
			}
		}
		return str;
	}
	
	/**
	 * Builds a "start--end" station string for each bus line, matching the bus-row address.
	 */
	String[] getBusLineStation(ArrayList<Bus> list){
		String[] str = new String[list.size()];
		for(int i = 0; i < list.size(); i++)
			str[i] = list.get(i).startName + "--" + list.get(i).endName;
		return str;
	}
	
	/**
	 * Writes distance and degree directly onto each POI. With no GPS controller, no latest
	 * location or an empty list nothing is written, and the POIs keep their earlier values.
	 */
	public void initPoi(ArrayList<POI> list) {
		if(list == null || list.size() <=0 || MapActivity.mGpsController == null)
			return ;
		GeoPoint srcPt = MapActivity.mGpsController.getLatestLocation();
		if (srcPt == null) {
			return;
		}
		GeoPoint dstPt;
		int distance;
		for (int i = 0; i < list.size(); ++i) {
			POI poi = list.get(i);
			dstPt = poi.mPoint;
			// A location at (0,0) is treated as no fix: distance becomes -100 and degree 720.
			if (srcPt.x == 0 && srcPt.y == 0) {
				poi.mDistance = -100;
				poi.degree = 720.0F;
			} else {
				// 计算距离
				distance = CalculateDistane.calcDist(srcPt.x, srcPt.y, dstPt.x, dstPt.y);
				poi.mDistance = distance;
				// 计算角度
				if (mActivity.isDegreeRight()) {
					poi.degree = (float) AngleUtil.getAngleDegree(srcPt.x, srcPt.y, dstPt.x, dstPt.y);
				} else {
					poi.degree = 720.0F;
				}
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	View.OnClickListener detailListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int position;
			try {
				// A missing or non-numeric tag ends the click without action.
				position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
				return;
			}
			int mCurPoiPage = mActivity.search_manager.search_provider.position_search_result.mCurPoiPage;
			// The focused index counts across the whole result. On page 1 it subtracts the bus
			// rows; on later pages it adds 10 per earlier page. For example, 2 bus lines and
			// tapped position 5 on page 1 give 3, and position 4 on page 3 gives 24.
			if(mCurPoiPage<=1){
				mActivity.search_manager.search_provider.position_search_result.mFocusedPoiIndex = position - getBusCount();
			}else{
				mActivity.search_manager.search_provider.position_search_result.mFocusedPoiIndex = (mCurPoiPage-1)*10+position;
			}
			 
			// Convert the row position into an index into the current page's POI list.
			if (busList != null && busList.size() > 0)
			{
				position -= busList.size();
			}
			
			POI p = mPOIList.get(position);
			Intent intent = new Intent();
			intent.putExtra("POI", p);
			intent.putExtra("isList", true);
			// The hosting dialog is dismissed before the detail view opens with the POI and an
			// isList flag.
			baseDlg.dismissViewDlg();
			mActivity.showPoiDetailView(intent);  
			
		}
	};
}
