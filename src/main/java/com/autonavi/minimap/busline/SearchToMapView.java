/*
 * Shows a search header and a list-button footer on the map for bus-line station results. It
 * follows BusLineDetailMapView's pattern: it inflates once, removes all bus-line map bars, then
 * attaches its own. The header's search box is filled from MapStatic's keyword, or its category
 * name, and submits searches through the activity. The footer button returns to the bus-line
 * search view.
 */
package com.autonavi.minimap.busline;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.fromtoview.FromToBaseView;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.PosSearchView;

public class SearchToMapView implements ViewDlgInterface{
	BusLineManager mBuslinemanager;
	protected View header_view,footer_view;
	private boolean is_showing = false;
	private View btnList;
	Intent intent_;
	 /**
	  * Opens the search list through the activity's manager and pushes it on the stack.
	  */
	 View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map_activity.busline_manager.showView(BusLineManager.BUS_LINE_SEARCH_VIEW,null,true);
			}
		};
		
	public SearchToMapView(BusLineManager buslineManager) {
		super();

		this.mBuslinemanager = buslineManager;
		this.map_activity = buslineManager.map_activity;
	}
	
	public void show(FromToBaseView.ShowListener showListner,boolean useAnim, Intent intent) {
		// Views and listeners are set up only on the first show.
		if( header_view == null || footer_view == null )
		{
			header_view = map_activity.getLayoutInflater().inflate(R.layout.v3_search_show_poi_on_map_header, null);
			footer_view = map_activity.getLayoutInflater().inflate(R.layout.v3_search_show_poi_on_map_footer, null);
			setView(); 
		}
		
		setData();

		map_activity.removeAlignedViews();
		// Clears both map views' bars, including this instance's own from an earlier show, before
		// adding them again.
		this.mBuslinemanager.revomeAllMapHeaderFooter();
	    
		this.map_activity.mHeaderContainer.addView(header_view);
	    this.map_activity.mFooterContainer.addView(footer_view);
	    
		is_showing = true;
	}
	
	protected void setView(){
		btnList = (LinearLayout) footer_view.findViewById(R.id.view_list_btn);
		btnList.setOnClickListener(clickListener);

		//search
		mSearchLayout = (PosSearchView) header_view
				.findViewById(R.id.search_layout);

		keyWordEdit = (AutoCompleteEdit) mSearchLayout
				.findViewById(R.id.search_text);

		keyWordEdit
				.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
		keyWordEdit
				.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		keyWordEdit.setDropDownVerticalOffset(3);

		mSearchLayout
				.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {

					public void onSubmitClicked() {
				        // Searches the typed text with the voice flag, then clears the flag so the
				        // next typed search is not treated as voice.
				        map_activity.searchKeyWord(keyWordEdit.getText()
								.toString(), mSearchLayout.isVoiceSearch());
				        mSearchLayout.setVoiceSearch(false);
					}

				});
	}
	
	protected void setData(){
		{
			// self_call is raised only while the text is set here and lowered right after.
			mSearchLayout.self_call = true;
			// A non-empty keyword wins; otherwise the category name is shown.
			if (MapStatic.keyword != null
					&& !MapStatic.keyword.equals("")) {
				keyWordEdit
						.setText(MapStatic.keyword);
			} else {
				keyWordEdit.setText(MapStatic.cateName);
			}
			mSearchLayout.self_call = false;
		}
	}

	

	MapActivity map_activity;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public String GetViewDlgType()
	{
		// The same string as BusLineManager.BUS_LINE_STATION_MAP_VIEW, the type under which the
		// manager looks up and casts this class.
		return "BUS_LINE_STATION_MAP_VIEW";
	}

	@Override
	public void dismissViewDlg() {
		// The bars stay attached; only the flag is cleared.
		if( header_view != null && footer_view != null )
		{
			is_showing = false;
		}
	}
	
	@Override
	public boolean isViewDlgShowing() {
		return is_showing;
	}
	
	@Override
	public void showViewDlg( Intent intent ) {
		// Registers itself as the manager's current view before showing.
		mBuslinemanager.cur_view_dlg = this;
		show( null, false, intent );
	}
	private PosSearchView mSearchLayout;
	private AutoCompleteEdit keyWordEdit;

	   /**
	    * Each view is checked for null so this can run before the first show.
	    */
	   public void revomeMapHeaderFooter()
	   {
			if( header_view != null )
			{
				map_activity.mHeaderContainer.removeView(header_view);
			}
			
			if( footer_view != null )
			{
				map_activity.mFooterContainer.removeView(footer_view);
			}
	   }
}
