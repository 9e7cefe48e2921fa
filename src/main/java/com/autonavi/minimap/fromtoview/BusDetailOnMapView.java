/*
 * Shows one bus route on the map. A header names the destination, and a footer steps between
 * stations, returns to the list and opens a menu. show takes the current BusPathSearchResult from
 * the manager and builds the views once. handleIntent then reads the focused path, the endpoints
 * and the coordinates, and setData fills the texts and button states. The menu shares the route,
 * opens settings, layers or a new from-to search, clears the map, and saves or removes the route
 * as a favourite. favorites_id and has_saved carry that favourite state between onSave, checkSave
 * and the save button label.
 */
package com.autonavi.minimap.fromtoview;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.fromtodialog.BusDetailBaseDlg;
import com.autonavi.minimap.fromtodialog.CarResultDlg;
import com.autonavi.minimap.fromtodialog.FromToManager;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.ToastUtil;

public class BusDetailOnMapView extends FromToBaseView implements
		View.OnClickListener {
	protected BusPathSearchResult bus_path_search_result;
	protected String from_city_name;
	protected String to_city_name;
	protected Button menu_share;
	protected Button menu_save;
	protected Button menu_show_layer;
	protected Button menu_clear_map;
	protected Button menu_view_fromto;
	protected Button menu_view_setting;

	protected POI from_poi;
	protected POI to_poi;

	protected int startX;
	protected int startY;
	protected int endX;
	protected int endY;

	protected Intent intent_;
	/**
	 * -1 means no stored favourite; any other value is the id that onSave passes to
	 * deleteRouteItem.
	 */
	protected int favorites_id = -1;
	protected RouteJsonDbCookie route_cooki;
	protected boolean has_saved = false;
	protected int taxi_price = 0;

	protected View menu_more_btn;

	protected BusPath cur_bus_path = null;

	private TextView from_to_main_des_tv;
	private TextView from_to_sub_des_tv;
	private View view_list_btn;
	private View move_left_btn;
	private View move_right_btn;

	public BusDetailOnMapView(FromToManager fromToViewManager) {
		super(fromToViewManager);
		view_dlg_type = "FROM_TO_BUS_MAP_VIEW";
	}

	/**
	 * Must run before setData, which reads cur_bus_path, favorites_id and route_cooki. When the
	 * result has no BusPaths, the coordinates, taxi_price, favorites_id and route_cooki keep
	 * whatever values they held before.
	 */
	protected void handleIntent(Intent intent) {
		cur_bus_path = bus_path_search_result.getFocusBusPath();
		from_poi = bus_path_search_result.getFromPOI();
		to_poi = bus_path_search_result.getToPOI();

		from_city_name = CityList.getCityName(map_activity,
				bus_path_search_result.getFromCityCode());
		to_city_name = CityList.getCityName(map_activity,
				bus_path_search_result.getToCityCode());
		BusPaths result = bus_path_search_result.getBusPathsResult();
		if (result != null) {
			taxi_price = result.mtaxiPrice;
			startX = result.mstartX;
			startY = result.mstartY;
			endX = result.mendX;
			endY = result.mendY;

			// Reset first so that a reused view opened with a null intent, or an intent without
			// item_index, is not treated as a stored favourite.
			favorites_id = -1;
			if (intent != null) {
				favorites_id = intent.getIntExtra("item_index", -1);
			}
			route_cooki = DataBaseCookiHelper
					.getRouteDataBaseInstance(map_activity);
		}
	}

	@Override
	public void show(ShowListener showListner, boolean useAnim, Intent intent) {
		intent_ = intent;
		bus_path_search_result = from_to_manager.getBusPathSearchResult();
		if ((header_view == null) || (footer_view == null)) {
			header_view = map_activity.getLayoutInflater().inflate(
					R.layout.from_to_bus_map_header, null);
			footer_view = map_activity.getLayoutInflater().inflate(
					R.layout.from_to_bus_map_footer, null);
			this.setView();
		}
		handleIntent(intent_);
		setData();
		super.show(showListner, false, null);
	}
	
	@Override
	public void onClick(View v) {
		if (isMenuShowing()) {
			hideMenu();
		}
		if (v.equals(view_list_btn)) {
			from_to_manager.onKeyBackPress();
		} else if (v.equals(move_left_btn)) {
			int index = map_activity.focusNext(false);
			checkPreNextCanUse(index);
		} else if (v.equals(move_right_btn)) {
			int index = map_activity.focusNext(true);
			checkPreNextCanUse(index);
		} else if (v.equals(menu_more_btn)) {
			showMenu();
		} else if (v.equals(menu_share)) {
			BusDetailBaseDlg.onShare(map_activity, bus_path_search_result);
		} else if (v.equals(menu_save)) {
			onSave();
		} else if (v.equals(view_back_btn)) {
			map_activity.clearAllDialogs();
		} else if (v.equals(menu_clear_map)) {
			map_activity.clearAllDialogs();
		} else if (v.equals(menu_show_layer)) {
			map_activity.showLayerDlg();
		} else if (v.equals(menu_view_fromto)) {
			CarResultDlg.onShowFromTo(from_to_manager,
					bus_path_search_result.getFromPOI().getCopy(), 0);
		} else if (v.equals(menu_view_setting)) {
			map_activity.showSystemSetting();
		}		
	}

	@Override
	protected void setView() {
		menu_footer = footer_view;
		menu_content = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_map_view_menu, null);
		
		menu_share = (Button) menu_content.findViewById(R.id.menu_share);
		menu_save = (Button) menu_content.findViewById(R.id.menu_save);
		menu_clear_map = (Button) menu_content.findViewById(R.id.menu_clear_map);
		menu_show_layer = (Button) menu_content.findViewById(R.id.menu_show_layer);
		menu_view_fromto = (Button) menu_content.findViewById(R.id.menu_view_fromto);
		menu_view_setting = (Button) menu_content.findViewById(R.id.menu_view_setting);
		
		menu_share.setOnClickListener(this);
		menu_save.setOnClickListener(this);
		
		View title_tv = header_view
				.findViewById(R.id.title_text_view);
		title_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				from_to_manager.onKeyBackPress();
			}
		});
		view_back_btn = header_view.findViewById(R.id.view_back_btn);
		from_to_main_des_tv = (TextView) header_view
				.findViewById(R.id.from_to_main_des_tv);
		from_to_sub_des_tv = (TextView) header_view
				.findViewById(R.id.from_to_sub_des_tv);

		view_list_btn = footer_view.findViewById(R.id.view_list_btn);
		move_left_btn = footer_view.findViewById(R.id.move_left_btn);
		move_right_btn = footer_view.findViewById(R.id.move_right_btn);
		menu_more_btn = footer_view.findViewById(R.id.menu_more_btn);

		view_list_btn.setOnClickListener(this);
		move_left_btn.setOnClickListener(this);
		move_right_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);
		view_back_btn.setOnClickListener(this);
		menu_clear_map.setOnClickListener(this);
		menu_show_layer.setOnClickListener(this);
		menu_view_fromto.setOnClickListener(this);
		menu_view_setting.setOnClickListener(this);
	}

	@Override
	protected void setData() {
		from_to_main_des_tv.setText(bus_path_search_result.getToPOI()
				.getmName());
		String res_map_sub_des = BusDetailBaseDlg
				.createSubDesNoCarPrice(cur_bus_path);
		from_to_sub_des_tv.setText(res_map_sub_des);
		checkPreNextCanUse(bus_path_search_result.getFocusStationIndex());

		if (favorites_id > -1) {
			has_saved = true;
			changeSaveButtonState();
		} else {
			checkSave();
		}
	}

	/**
	 * Toggles the favourite. When unsaved, the id returned by savePath decides the outcome, and a
	 * negative id counts as failure. When saved, the entry is deleted and the file rewritten only
	 * with a non-negative id and a non-null cookie; otherwise has_saved stays true. The button
	 * label is refreshed in every case.
	 */
	void onSave() {
		if (has_saved == false) {
			// 保存
			favorites_id = BusDetailBaseDlg.savePath(map_activity,
					bus_path_search_result);
			if (favorites_id >= 0) {
				has_saved = true;
				ToastUtil
						.makeToast(map_activity,
								"\u6536\u85cf\u6210\u529f",
								4).show();
			} else {
				has_saved = false;
				ToastUtil.makeToast(map_activity,
						"\u6536\u85cf\u5931\u8d25",
						4).show();
			}
		} else {
			// 取消收藏
			if (favorites_id >= 0) {
				RouteJsonDbCookie routeCooki = DataBaseCookiHelper
						.getRouteDataBaseInstance(map_activity);
				if (routeCooki != null) {
					routeCooki.deleteRouteItem(favorites_id);
					routeCooki.saveToFile();
					has_saved = false;
					ToastUtil.makeToast(map_activity,
							"\u53d6\u6d88\u6536\u85cf",
							4).show();
				}
			}
		}
		changeSaveButtonState();
	}

	void changeSaveButtonState() {
		if (has_saved) {
			menu_save.setText(map_activity.getResources().getString(
					R.string.save_cancel));
		} else {
			menu_save.setText(map_activity.getResources().getString(
					R.string.save_action));
		}
	}

	void checkSave() {
		// Looks up a stored route by the start and end points and the focused path's total length;
		// a non-negative id marks it as saved before. Relies on route_cooki having been set in
		// handleIntent.
		favorites_id = route_cooki.hasSavedBusPath(new Point(startX, startY),
				new Point(endX, endY), 2, cur_bus_path.mTotalLength);
		if (favorites_id > -1) {
			has_saved = true;
		} else {
			has_saved = false;
		}
		changeSaveButtonState();
	}

	/**
	 * Disables the left arrow at the first station and the right arrow at or past the last one.
	 * For example, with 5 stations, index 4 gives left on and right off, while index 2 enables
	 * both.
	 */
	private void checkPreNextCanUse(int index) {
		if (index == 0) {
			move_left_btn.setEnabled(false);
			move_right_btn.setEnabled(true);
		} else if (index >= (bus_path_search_result.getStationsCount() - 1)) {
			move_left_btn.setEnabled(true);
			move_right_btn.setEnabled(false);
		} else {
			move_left_btn.setEnabled(true);
			move_right_btn.setEnabled(true);
		}
	}

}
