/*
 * Offers ways to fill the start, end or midpoint of the route dialog, selected by
 * from_to_dlg.which_poi_to_set (0, 1, 2). show builds the title and picks a two- or three-item
 * menu, and ShowListDialog displays it. A tap is mapped from row index back to a command through
 * GetIndexCmd. Current location writes a POI straight into the shared FromToDlgDataProvider and
 * calls setData; saved places hands off to FromToPosSetFromSave; a map point hides the dialog and
 * starts point picking in MapActivity.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.ListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FromToPosSet{
	/**
	 * Labels double as commands: GetIndexCmd returns these exact strings and onItemClick compares
	 * against them, so the text here, in GetIndexCmd and in the click handler must stay in step.
	 */
	public String [] mButtonListGps = {
		"当前位置", "地图上的点", "我的收藏",};
	public String [] mButtonList = {
		"地图上的点", "我的收藏"};
	/**
	 * Icon arrays run parallel to the label arrays. GetIndexCmd tells the two menus apart only by
	 * icon count, 3 or 2.
	 */
	public int [] button_icons_gps = {
			R.drawable.v2_fromto_cur_place, 
			R.drawable.v2_fromto_map_place, 
			R.drawable.v2_fromto_save_place};
	public int [] button_icons = {
			R.drawable.v2_fromto_map_place, 
			R.drawable.v2_fromto_save_place};
	
	String menu[];
	int icons[];
	
	ListDialog list_dlg ;
	Activity activiy_ = null;
	FromToDialog from_to_dlg;
	FromToDlgDataProvider from_to_data_provider;
	/**
	 * Set true in show when a GPS fix exists; nothing here resets it to false.
	 */
	boolean has_gps_location = false;
	private String title;

	public FromToPosSet(FromToDialog from_to_dlg){
		this.from_to_dlg = from_to_dlg;
		activiy_ = FromToBaseDlg.map_activity;
		from_to_data_provider = this.from_to_dlg.from_to_data_provider;
	}

	public void show() {
		if(BaseActivity.mGpsController!=null && BaseActivity.mGpsController.mLocation!=null){
			has_gps_location = true;
		}
		// Any other value leaves title as set by an earlier show call, or null on the first call.
		if(from_to_dlg.which_poi_to_set==0){
			title = activiy_.getResources().getString(R.string.Title_SetStart);
		}else if(from_to_dlg.which_poi_to_set==1){
			title = activiy_.getResources().getString(R.string.Title_SetEnd);
		}else if(from_to_dlg.which_poi_to_set==2){
			title = activiy_.getResources().getString(R.string.Title_SetMid);
		}

		if (checkShowGps()){
			menu = mButtonListGps;
			icons = button_icons_gps;
		}
		else{
			menu = mButtonList;
			icons = button_icons;
		}
		ShowListDialog();
	}
	
	
	private boolean checkShowGps(){
		// Current location is offered only with a GPS fix and only when neither the start nor the
		// end text is already my-place, so this menu cannot put the current position on both ends.
		return (has_gps_location && !from_to_data_provider.from_string.equals(MapStatic.myPlace) && !from_to_data_provider.to_string.equals(MapStatic.myPlace) );
	}
	
	private void ShowListDialog(){
		getListSimpleData();
	
		ListAdapter la = new ArrayAdapter<String>(activiy_,
				R.layout.v3_list_dialog_item, menu);
		list_dlg = new ListDialog(activiy_);	
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				list_dlg.dismiss();		
				String cmd = GetIndexCmd(position);
				if(cmd.equals("当前位置")){
					onClickCurPos(position);
				}
				else if(cmd.equals("我的收藏")){
					FromToPosSetFromSave from_to_PsSave = new FromToPosSetFromSave(from_to_dlg);
					from_to_PsSave.show();
				}
				else if(cmd.equals("地图上的点"))
				{
					onClickMapPos();	
				}
			}
		};
		DialogInterface.OnDismissListener dismiss_listener = new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 恢复标识
				from_to_dlg.is_activited = true;
			}
		};

		list_dlg.setOnDismissListener(dismiss_listener);
		list_dlg.setDlgTitle(title);
		list_dlg.setAdapter(la);
		list_dlg.setOnItemClickListener(click);
		// After the list is shown, is_activited is cleared so the route dialog counts as inactive
		// while the list is open. The dismiss listener sets it back whether an item was picked or
		// the list was cancelled.
		list_dlg.show();	
		
		// 避免重复对话框
		from_to_dlg.is_activited = false;
	}

	private List<Map<String, Object>> getListSimpleData
	(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i=0;i<icons.length;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", menu[i]);
			map.put("icon", icons[i]);
			list.add(map);
		}

		return list;
	}
	
	//根据item构成获取 index项功能
	String GetIndexCmd(int index){
		String cmd ="错误";
		int size = icons.length;
		// Example: with the three-item GPS menu, index 1 is the map point; with the two-item menu
		// it is saved places. Index 2 exists only in the three-item menu. An unmatched index
		// returns the error text, which matches no command, so the tap does nothing.
		switch (index){
			case 0: // 0  总是第一项
				if(size==2){
					cmd = "地图上的点";
				}
				else if(size==3){
					cmd = "当前位置";
				}
				break;
			case 1:
				if(size==2)
					cmd = "我的收藏";
				else if(size==3){
					cmd = "地图上的点";
				}
				break;
			case 2:
				cmd = "我的收藏";
				break;
			default:
				break;
		}
		return cmd;
	}
	
	void onClickCurPos(final int which_buttion){
		if(BaseActivity.mGpsController.mLocation != null){
			
			// For the point being edited, copies the latest fix into a new POI with empty city
			// fields and the my-place name, marks it as having coordinates, and sets its display
			// string.
			final GeoPoint geo = LocationActivity.mGpsController.getLatestLocation();
			if(from_to_dlg.which_poi_to_set==0){
				from_to_data_provider.from_poi = new POI();
				from_to_data_provider.from_poi.mPoint = geo;
				from_to_data_provider.from_poi.mCityCode = "";
				from_to_data_provider.from_poi.mCityName = "";
				from_to_data_provider.from_have_cordinate = true;
				from_to_data_provider.from_poi.setmName(MapStatic.myPlace, true);
				from_to_data_provider.from_string = MapStatic.myPlace;
			}
			else if(from_to_dlg.which_poi_to_set==1){
				from_to_data_provider.to_poi = new POI();
				from_to_data_provider.to_poi.mPoint = geo;
				from_to_data_provider.to_poi.mCityCode = "";
				from_to_data_provider.to_poi.mCityName = "";
				from_to_data_provider.to_have_cordinate = true;
				from_to_data_provider.to_poi.setmName(MapStatic.myPlace, true);
				from_to_data_provider.to_string = MapStatic.myPlace;
			}
			else if(from_to_dlg.which_poi_to_set==2){
				from_to_data_provider.mid_poi = new POI();
				from_to_data_provider.mid_poi.mPoint = geo;
				from_to_data_provider.mid_poi.mCityCode = "";
				from_to_data_provider.mid_poi.mCityName = "";
				from_to_data_provider.mid_have_cordinate = true;
				from_to_data_provider.mid_poi.setmName(MapStatic.myPlace, true);
				from_to_data_provider.mid_string = MapStatic.myPlace;
			}
			
			// 设置数据
			from_to_dlg.setData();
		}
		else{
			mButtonListGps[which_buttion].replaceAll("当前位置(未定位)", "当前位置");
		}
	}
	
	//选择地图上的点,设置显示
	void onClickMapPos(){
		// Hides the route dialog rather than dismissing it and strips route overlays before
		// MapActivity switches to point picking.
		from_to_dlg.hide();
		
		from_to_dlg.from_to_manager.revomeAllMapHeaderFooter();
		from_to_dlg.from_to_manager.map_activity.startFromtoFecthPoint();
	}
}
