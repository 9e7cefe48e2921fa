/*
 * Lets the user search bus lines or bus stations in the current city, by typing or by voice, and
 * shows the results page by page in one list. A search passes the keyword, page number and city
 * code to the bus manager's startNetWork together with mHandlerBusLine. On success the handler
 * stores the result on the manager, reads its type into mQueryType, and shows either the station
 * adapter (type 1) or the line adapter (type 2). Paging reuses pages the shared result already
 * holds and requests the network only for an absent next page. Tapping a row records a focus index
 * in that shared result, closes this dialog and asks the manager for a detail or map view.
 */
package com.autonavi.minimap.busline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.SwitchCityActivity;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.AngleUtil;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.util.IllegalStringUtil;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.ResUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.PosSearchView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 公交线路、站点搜索界面
 */
public class BuslineSearchDlg extends BuslineBaseDlg implements
		RecognizerDialogListener {
	private LinearLayout btn_back;
	private TextView switch_city_btn = null;
	private RecognizerDialog iatDialog;
	private ListView res_listview = null;
	private PosSearchView searchLayout;
	private AutoCompleteEdit busline_keywords_edit = null;
	private String mSearchName = null;
	/**
	 * Defaults to 1 and is overwritten only from a returned result's type; it chooses the shown
	 * list, the item-click branch and which cached array paging reads.
	 */
	private int mQueryType = 1;
	// 1 代表公交站点查询，2代表公交车路线查询

	MapActivity map_activity;
	private Bus[] res_buslist = null;
	private BusListAdapter res_list_adapter;
	private POI[] mStation_List = null;
	private BusstationAdapter mStation_Adapter;
	/**
	 * 1-based page. Result indexes are computed as (cur_page_num - 1) * 10 + row, which assumes
	 * ten rows per page; for example, page 3 row 4 gives index 24.
	 */
	private int cur_page_num = 1;
	private int total_page_num = 0;
	private TextView next_page, prev_page;


	private ImageView page_divider;
	// 弹出
	CustomDialog mAlertDialog = null;

	public BuslineSearchDlg(BusLineManager bus_manager) {
		super(bus_manager);

		this.view_type = "BUS_LINE_SEARCH_VIEW";
		this.map_activity = bus_manager.map_activity;
	}


	/**
	 * 启动界面
	 */
	@Override
	public void show(Intent paramIntent) {
		// Loads the current page's bus lines from any earlier result before the dialog is shown,
		// so reopening shows the previous search.
		if (busline_manager.busline_search_result != null) {
			res_buslist = busline_manager.busline_search_result.getBusLineArray(cur_page_num);
		}
		super.show();
	}

	/**
	 * 当界面创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate builds the content, so the keyboard pans the window instead of
		// resizing it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onStart() {
		// On each start the bus list is rebuilt from the saved result, then setData refreshes the
		// city label, paging bar and search text.
		showResBusList();
		setData();
		super.onStart();
	}

	/**
	 * 设置视图
	 */
	@Override
	public void setView() {
		// 设置ContentView
		setContentView(R.layout.busline_search_layout);

		res_listview = (ListView) findViewById(R.busline.res_list);
		switch_city_btn = (TextView) findViewById(R.id.switch_city);
		switch_city_btn.setOnClickListener(busOnClick);

		searchLayout = (PosSearchView) findViewById(R.id.search_layout);
		busline_keywords_edit = (AutoCompleteEdit) findViewById(R.id.search_text);
		busline_keywords_edit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
		busline_keywords_edit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		busline_keywords_edit.setDropDownVerticalOffset(3);
		busline_keywords_edit.setHint("       线路、站点...");
		busline_keywords_edit.setHorizontalSupplement(ResUtil.dipToPixel(getContext(), 30));
		busline_keywords_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchLayout.mHistoryCookieTag = HistoryCookie.Busline_HistoryCookieTag;
		// With empty text the submit button opens voice input and does not search; otherwise the
		// text becomes mSearchName and a new search starts at page 1.
		searchLayout.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {
			// 点击搜索按钮
			@Override
			public void onSubmitClicked() {
				if (TextUtils.isEmpty(busline_keywords_edit.getText())) {
					// 触发语音识别
					showIatDialog();
				} else {
					// 开始搜索
					mSearchName = busline_keywords_edit.getText().toString();
					startBuslineSearch();
				}
			}
		});

		// 语音识别
		iatDialog = new RecognizerDialog(map_activity, "appid=YOUR_APP_ID",
				"mic_res");
		// Recognition results come back to this dialog through onResults.
		iatDialog.setListener(this);


		prev_page = (TextView) findViewById(R.id.up_btn);
		prev_page.setOnClickListener(onMoreButtonListener);
		next_page = (TextView) findViewById(R.id.down_btn);
		next_page.setOnClickListener(onMoreButtonListener);
		
		
		page_divider = (ImageView) findViewById(R.id.page_divider);

		// The list starts with no adapter; one is attached only once there are results to show.
		res_listview.setAdapter(null);
		res_listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
		res_listview.setOnItemClickListener(resOnItemClickListener);
		btn_back = (LinearLayout) findViewById(R.id.view_back_btn);
		btn_back.setOnClickListener(busOnClick);
	}

	/**
	 * 设置数据
	 */
	@Override
	public void setData() {
		// The city name is looked up from the code each time, so a code changed elsewhere is
		// reflected; the label changes only for a non-empty name.
		map_activity.mCityName = CityList.getCityName(map_activity, map_activity.mCityCode);
		if (map_activity.mCityName != null && !map_activity.mCityName.equals("")) {
			switch_city_btn.setText(map_activity.mCityName);
		}
		// 设置搜索方案数据
		if (busline_manager.busline_search_result != null) {
			mSearchName = busline_manager.busline_search_result.getSearchName();
			res_buslist = busline_manager.busline_search_result.getBusLineArray(cur_page_num);
			mStation_List = busline_manager.busline_search_result.getStationArray(cur_page_num);
			// If the saved result has neither lines nor stations for this page, the list is
			// emptied.
			if (res_buslist == null && mStation_List == null) {
				res_listview.setAdapter(null);
			}
			total_page_num = busline_manager.busline_search_result.getTotalPage();
			setResult(total_page_num);
			// Adapters are only refreshed here if they already exist; they are created in
			// showResBusList and showResStationList.
			if (res_list_adapter != null && res_buslist != null) {
				res_list_adapter.bus_list_ = res_buslist;
				res_list_adapter.notifyDataSetChanged();
			}
			if (mStation_Adapter != null && mStation_List != null) {
				mStation_Adapter.mPOIList = mStation_List;
				mStation_Adapter.notifyDataSetChanged();
			}
		}
		// 保留文本框的搜索文字设置
		if (mSearchName == null) {
			// The search view's self_call flag is raised before each programmatic setText in this
			// method, as onResults also does.
			searchLayout.self_call = true;
			busline_keywords_edit.setText("");
			// With no saved keyword the edit is cleared, and 600 ms later it takes focus and the
			// keyboard is toggled.
			busline_keywords_edit.postDelayed(new Runnable() {
				@Override
				public void run() {
					busline_keywords_edit.requestFocus();
					showSoftInput();
				}
			}, 600);

		} else if (!mSearchName.equals(busline_keywords_edit.getText())) {
			searchLayout.self_call = true;
			busline_keywords_edit.setText(mSearchName);
		}
	}

	/**
	 * 开始公交搜索
	 */
	public void startBuslineSearch() {
		// 获取输入文本
		if (mSearchName == null || mSearchName.trim().length() == 0) {
			// An empty or whitespace-only keyword shows an error dialog and sends no request.
			mAlertDialog = buildAlertDialog( //
					map_activity.getResources().getText(R.string.alert_errortip).toString(), //
					map_activity.getResources()
							.getText(R.string.act_search_error_empty).toString());
			if (mAlertDialog != null) {
				mAlertDialog.show();
			}
		} else {
			// A keyword that IllegalStringUtil flags is rejected the same way, with a different
			// message.
			if (IllegalStringUtil.IllegalString(mSearchName)) {
				mAlertDialog = buildAlertDialog( //
						map_activity.getResources().getText(R.string.alert_errortip).toString(), //
						map_activity.getResources().getText(R.string.alter_illegal_string).toString());
				if (mAlertDialog != null) {
					mAlertDialog.show();
				}
			} else {
				// The city code and keyword are copied into MapStatic; the code is saved under
				// "CityCode" only when it is non-empty.
				MapStatic.cityCode = map_activity.mCityCode;
				MapStatic.keyword = mSearchName;
				if (MapStatic.cityCode != null && MapStatic.cityCode.length() > 0) {
					SharedPreferences settings = map_activity.getSharedPreferences(
							"SharedPreferences", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("CityCode", MapStatic.cityCode);
					editor.commit();
				}
				//清空前一次搜索结果
				if (res_buslist != null) {
					res_buslist = null;
					cur_page_num = 1;
					total_page_num = 0;
				}
				// Paging is reset unconditionally, so every new search asks for page 1 whatever
				// the previous state was.
				cur_page_num = 1;
				total_page_num = 0;
				// The reply arrives asynchronously in mHandlerBusLine as message 1001 or 1002.
				busline_manager.startNetWork(mSearchName, cur_page_num,
						map_activity.mCityCode, mHandlerBusLine);
			}
		}
	}

	/**
	 * Builds, but does not show, a dialog whose confirm button has no listener, so it only closes
	 * the dialog.
	 */
	protected CustomDialog buildAlertDialog(String title, String message) {
		CustomDialog alertDialog = new CustomDialog(map_activity).setDlgTitle(
				title).setMsg(message).setPositiveButton(
				R.string.alert_button_confirm, null);
		return alertDialog;
	}

	/**
	 * 根据结果码来设置有没有被改选到城市
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x1001 matches the request code busOnClick uses to start SwitchCityActivity; in the
		// returned "selectcity" array, index 1 is the name and index 2 is the code.
		if ((requestCode == 0x1001) && (resultCode == Activity.RESULT_OK)) {
			String[] selectcity = data.getStringArrayExtra("selectcity");
			setCity(selectcity);
			switch_city_btn.setText(selectcity[1]);
		}
	}

	/**
	 * 设置城市
	 */
	public void setCity(String[] city) {
		// Expects at least three elements: [2] becomes the city code and [1] the city name. Both
		// are saved to preferences and shown on the label.
		map_activity.mCityCode = city[2];
		map_activity.mCityName = city[1];
		SharedPreferences settings = map_activity.getSharedPreferences(
				"SharedPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CityCode", map_activity.mCityCode);
		editor.putString("CityName", map_activity.mCityName);
		editor.commit();
		// 显示当前城市
		switch_city_btn.setText(map_activity.mCityName);
	}

	/**
	 * 切换城市与返回按钮的点击
	 */
	View.OnClickListener busOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			// Focus leaves the search box before either button is handled.
			busline_keywords_edit.clearFocus();
			if (switch_city_btn.equals(paramView)) {
				// 换一个城市
				Intent intent = new Intent(map_activity, SwitchCityActivity.class);
				map_activity.startActivityForResult(intent, 0x1001);
			} else if (btn_back.equals(paramView)) {
				busline_manager.onKeyBackPress();
			}
		}
	};

	/**
	 * 显示交车的路线
	 */
	private void showResBusList() {
		// Rereads the current page from the shared result each time; if there is neither a result
		// nor an earlier array, the list is left as it is.
		if (busline_manager.busline_search_result != null) {
			res_buslist = busline_manager.busline_search_result.getBusLineArray(cur_page_num);
		}
		if (res_buslist != null) {
			if (res_list_adapter == null) {
				res_list_adapter = new BusListAdapter(map_activity, res_buslist);
			} else {
				res_list_adapter.bus_list_ = res_buslist;
			}
			res_listview.setAdapter(res_list_adapter);
			res_list_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示站点
	 */
	private void showResStationList() {
		// Reads the current page's stations and fills in each station's distance and bearing from
		// the latest GPS fix, when one exists.
		mStation_List = busline_manager.busline_search_result.getStationArray(cur_page_num);
		if (mStation_List != null) {
			// 计算到各站点的距离和方向
			GeoPoint srcPt = LocationActivity.mGpsController.getLatestLocation();
			if (srcPt != null) {
				for (int i = 0; i < mStation_List.length; i++) {
					GeoPoint dstPt = mStation_List[i].mPoint;
					// A fix at (0,0) counts as no location. Distance -100 and degree 720 act as
					// markers that getView checks to hide the distance and compass.
					if (srcPt.x == 0 && srcPt.y == 0) {
						mStation_List[i].mDistance = -100;
						mStation_List[i].degree = 720.0f;
					} else {
						mStation_List[i].mDistance = map_activity.calcDist(
								srcPt.x, srcPt.y, dstPt.x, dstPt.y);
						mStation_List[i].degree = (float) AngleUtil
								.getAngleDegree(srcPt.x, srcPt.y, dstPt.x,
										dstPt.y);
					}
				}
			}
		}
		// The adapter is created once and reused afterwards, with only its array swapped.
		if (mStation_Adapter == null) {
			mStation_Adapter = new BusstationAdapter(this, mStation_List);
		} else {
			mStation_Adapter.mPOIList = mStation_List;
		}
		res_listview.setAdapter(mStation_Adapter);
		mStation_Adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the row views looked up on first inflation; it is stored as the row's tag so recycled
	 * rows skip findViewById. Both adapters use it.
	 */
	public final class ViewHolder {
		public ImageView order;// 序号
		public TextView name;// 名称
		public TextView addr;// 公交的起点和终点
		public Button buttonMoreLines;
		public TextView disNum;// 距离
		public TextView disUnit;// 计量单位
		public View viewDetail;// 查看详情
		public ImageView compassView;// 指南针
	}

	class BusListAdapter extends BaseAdapter {
		Context mContext;
		Bus[] bus_list_;

		public BusListAdapter(Context c, Bus[] res) {
			mContext = c;
			bus_list_ = res;
		}

		@Override
		public int getCount() {
			if (bus_list_ == null) {
				return 0;
			} else {
				return bus_list_.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = map_activity.getLayoutInflater()
						.inflate(R.layout.poi_item_layout, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.poiName);
				holder.addr = (TextView) convertView.findViewById(R.id.poiAddr);
				holder.order = (ImageView) convertView.findViewById(R.id.order);
				holder.disNum = (TextView) convertView
						.findViewById(R.id.poiDisNum);
				holder.disUnit = (TextView) convertView
						.findViewById(R.id.poiDisUnit);
				holder.viewDetail = (View) convertView.findViewById(R.id.viewMap);
				holder.viewDetail.setTag(Integer.valueOf(position));
				holder.compassView = (ImageView) convertView.findViewById(R.id.compassView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = bus_list_[position].name;
			// Keeps only the text before the last "(" so that the trailing bracket suffix of the
			// line name is not shown; a name without one is shown whole.
			int index = name.lastIndexOf("(");
			if (index != -1) {
				name = name.substring(0, index);
			}
			// Shows the route as its start and end stop, for example "A--B".
			String addr = bus_list_[position].startName + "--"
					+ bus_list_[position].endName;
			holder.name.setText(name);
			holder.addr.setText(addr);
			holder.order.setImageResource(R.drawable.v3_search_reslist_icon_bus);
			// Bus line rows carry no distance, compass or detail button, so those views are
			// hidden.
			holder.disNum.setVisibility(View.INVISIBLE);
			holder.disUnit.setVisibility(View.INVISIBLE);
			holder.compassView.setVisibility(View.INVISIBLE);
			holder.viewDetail.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}

	AdapterView.OnItemClickListener resOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (mQueryType == 2) {
				if (index > -1 && index < res_buslist.length) {
					busline_manager.busline_search_result.setFocusBusLineIndex((cur_page_num - 1) * 10 + index);
					dismissViewDlg();
					busline_manager.showView("BUS_LINE_SEARCH_DETAIL_VIEW", null, true);
				}
			} else {// 点击地图上的站点 POI气泡
				// In station mode the global station index is focused, the station map view is
				// shown, and the result's stations are drawn on the map.
				int item_index = (cur_page_num - 1) * 10 + index;
				busline_manager.busline_search_result.setFocusStationIndex(item_index);
				dismissViewDlg();
				busline_manager.showView("BUS_LINE_STATION_MAP_VIEW", null, true);
				map_activity.addBusStationToMap(busline_manager.busline_search_result);
			}
		}
	};

	// 公交站点定位点的adapter
	public class BusstationAdapter extends BaseAdapter {
		/**
		 * The detail button's tag holds the row position. It is turned into a global index, and
		 * that station is passed as a serialized "POI" with isFromBusline set to the POI detail
		 * view.
		 */
		View.OnClickListener detailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					Integer pos = (Integer) v.getTag();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					int index = (cur_page_num - 1) * 10 + pos.intValue();
					busline_manager.busline_search_result.setFocusStationIndex(index);
					POI poi = busline_manager.busline_search_result.getStation(index);
					bundle.putSerializable("POI", poi);
					bundle.putBoolean("isFromBusline", true);
					intent.putExtras(bundle);
					dismissViewDlg();
					map_activity.showPoiDetailView(intent);
				}
			}
		};
		private POI[] mPOIList;
		private Bitmap arrow;
		private int mWidth;
		private int mHeight;

		public BusstationAdapter(BuslineSearchDlg activity, POI[] list) {
			mPOIList = list;
			// The arrow bitmap is decoded only to read its size. Half its width and height become
			// the compass rotation pivot, and the bitmap is recycled straight away.
			arrow = BitmapFactory.decodeResource(
					map_activity.getResources(), R.drawable.v2_heading_arrow);
			mWidth = arrow.getWidth() / 2;
			mHeight = arrow.getHeight() / 2;
			if (arrow != null && !arrow.isRecycled()) {
				arrow.recycle();
			}
		}

		@Override
		public int getCount() {
			return mPOIList.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the POI when a list is present, else the position as an Integer.
			return mPOIList != null ? mPOIList[position] : Integer
					.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = map_activity.getLayoutInflater()
							.inflate(R.layout.poi_item_layout, null);
					holder = new ViewHolder();
					holder.order = (ImageView) convertView
							.findViewById(R.id.order);
					holder.name = (TextView) convertView
							.findViewById(R.id.poiName);
					holder.addr = (TextView) convertView
							.findViewById(R.id.poiAddr);
					holder.disNum = (TextView) convertView
							.findViewById(R.id.poiDisNum);
					holder.disUnit = (TextView) convertView
							.findViewById(R.id.poiDisUnit);
					holder.viewDetail = (View) convertView
							.findViewById(R.id.viewMap);
					holder.viewDetail.setTag(Integer.valueOf(position));
					holder.compassView = (ImageView) convertView
							.findViewById(R.id.compassView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				POI tmp = mPOIList[position];
				holder.name.setText(tmp.custom_name);
				holder.addr.setText(tmp.custom_addr);
				// The -100 distance marker hides the distance number, unit and compass.
				if (tmp.mDistance == -100) {
					holder.disNum.setVisibility(View.INVISIBLE);
					holder.disUnit.setVisibility(View.INVISIBLE);
					holder.compassView.setVisibility(View.INVISIBLE);
				} else {
					holder.disNum.setVisibility(View.VISIBLE);
					holder.disUnit.setVisibility(View.VISIBLE);
					holder.compassView.setVisibility(View.VISIBLE);
					// MapUtil.getColorLengDesc splits the distance into number text and unit text,
					// which are shown in separate views.
					String mNUM = MapUtil.getColorLengDesc(tmp.mDistance)
							.getmNUM();
					String mUNIT = MapUtil.getColorLengDesc(tmp.mDistance)
							.getmUNIT();
					holder.disNum.setText(mNUM);
					holder.disUnit.setText(mUNIT);
				}
				holder.order.setImageResource(R.drawable.v3_search_reslist_poi);
				// The 720 degree marker means no bearing was computed, so the compass is removed
				// from layout (GONE) rather than just hidden.
				if (tmp.degree == 720.0f) {
					holder.compassView.setVisibility(View.GONE);
				} else {
					Matrix matrix = new Matrix();
					// Turns the arrow about its centre by 90 minus the station bearing minus the
					// current compass value. For example, a bearing of 30 with a compass of 0
					// gives a 60 degree rotation.
					matrix.postRotate((90.0f - tmp.degree - MapStatic.compassValue),
							mWidth, mHeight);
					holder.compassView.setImageMatrix(matrix);
					holder.compassView.setVisibility(View.VISIBLE);
				}
				// The tag is reset on every bind because a recycled row still carries the position
				// it was first inflated for.
				holder.viewDetail.setTag(Integer.valueOf(position));
				holder.viewDetail.setOnClickListener(detailListener);
			} catch (Exception excep) {
				excep.printStackTrace();
			}
			return convertView;
		}

		/**
		 * 名称 为了便于阅读，将一些公交路线的末尾括号去掉
		 */
		String[] getBusLineName(ArrayList<Bus> lines) {
			// Uses the same trimming as the line list: text from the last "(" onward is dropped,
			// so "12(A)" becomes "12"; names without "(" are kept whole.
			String[] newName = new String[lines.size()];
			for (int i = 0; i < lines.size(); i++) {
				newName[i] = lines.get(i).name;
				int pos = newName[i].lastIndexOf("(");
				if (pos != -1) {
					newName[i] = newName[i].substring(0, pos);
				}
			}
			return newName;
		}

		/**
		 * 公交路线的起点和终点的地点
		 */
		String[] getBusLineStation(ArrayList<Bus> lines) {
			// Joins each line's start and end names with "--", in list order.
			String[] newStation = new String[lines.size()];
			for (int i = 0; i < lines.size(); i++) {
				newStation[i] = lines.get(i).startName + "--"
						+ lines.get(i).endName;
			}
			return newStation;
		}
	}


	public void showIatDialog() {
		// 获取保存的引擎和采样率
		SharedPreferences settings = map_activity.getSharedPreferences(
				"SharedPreferences", 0);
		// The engine defaults to "poi". The area is MapStatic.cityName when set, else the saved
		// "CityName", else the default city.
		String engine = settings.getString("iat_engine", "poi");
		// 判断搜索的城市信息
		String area = "area=";
		if (MapStatic.cityName == null) {
			String cityname = settings.getString("CityName",
					CityList.getDefaultCityName(map_activity));
			area += cityname;
		} else
			area += MapStatic.cityName;
		iatDialog.setEngine(engine, area, null);
		// The sample rate comes from "iat_rate", defaulting to "rate16k"; an unrecognised value
		// leaves the dialog's rate unchanged.
		String op = settings.getString("iat_rate", "rate16k");
		if (op.equals("rate8k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		else if (op.equals("rate11k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		else if (op.equals("rate16k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		else if (op.equals("rate22k"))
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		iatDialog.show();
	}

	/**
	 * Recognition end and errors are ignored here.
	 */
	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins all result segments, removes Chinese full stops and trims. A non-empty result
		// fills the box with the cursor at the end and becomes mSearchName, but no search starts
		// until the user submits. isLast is not used.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult result : results) {
			builder.append(result.text);
		}
		String ttsResult = builder.toString().replaceAll("。", "").trim();
		if (ttsResult.length() > 0) {
			searchLayout.self_call = true;
			busline_keywords_edit.setText(ttsResult);
			busline_keywords_edit.setSelection(ttsResult.length());
			// self_call is lowered again once the programmatic text change is done.
			searchLayout.self_call = false;
			mSearchName = ttsResult;
		}
	}

	private void showSoftInput() {
		InputMethodManager mInputMethodManager = (InputMethodManager) map_activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it would hide a keyboard that is already
		// showing.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * page bar 
	 */
	private void setEmptyResult() {
		// Clears the list, shows the no-result notice from DialogUtil and hides all paging
		// controls.
		res_listview.setAdapter(null);
		DialogUtil.resultNull(map_activity);
		prev_page.setVisibility(View.GONE);
		next_page.setVisibility(View.GONE);
		page_divider.setVisibility(View.GONE);
	}
	
	private void setResult(int total_num) {
		// Paging controls appear only when there is more than one page; 0 or 1 hides them.
		if (total_num > 1) {
			prev_page.setVisibility(View.VISIBLE);
			next_page.setVisibility(View.VISIBLE);
			page_divider.setVisibility(View.VISIBLE);
		} else {
			prev_page.setVisibility(View.GONE);
			next_page.setVisibility(View.GONE);
			page_divider.setVisibility(View.GONE);
		}
	}


	View.OnClickListener onMoreButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == next_page) {
				// Advances only below the last page. For example, with 3 pages, page 2 moves to 3
				// and page 3 shows the last-page toast. A page the result already holds is shown
				// directly; otherwise it is downloaded and shown by the handler.
				if (cur_page_num < total_page_num) {
					cur_page_num++;
					if (cur_page_num > total_page_num) {
						cur_page_num--;
					} else {
						// 如果对下一页的内容有缓存，并且已经有缓存了，显示在列表里面
						if (mQueryType == 1) {
							mStation_List = busline_manager.busline_search_result
									.getStationArray(cur_page_num);
							if (mStation_List != null) {
								showResStationList();
								return;
							}
						}
						if (mQueryType == 2) {
							res_buslist = busline_manager.busline_search_result
									.getBusLineArray(cur_page_num);
							if (res_buslist != null) {
								showResBusList();
								return;
							}
						}
						// 如果没有缓存，去下载
						busline_manager.startNetWork(mSearchName, cur_page_num,
								map_activity.mCityCode, mHandlerBusLine);
					}
				} else {
					ToastUtil.makeToast(map_activity, "已是最后一页", Toast.LENGTH_LONG).show();
				}
			} else if (view == prev_page) {
				// Going back reads only pages the result already holds; unlike next, it never
				// makes a network request.
				if (cur_page_num > 1) {
					cur_page_num--;
					if (mQueryType == 1) {
						mStation_List = busline_manager.busline_search_result
								.getStationArray(cur_page_num);
						if (mStation_List != null) {
							showResStationList();
							return;
						}
					}
					if (mQueryType == 2) {
						res_buslist = busline_manager.busline_search_result
								.getBusLineArray(cur_page_num);
						if (res_buslist != null) {
							showResBusList();
						}
					}
				} else {
					ToastUtil.makeToast(map_activity, "已是第一页", Toast.LENGTH_LONG).show();
				}
			}
		}
	};


	private Handler mHandlerBusLine = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: the new result replaces the manager's shared one. A total size of zero or
			// less shows the empty state; otherwise page, total and type are taken from the result
			// before the matching list is shown.
			case 1001:
				// 清理菊花
				map_activity.clearDialogs(5);
				busline_manager.busline_search_result = (BusLineSearchResult) msg.obj;
				int length = busline_manager.busline_search_result.getTotalSize();
				if (length <= 0) {
					// 无结果
					setEmptyResult();
				} else {
					mQueryType = busline_manager.busline_search_result.getResultType();
					cur_page_num = busline_manager.busline_search_result.getCurPage();
					total_page_num = busline_manager.busline_search_result.getTotalPage();
					setResult(total_page_num);
					if (mQueryType == 1) {
						showResStationList();
					} else if (mQueryType == 2) {
						showResBusList();
					}
				}
				break;
			// Failure: shows the empty state and cancels the manager's search module request when
			// that module exists.
			case 1002:
				setEmptyResult();
				if (busline_manager.busline_search_module != null)
					busline_manager.busline_search_module.cancelNetwork();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 按返回键
	 */
	@Override
	public void dismissViewDlg() {
		// Closing also removes the map header and footer views and resumes the map activity. Each
		// row tap and detail button calls this before another view is shown.
		super.dismissViewDlg();
		busline_manager.revomeAllMapHeaderFooter();
		map_activity.resumeFromView();
	}
}
