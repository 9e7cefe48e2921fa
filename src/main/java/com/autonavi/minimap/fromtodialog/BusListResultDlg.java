/*
 * Dialog that lists every bus path of the current transfer method in the shared search result;
 * each row shows the line names joined by arrows and a summary. show() takes the result from
 * FromToManager and hands the intent to a new ResultDataProvider, which holds the from and to POIs
 * and the method indices and runs network requests. onStart fills the views and onStop cancels
 * requests. The method picker reuses a stored result or asks the provider for a new one, and the
 * header's end buttons reopen route input from the other end.
 */
package com.autonavi.minimap.fromtodialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.widget.ListDialog;

/**
 * Bus route result list: one row per path of the current method, with method switch, share and
 * save. A row opens the path's detail.
 */
public class BusListResultDlg extends BusDetailBaseDlg implements View.OnClickListener {

	/**
	 * A new provider is created on each show() and is null before the first one, which is why
	 * onStop checks it.
	 */
	private ResultDataProvider result_data_provider = null;
	private TextView title_tv;
	private ListView res_listview;
	private View select_method_btn;
	private TextView from_title;
	private TextView to_title;
	private View from_btn;
	private View to_btn;
	private View taxi_price_layout;
	private TextView taxi_price_tv;
	/**
	 * Snapshot of the current method's paths, taken in setData and read by the adapter.
	 */
	private BusPaths bus_paths;

	public BusListResultDlg(FromToManager manager) {
		super(manager);
		view_dlg_type = "FROM_TO_BUS_LIST_VIEW";
	}

	@Override
	public void show(Intent data) {
		// Assigned first: the provider and handleIntent() read it.
		bus_path_search_result = from_to_manager.bus_path_search_result;
		intent_ = data;
		result_data_provider = new ResultDataProvider(this, bus_path_search_result);
		result_data_provider.handleIntent(data);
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
	protected void onStop() {
		if (result_data_provider != null) {
			// Stops any pending request of the provider once the dialog stops.
			result_data_provider.cancelNetWork();
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void setView() {
		setContentView(R.layout.from_to_bus_result);
		title_tv = (TextView) findViewById(R.id.title_tv);
		view_back_btn = findViewById(R.id.view_back_btn);
		res_listview = (ListView) findViewById(R.id.res_list);
		select_method_btn = findViewById(R.id.select_method_btn);
		menu_more_btn = findViewById(R.id.menu_more_btn);
		menu_footer = findViewById(R.id.menu_footer);
		view_back_btn.setOnClickListener(this);
		select_method_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);

		menu_content = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_result_menu, null);
		menu_share = (Button) menu_content.findViewById(R.id.menu_share);
		menu_save = (Button) menu_content.findViewById(R.id.menu_save);
		menu_share.setOnClickListener(this);
		menu_save.setOnClickListener(this);

		View header = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_list_header, null);
		from_title = (TextView) header.findViewById(R.bus_from_to.from_where_tv);
		to_title = (TextView) header.findViewById(R.bus_from_to.to_where_tv);
		from_btn = header.findViewById(R.bus_from_to.from_where_btn);
		to_btn = header.findViewById(R.bus_from_to.to_where_btn);
		taxi_price_layout = header.findViewById(R.bus_from_to.taxi_price_layout);
		taxi_price_tv = (TextView) header.findViewById(R.bus_from_to.taxi_price_tv);
		from_btn.setOnClickListener(this);
		to_btn.setOnClickListener(this);
		// The header is unselectable and shifts every path row down by one position.
		res_listview.addHeaderView(header, null, false);
		res_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header.
				if (position > 0) {
					// Row n below the header is path n - 1, and station focus -1 makes the detail
					// view open with no station focused.
					bus_path_search_result.setFocusBusPathIndex(position - 1);
					bus_path_search_result.setFocusStationIndex(-1);
					dismissViewDlg();
					from_to_manager.showView("FROM_TO_BUS_DETAIL_VIEW", null, true);
				}
			}
		});
	}

	/**
	 * Also called by ResultDataProvider when a newly requested method has paths. An item_index of
	 * the intent applies to the first showing only.
	 */
	@Override
	protected void setData() {
		handleIntent(intent_);
		intent_ = null;
		title_tv.setText(R.string.act_fromto_bus_title);
		from_title.setText(result_data_provider.from_poi.getmName());
		to_title.setText(result_data_provider.to_poi.getmName());
		bus_paths = bus_path_search_result.getBusPathsResult();
		// The price row shows only for a fee above 0. For example, 0 hides it and 25 shows
		// "打车约25元".
		if (taxi_price > 0) {
			taxi_price_layout.setVisibility(View.VISIBLE);
			taxi_price_tv.setText("打车约" + taxi_price + "元");
		} else {
			taxi_price_layout.setVisibility(View.GONE);
		}
		// A new adapter on every call makes the list pick up bus_paths again after a method
		// switch.
		res_listview.setAdapter(new PathListAdapter());
		super.setData();
	}

	@Override
	public void onClick(View v) {
		// The more button only opens the menu and returns; every other click also closes the menu
		// if it is showing.
		if (v.equals(menu_more_btn)) {
			showMenu();
			return;
		} else if (v.equals(select_method_btn)) {
			showMethodDlg();
		} else if (v.equals(menu_share)) {
			onShare(map_activity, bus_path_search_result);
		} else if (v.equals(menu_save)) {
			onSave();
		} else if (v.equals(from_btn)) {
			// Each end button closes this dialog and reopens route input with a copy of the other
			// end's POI: 1 for the from button, 0 for the to button.
			dismiss();
			CarResultDlg.onShowFromTo(from_to_manager, result_data_provider.to_poi.getCopy(), 1);
		} else if (v.equals(to_btn)) {
			dismiss();
			CarResultDlg.onShowFromTo(from_to_manager, result_data_provider.from_poi.getCopy(), 0);
		} else if (v.equals(view_back_btn)) {
			from_to_manager.onKeyBackPress();
		}
		if (isMenuShowing()) {
			hideMenu();
		}
	}

	/**
	 * A method with a stored result is shown at once; another is requested.
	 */
	void showMethodDlg() {
		String[] array = map_activity.getResources().getStringArray(R.array.bus_path_method_choice);
		final ListDialog dialog = new ListDialog(map_activity);
		dialog.setDlgTitle("换乘方式");
		dialog.setAdapter(new ArrayAdapter<String>(map_activity, R.layout.v3_list_dialog_item, array));
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is mapped to a route method. A stored result counts only if
				// mPathNum > 0; then mode_index switches, the first path is focused and setData
				// redraws. Otherwise only request_mode_index records the choice, and the provider
				// starts a request.
				BusPaths paths = bus_path_search_result.getBusPatshResult(Convert.getBusRouteMethod(position));
				if (paths != null && paths.mPathNum > 0) {
					result_data_provider.mode_index = position;
					bus_path_search_result.setFocusBusPathIndex(0);
					setData();
				} else {
					result_data_provider.request_mode_index = position;
					result_data_provider.startNetWork();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class PathListAdapter extends BaseAdapter {
		public int getCount() {
			// The row count follows the array length, not mPathNum.
			return (bus_paths == null || bus_paths.mBusPaths == null) ? 0 : bus_paths.mBusPaths.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_list_item, null);
			}
			BusPath path = bus_paths.mBusPaths[position];
			StringBuffer names = new StringBuffer();
			// Joins the first mSectionNum section names with arrows; for example, sections A, B
			// and C give "A → B → C". This relies on mSectionNum not exceeding
			// mPathSections.length.
			for (int i = 0; i < path.mSectionNum; i++) {
				names.append(i > 0 ? " → " : "").append(path.mPathSections[i].mSectionName);
			}
			((TextView) convertView.findViewById(R.id.method_num)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.busline_des)).setText(names.toString());
			((TextView) convertView.findViewById(R.id.station_des)).setText(createSubDesNoCarPrice(path));
			return convertView;
		}
	}
}
