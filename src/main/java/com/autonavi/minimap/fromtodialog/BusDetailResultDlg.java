/*
 * Dialog for the path that is focused in the shared bus search result. It shows one text row per
 * step under a header with the from and to names and a colored summary. show() reads the result
 * from FromToManager and handles the intent. Android then calls onCreate, which builds the views
 * once, and onStart, which fills them every time. A row click or the map button sets the focused
 * station, adds the route to the map and switches FromToManager to the bus map view; the overflow
 * menu offers share and save.
 */
package com.autonavi.minimap.fromtodialog;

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

/**
 * Steps of the focused bus path (getBusTxtList), with share and save. A step or the map button
 * shows the path on the map, focused on the step's station.
 */
public class BusDetailResultDlg extends BusDetailBaseDlg implements View.OnClickListener {

	private TextView title_tv;
	private ListView res_listview;
	private View view_map_btn;
	private TextView main_des_tv;
	private TextView sub_des_tv;
	private String[] steps;

	public BusDetailResultDlg(FromToManager manager) {
		super(manager);
		// FromToManager knows this view by this key, and BusListResultDlg opens it under this
		// name.
		view_dlg_type = "FROM_TO_BUS_DETAIL_VIEW";
	}

	@Override
	public void show(Intent data) {
		// Assigned before handleIntent, in the same order BusListResultDlg uses for its own
		// handleIntent call.
		bus_path_search_result = from_to_manager.bus_path_search_result;
		intent_ = data;
		handleIntent(intent_);
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onStart() {
		// setData runs on every start and setView only on create, so the rows are rebuilt each
		// time the dialog shows again.
		setData();
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void setView() {
		setContentView(R.layout.from_to_bus_details);
		title_tv = (TextView) findViewById(R.id.title_tv);
		view_back_btn = findViewById(R.id.view_back_btn);
		res_listview = (ListView) findViewById(R.id.res_list);
		view_map_btn = findViewById(R.id.view_map_btn);
		menu_more_btn = findViewById(R.id.menu_more_btn);
		menu_footer = findViewById(R.id.menu_footer);
		view_back_btn.setOnClickListener(this);
		view_map_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);

		menu_content = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_details_menu, null);
		menu_share = (Button) menu_content.findViewById(R.id.menu_share);
		menu_save = (Button) menu_content.findViewById(R.id.menu_save);
		menu_share.setOnClickListener(this);
		menu_save.setOnClickListener(this);

		View header = map_activity.getLayoutInflater().inflate(R.layout.from_to_bus_details_header, null);
		main_des_tv = (TextView) header.findViewById(R.id.from_to_main_des_tv);
		sub_des_tv = (TextView) header.findViewById(R.id.from_to_sub_des_tv);
		// The false argument makes the header unselectable, and the header shifts every step row
		// down by one position.
		res_listview.addHeaderView(header, null, false);
		res_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Step n is station n of the map (BusPathSearchResult.addLineToOverlay); 0 is the
				// header.
				showDataOnMap(position - 1);
			}
		});
	}

	@Override
	protected void setData() {
		title_tv.setText(R.string.act_fromto_bus_title);
		main_des_tv.setText(CarResultDlg.createMainDes(map_activity, from_poi.getmName(), to_poi.getmName()));
		sub_des_tv.setText(createColorBusSubDes(map_activity, cur_bus_path, taxi_price));
		// The adapter reads this array, so it must be assigned before setAdapter below.
		steps = getBusTxtList(cur_bus_path, from_poi.getmName(), to_poi.getmName());
		res_listview.setAdapter(new StepListAdapter());
		super.setData();
	}

	void showDataOnMap(int station_index) {
		// -1, passed by the map button, leaves no station focused; a row click passes its step
		// index.
		bus_path_search_result.setFocusStationIndex(station_index);
		dismissViewDlg();
		map_activity.addBusRouteToMap(bus_path_search_result);
		from_to_manager.showView("FROM_TO_BUS_MAP_VIEW", null, true);
	}

	@Override
	public void onClick(View v) {
		// The more button only opens the menu and returns; every other click also closes the menu
		// if it is showing.
		if (v.equals(menu_more_btn)) {
			showMenu();
			return;
		} else if (v.equals(view_map_btn)) {
			showDataOnMap(-1);
		} else if (v.equals(menu_share)) {
			onShare(map_activity, bus_path_search_result);
		} else if (v.equals(menu_save)) {
			onSave();
		} else if (v.equals(view_back_btn)) {
			from_to_manager.onKeyBackPress();
		}
		if (isMenuShowing()) {
			hideMenu();
		}
	}

	/**
	 * Uses three row layouts: the start layout for the first step, the end layout for the last and
	 * the mid layout for the rest.
	 */
	class StepListAdapter extends BaseAdapter {
		public int getCount() {
			return steps == null ? 0 : steps.length;
		}

		public Object getItem(int position) {
			return steps[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 3;
		}

		public int getItemViewType(int position) {
			// Example: with 4 steps the types are 0, 1, 1, 2. With a single step, position 0 gets
			// type 0, the start layout.
			return position == 0 ? 0 : (position == steps.length - 1 ? 2 : 1);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no view to reuse. ListView recycles views per view type,
			// so a reused view already has the layout of this position's type.
			if (convertView == null) {
				int[] layouts = { R.layout.from_to_bus_details_item_start, R.layout.from_to_bus_details_item_mid,
						R.layout.from_to_bus_details_item_end };
				// Returns the layout picked by the type index: 0 start, 1 mid, 2 end.
				convertView = map_activity.getLayoutInflater().inflate(layouts[getItemViewType(position)], null);
			}
			((TextView) convertView.findViewById(R.id.station_des)).setText(steps[position]);
			return convertView;
		}
	}
}
