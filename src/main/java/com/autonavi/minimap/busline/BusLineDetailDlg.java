/*
 * Shows the focused bus line's name, end stations, first and last bus times, length, and numbered
 * stations, in a list under a header that cannot be selected. Views are found once in onCreate.
 * setData runs on every onStart and re-reads the focused line from the manager's search result, so
 * the line must be focused before the dialog is shown. A station tap or the map button stores the
 * focused station, leaves this view, and opens the map view. The menu either saves the line as a
 * favorite or opens the error report.
 */
package com.autonavi.minimap.busline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.errorback.BusErrorBackActivity;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteItem;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.ToastUtil;

/**
 * 公交线路详情: the stations of the focused bus line, with save and error report. A station or the
 * map button shows the line on the map (BusLineDetailMapView, the map twin of this list).
 */
public class BusLineDetailDlg extends BuslineBaseDlg implements View.OnClickListener {
	private ListView detail_list;
	private TextView name_tv;
	private TextView start_end_tv;
	private View view_map_btn;
	private View menu_more_btn;
	private Button menu_save;
	private Button menu_error;
	private Bus cur_bus;

	public BusLineDetailDlg(BusLineManager buslineManager) {
		super(buslineManager);
		view_type = "BUS_LINE_SEARCH_DETAIL_VIEW";
	}

	@Override
	public void show(Intent intent) {
		// The intent is ignored; the data comes from the manager in onStart.
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onStart() {
		setData();
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void setView() {
		setContentView(R.layout.busline_detail_layout);
		view_back_btn = findViewById(R.id.view_back_btn);
		detail_list = (ListView) findViewById(R.busline_detail.detail_list);
		view_map_btn = findViewById(R.id.view_map_btn);
		menu_more_btn = findViewById(R.id.menu_more_btn);
		menu_footer = findViewById(R.id.menu_footer);
		view_back_btn.setOnClickListener(this);
		view_map_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);

		menu_content = map_activity.getLayoutInflater().inflate(R.layout.busline_detail_menu, null);
		menu_save = (Button) menu_content.findViewById(R.id.menu_save);
		menu_error = (Button) menu_content.findViewById(R.id.menu_error);
		menu_save.setOnClickListener(this);
		menu_error.setOnClickListener(this);

		View header = map_activity.getLayoutInflater().inflate(R.layout.busline_detail_listview_header, null);
		name_tv = (TextView) header.findViewById(R.busline_detail_list_header.bulline_name);
		start_end_tv = (TextView) header.findViewById(R.busline_detail_list_header.bulline_start_end);
		// The header is added before any adapter is set, which ListView requires on older Android
		// versions. It is marked not selectable, so taps on it are not delivered.
		detail_list.addHeaderView(header, null, false);
		detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header.
				showDataOnMap(position - 1);
			}
		});
	}

	@Override
	protected void setData() {
		cur_bus = busline_manager.busline_search_result.getBusLine(busline_manager.busline_search_result.getFocusBusLineIndex());
		name_tv.setText(cur_bus.name);
		String des = cur_bus.startName + "--" + cur_bus.endName;
		if (cur_bus.start_time > 0 && cur_bus.end_time > 0) {
			// Times are hhmm integers: 530 shows as 5:30 and 2305 as 23:05. If either time is not
			// positive, this line is left out.
			des += "\n首末车时间 " + cur_bus.start_time / 100 + ":" + String.format("%02d", cur_bus.start_time % 100)
					+ " - " + cur_bus.end_time / 100 + ":" + String.format("%02d", cur_bus.end_time % 100);
		}
		if (cur_bus.length > 0) {
			// The length is divided by 1000 and then one is added, so 12300 gives 13 and exactly
			// 12000 also gives 13.
			des += "\n全长约" + (cur_bus.length / 1000 + 1) + "公里";
		}
		start_end_tv.setText(des);
		detail_list.setAdapter(new StationAdapter());
	}

	void showDataOnMap(int station_index) {
		// The map button passes -1; a station tap passes its list position minus one for the
		// header.
		busline_manager.busline_search_result.setFocusStationIndex(station_index);
		dismissViewDlg();
		busline_manager.showView("BUS_LINE_SEARCH_DETAIL_MAP_VIEW", null, true);
		map_activity.addBusLineToMap(busline_manager.busline_search_result);
	}

	/**
	 * Saves the line as a route favorite of type 0, as the map view does.
	 */
	void onSave() {
		RouteJsonDbCookie route_cooki = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
		// Any index of 0 or more counts as already saved, so nothing is added. The match is by
		// line name, start and end.
		if (route_cooki.hasSavedBusLine(cur_bus.name, cur_bus.startName, cur_bus.endName) > -1) {
			ToastUtil.makeToast(map_activity, "已收藏", 4).show();
			return;
		}
		RouteItem routeItem = new RouteItem();
		routeItem.route_type = 0;
		routeItem.route_len = cur_bus.length;
		routeItem.route_name = cur_bus.name;
		routeItem.method = 0;
		routeItem.route_data = cur_bus;
		// A negative result counts as failure; only a successful add writes the store to file.
		if (route_cooki.addRouteItem(routeItem) >= 0) {
			route_cooki.saveToFile();
			ToastUtil.makeToast(map_activity, "收藏成功", 4).show();
		} else {
			ToastUtil.makeToast(map_activity, "收藏失败", 4).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(menu_more_btn)) {
			showMenu();
			// Returning here keeps the just-shown menu open. Every other click closes the menu if
			// it is showing.
			return;
		} else if (v.equals(view_map_btn)) {
			showDataOnMap(-1);
		} else if (v.equals(menu_save)) {
			onSave();
		} else if (v.equals(menu_error)) {
			// The report screen receives the city code and the line name as the extras CityCode
			// and busName.
			Intent intent = new Intent(map_activity, BusErrorBackActivity.class);
			intent.putExtra("CityCode", busline_manager.busline_search_result.getCityCode());
			intent.putExtra("busName", cur_bus.name);
			map_activity.startActivity(intent);
		} else if (v.equals(view_back_btn)) {
			busline_manager.onKeyBackPress();
		}
		if (isMenuShowing()) {
			hideMenu();
		}
	}

	class StationAdapter extends BaseAdapter {
		public int getCount() {
			// A line without stations shows only the header.
			return cur_bus.stations == null ? 0 : cur_bus.stations.length;
		}

		public Object getItem(int position) {
			return cur_bus.stations[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = map_activity.getLayoutInflater().inflate(R.layout.busline_detail_listview_item, null);
			}
			((TextView) convertView.findViewById(R.bus_station.busline_station_name)).setText((position + 1) + ". " + cur_bus.stations[position]);
			return convertView;
		}
	}
}
