/*
 * Shows a position search result as a paged list and hands off to the map view. setView builds the
 * search box, the list, and the back, map and paging buttons, and show(Intent) fills the list from
 * the search result held by the search manager's provider. The paging buttons move that result's
 * current POI page, using pages it already holds or asking the provider to fetch a missing page,
 * then refresh the adapter. Tapping a row either opens a bus line view or records the focused POI
 * index, logs the tap and switches to the map view. An orientation sensor listener redraws the
 * list when the heading changes.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.base.SensorHelper;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.location.wifilocation.WifiProvider;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.PosSearchView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搜索结果列表
 * 
 */
public class SearchResultDialog extends SearchBaseDialog {
	/**
	 * 页面编号 
	 */
	public static final int PAGE_ID = 3;

	/**
	 * 列表适配器
	 */
	private SearchResultAdapter adapter; 
	/**
	 * ListView控件
	 */
	private ListView mListView = null;
	/**
	 * 上一页(POI上一页)
	 */
	private View up_button;
	/**
	 * 下一页(POI下一页)
	 */
	private View down_button;
	/**
	 * 暂时的重力感应器角度
	 */
	private float tempValue = 0;

	/**
	 * 返回按钮
	 */
	private View btn_back;
	/**
	 * 到地图显示
	 */
	private View viewMap;
	/**
	 * 搜索层
	 */
	private PosSearchView searchLayout;
	/**
	 * 关键字
	 */
	private AutoCompleteEdit keyWordEdit;

	LayoutInflater inflater;

	/**
	 * -2 is LayoutParams.WRAP_CONTENT for both width and height.
	 */
	LinearLayout.LayoutParams textParagram = new LinearLayout.LayoutParams(-2, -2);
	
	/**
	 * @param manager SearchManager对象
	 */
	public SearchResultDialog(SearchManager manager) {
		super(manager);
		// This key is the one SearchToMapView passes to showView and hasDlg to reopen or find this
		// list.
		view_type = "SHOW_SEARCH_LIST_VIEW";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window pans rather than resizes when the keyboard opens over the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setView();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void setData() {
		// The first call creates the adapter over the provider's result. Later calls keep the same
		// adapter, rebuild its rows from that data and redraw.
		if(adapter == null){
			// 创建整个适配器
			adapter = new SearchResultAdapter(map_activity, search_manager.search_provider.position_search_result, this);
			// 设置适配器
			mListView.setAdapter(adapter);
		}else{
			adapter.init();
			adapter.notifyDataSetChanged();
		}
		// Each refresh scrolls back to the first row.
		mListView.setSelection(0);
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.v3_search_arround_result_list);
		
		btn_back = findViewById(R.id.view_back_btn);
		btn_back.setOnClickListener(mClickListener);
		
		searchLayout = (PosSearchView) findViewById(R.id.search_layout);
		keyWordEdit = (AutoCompleteEdit) searchLayout.findViewById(R.id.search_text);
		keyWordEdit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);//设置下拉框背景
		keyWordEdit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		keyWordEdit.setOnKeyListener(editOnKeyListener);
		keyWordEdit.setDropDownVerticalOffset(3);
		searchLayout.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {
			public void onSubmitClicked() {
				// Submitting starts a keyword search in the provider, then moves focus from the
				// edit box to the list.
				search_manager.search_provider.startKeyWordSearch(keyWordEdit.getText().toString());
				mListView.requestFocus();
			}
		});
		mListView = (ListView) findViewById(R.id.atSearchList);
		viewMap = findViewById(R.id.view_map_btn);
		up_button = findViewById(R.id.up_btn);
		down_button = findViewById(R.id.down_btn);
		up_button.setOnClickListener(clickListener);
		down_button.setOnClickListener(clickListener);
		viewMap.setOnClickListener(clickListener);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Whether bus results exist decides how a list position maps to an index in the
				// full POI list.
				Bus[] busRes = search_manager.search_provider.position_search_result.getBusResults();
				if(busRes!=null){
					// 得到点击项的类型
					int type = mListView.getAdapter().getItemViewType(position);
					switch(type){
						case 0:
							BusLineSearchResult bsr = new BusLineSearchResult();
							// Bus rows come before POI rows, so the row position is used directly
							// as the bus array index.
							bsr.addBusLine(busRes[position], true);
							bsr.setFocusBusLineIndex(0);
							bsr.setSearchName(MapStatic.keyword);
							
							Intent i = new Intent();
							i.putExtra("busline", bsr);
							i.putExtra("type", 1);	
							map_activity.busline_search_result = bsr;
							map_activity.showBuslineView(i);
							
							dismissViewDlg();
							// Returns here so a bus tap skips the POI logging and the map switch
							// below.
							search_manager.revomeAllMapHeaderFooter();
							return;
						case 1:
							int page = search_manager.search_provider.position_search_result.mCurPoiPage;
							// On page 1 the bus rows sit ahead of the POIs, so they are
							// subtracted. For example, 3 buses and position 5 give POI index 2.
							if(page<=1){
								search_manager.search_provider.position_search_result.mFocusedPoiIndex = position - adapter.getBusCount();
							}else{
								// Later pages hold 10 POIs each and have no bus rows. For example,
								// page 3 and position 4 give index 24.
								int index = (page-1)*10;
								search_manager.search_provider.position_search_result.mFocusedPoiIndex = index + position;
							}
							
							break;
					}
				}else{
					// With no bus rows the same 10-per-page formula applies, so on page 1 the
					// index equals the position.
					int page = search_manager.search_provider.position_search_result.mCurPoiPage;
					int index = (page-1)*10;
					search_manager.search_provider.position_search_result.mFocusedPoiIndex = index + position;
				}
				POI p = (POI) search_manager.search_provider.position_search_result.getPoiResults().get(search_manager.search_provider.position_search_result.mFocusedPoiIndex);
				
				// Each tap adds a log entry with page 3, button 1, action 1, the map centre and
				// the focused index and POI id as JSON.
				LogBody lb = new LogBody();
				lb.setPage(PAGE_ID);
				lb.setBtn(1);
				lb.setAction((byte)1);
				lb.setX(MapStatic.centerPt.x);
				lb.setY(MapStatic.centerPt.y);
				JSONObject jb = new JSONObject();
				try{
				jb.put("ItemId", search_manager.search_provider.position_search_result.mFocusedPoiIndex);
				jb.put("PoiId", p.mId);
				jb.put("action", "地图查看");
				}catch(Exception e1){
					e1.printStackTrace();
				}
				
				String param = jb.toString();
				lb.setParam(param);
				LogRecorder.getInstance().addLog(lb);
			
				showDataOnMap();
			}
		});
		// city_code starts empty, so the first setView takes it from the search result.
		if(city_code.length()<=0){
			city_code = search_manager.search_provider.position_search_result.getCityCode();
		}
		// The orientation sensor feeds sensorListener, which updates the compass value and redraws
		// rows.
		SensorHelper.getInstance(map_activity).startSensor(SensorManager.SENSOR_ORIENTATION);
		SensorHelper.getInstance(map_activity).setSensorListener(sensorListener);
		search_manager.search_provider.setBaseDialog(this);
		wifi_provider = WifiProvider.getInstance(map_activity);
		search_manager.search_provider.setSearchListView(this);
	}
	
	
	
	/**
	 * 到地图上显示
	 */
	void showDataOnMap()
	{
		// The list is dismissed before the map view opens with the SHOW_SEARCH_TO_MAP key and no
		// intent.
		dismissViewDlg();
		search_manager.showView("SHOW_SEARCH_TO_MAP", null, true);
	}
	
	private String city_code = "";
	
	View.OnKeyListener editOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter starts a search. Returning false lets the edit box still
			// handle every key.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch(keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					search_manager.search_provider.startKeyWordSearch(keyWordEdit
							.getText().toString());
					break;
				default:
					break;
				}
			}
			return false;
	}};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(btn_back)) {
				search_manager.onKeyBackPress();
			}
		}
	};
	
	/**
	 * 重力感应监听器
	 */
	SensorHelper.SensorHelperListener sensorListener = new SensorHelper.SensorHelperListener(){
		@Override
		public void sensorChanged(float alpha, float theta, float gama) {
			MapStatic.compassValue = alpha;
			// Rows are redrawn only when the heading moved more than 1 since the last redraw. For
			// example, 10.0 to 10.8 is skipped and 10.0 to 11.5 redraws. tempValue moves only when
			// an adapter exists.
			if(Math.abs(MapStatic.compassValue-tempValue)>1){
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					tempValue = MapStatic.compassValue;
				}
			}
			
		}
	};

	/**
	 * 设置上一页下一页的按钮
	 */
	public void setPageButton() {
		// A single result disables both buttons. Otherwise both start enabled, and up is disabled
		// only for a negative current page.
		if (search_manager.search_provider.position_search_result.mPoiTotalSize == 1) {
			up_button.setEnabled(false);
			down_button.setEnabled(false);
		} else {
			up_button.setEnabled(true);
			down_button.setEnabled(true);
			if (search_manager.search_provider.position_search_result.mCurPoiPage < 0) {
				up_button.setEnabled(false);
			} else if (search_manager.search_provider.position_search_result.mCurPoiPage >= search_manager.search_provider.position_search_result.mPoiPage) {
				down_button.setEnabled(true);
			}
		}
	}
	
	/**
	 * 点击"下一页"按钮
	 */
	public void showNextPage() {
		// The target is current page + 1, capped at downloaded pages + 1 and raised to at least 2.
		// For example, current 1 with 3 downloaded gives 2, and current 5 with 2 downloaded gives
		// 3.
		int downPage = search_manager.search_provider.position_search_result.getDownloadPoiPage() + 1;
		int curPage = search_manager.search_provider.position_search_result.mCurPoiPage + 1;
		if (curPage > downPage) {
			curPage = downPage;
		}
		if (curPage < 2) {
			curPage = 2;
		}
		// Going past the total page count is treated as the end. The current page is left unchanged.
		if (curPage > search_manager.search_provider.position_search_result.mPoiPage) {
			down_button.setEnabled(false);
			ToastUtil.makeToast(map_activity, "已经到了最后一页", Toast.LENGTH_SHORT)
					.show();
		} else {
			search_manager.search_provider.position_search_result.mCurPoiPage = curPage;
			down_button.setEnabled(true);
			// A page already held is shown directly. Bus rows are cleared because they appear only
			// on page 1.
			ArrayList<POI> pois = search_manager.search_provider.position_search_result.getPoiList(curPage);
			if (pois != null && pois.size() > 0) {
				adapter.setPoiList(pois);
				adapter.setBusList(null);
				adapter.init();
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
			} else {
				// A missing page is requested from the provider, and the list is not refreshed
				// here.
				search_manager.search_provider.startPageNetwork();
			}
		}
		setPageButton();
	}

	/**
	 * 点击"上一页"按钮
	 */
	public void showLastPage() {
		// The page is decremented first. Going below 1 clamps back to 1 with a toast and leaves
		// the list as it is.
		search_manager.search_provider.position_search_result.mCurPoiPage--;
		int curPage = search_manager.search_provider.position_search_result.mCurPoiPage;
		if (curPage < 1) {
			ToastUtil.makeToast(map_activity, "已经是第一页了",
					Toast.LENGTH_SHORT).show();
			search_manager.search_provider.position_search_result.mCurPoiPage = 1;
		} else {
			up_button.setEnabled(true);
			// The list is reloaded only when the new page is below mPoiPage.
			if (curPage > 0 && curPage < search_manager.search_provider.position_search_result.mPoiPage) {
				ArrayList<POI> poiList = search_manager.search_provider.position_search_result.getPoiList(curPage);
				adapter.setPoiList(poiList);
				// Returning to page 1 puts the bus rows back ahead of the POIs.
				if(curPage==1){
					Bus[] bus = search_manager.search_provider.position_search_result.getBusResults();
					if(bus!=null && bus.length > 0)
					{
						ArrayList<Bus> busList = new ArrayList<Bus>();
						for(Bus b : bus){
							busList.add(b);
						}
						adapter.setBusList(busList);
					}
				}
				adapter.init();
				adapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
		}
		setPageButton();
	}

	/***
	 * 添加"下一页","上一页"的监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (down_button.equals(view)) // 下一个
			{
				showNextPage();
			} else if (up_button.equals(view)) // 上一个
			{
				showLastPage();
			}else{
				// The map button clears the focused POI on both branches, so the map opens with no
				// POI focused.
				int page = search_manager.search_provider.position_search_result.mCurPoiPage;
				if (page <= 1) {
					search_manager.search_provider.position_search_result.mFocusedPoiIndex = -1;
				}else{
					int index = (page-1)*10;
					search_manager.search_provider.position_search_result.mFocusedPoiIndex = -1;
				}
				showDataOnMap();
			}
		}
	};

	/**
	 * 显示
	 */
	@Override
	public void show(Intent intent) {
		// The dialog is only shown if hidden, but the data and search text are refreshed on every
		// call.
		if(!isShowing()){
			super.show();
		}
		handleIntent(intent);
		setRightFocus();
	}

	/**
	 * 设置搜索框文字
	 */
	private void setRightFocus() {
		searchLayout.self_call = true;
		// The keyword wins, and the category name is used when the keyword is null or empty.
		if(MapStatic.keyword!=null && !MapStatic.keyword.equals("")){
			keyWordEdit.setText(MapStatic.keyword);
		}else{
			keyWordEdit.setText(MapStatic.cateName);
		}
		searchLayout.self_call = false;
	}
	
	/**
	 * 设置数据
	 * @param intent 意图
	 */
	private void handleIntent(Intent intent) {
		// A null intent keeps the list's current content.
		if(intent ==null)
			return;
		setData();
	}
	
}
