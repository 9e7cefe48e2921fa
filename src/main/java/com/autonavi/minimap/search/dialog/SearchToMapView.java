/*
 * Shows the search result on the map with a header search box and a footer list button. show
 * inflates both once and wires them in setView. Each show puts the current keyword or category
 * name into the search box and asks the activity to draw the provider's position search result.
 * The list button goes back to the list view, and the back button clears all dialogs and the
 * activity's POI results.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.PosSearchView;

/**
 * 在地图上显示搜索数据
 * 
 */
public class SearchToMapView extends BaseView {
	/**
	 * 列表按钮
	 */
	private View btnList;

	/**
	 * 搜索层
	 */
	private com.autonavi.minimap.widget.PosSearchView mSearchLayout;
	/**
	 * 返回按钮
	 */
	private View btn_back;
	/**
	 * 关键字对象
	 */
	private com.autonavi.minimap.widget.AutoCompleteEdit keyWordEdit;

	Intent intent_;

	/**
	 * @param ovldm SearchManager对象
	 * @param intent 意图
	 */
	public SearchToMapView(SearchManager ovldm, Intent intent) {
		super(ovldm);
		this.intent_ = intent;
		// This key matches the one SearchResultDialog passes to showView when it switches to the
		// map.
		view_type = "SHOW_SEARCH_TO_MAP";
	}

	/**
	 * 设置布局
	 */
	@Override
	protected void setView() {
		btnList = (LinearLayout) footer_view.findViewById(R.id.view_list_btn);
		btnList.setOnClickListener(clickListener);
		mSearchLayout = (PosSearchView) header_view.findViewById(R.id.search_layout);
		btn_back = (View) header_view.findViewById(R.id.view_back_btn);
		btn_back.setOnClickListener(clickListener);
		keyWordEdit = (AutoCompleteEdit) mSearchLayout.findViewById(R.id.search_text);
		keyWordEdit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);//设置下拉框背景
		keyWordEdit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		keyWordEdit.setDropDownVerticalOffset(3);
		mSearchLayout.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {
			public void onSubmitClicked() {
				// The search runs through the activity with the voice flag, which is then reset so
				// the next submit counts as typed.
				map_activity.searchKeyWord(keyWordEdit.getText().toString(), mSearchLayout.isVoiceSearch());
				mSearchLayout.setVoiceSearch(false);
			}
		});
		
	}

	/**
	 * 事件监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if ( view == btnList  ) {
				// The POI detail dialog is removed first. An existing list dialog is reached by
				// back press. Otherwise this view is removed and the list is rebuilt with a
				// non-null empty intent, so its handleIntent calls setData.
				search_manager.removeDlg("SHOW_POI_DETAIL");
				if(!search_manager.hasDlg("SHOW_SEARCH_LIST_VIEW")){
					search_manager.removeDlg("SHOW_SEARCH_TO_MAP");
					map_activity.search_manager.showView("SHOW_SEARCH_LIST_VIEW", new Intent(), true);
				}else{
					search_manager.onKeyBackPress();
				}
			}else if(view == btn_back){
				// Back clears every dialog along with the POIs and results held by the activity.
				search_manager.clearAllDlg();
				map_activity.clearPoi();
				map_activity.position_search_result = null;
			}
		}
	};

	/**
	 * 显示界面信息
	 */
	@Override
	public void show(ShowListener showListener, boolean clear_old, Intent intent) {
		// Header and footer are inflated only once, so setView and its listeners are wired a
		// single time.
		if(header_view==null|| footer_view==null){
			header_view 	= 	map_activity.getLayoutInflater().inflate(R.layout.v3_search_show_poi_on_map_header, null);
			footer_view  	= 	map_activity.getLayoutInflater().inflate(R.layout.v3_search_show_poi_on_map_footer, null);
			setView();
		}
		setData();
		// clear_old is always passed as false, whatever the caller gives.
		super.show(showListener, false, intent);
	}
	
	@Override
	protected void setData() {
		mSearchLayout.self_call = true;
		if(MapStatic.keyword!=null && !MapStatic.keyword.equals("")){
			keyWordEdit.setText(MapStatic.keyword);
		}else{
			keyWordEdit.setText(MapStatic.cateName);
		}
		mSearchLayout.self_call = false;
		// The result is drawn on the map after the search text is set.
		map_activity.addPoiSearchToMap(search_manager.search_provider.position_search_result);
	}
}
