/*
 * Routes bus-line screen requests for the map activity and holds the search result that those
 * screens share. Type names are checked by checkCanShow. initView builds the matching dialog or
 * map view for each of the four names and pushes it on dlg_stack. startNetWork runs a bus-line
 * search that fills busline_search_result, which BusLineDetailMapView reads on show.
 * revomeAllMapHeaderFooter detaches the header and footer bars of both map-based views.
 */
package com.autonavi.minimap.busline;

import android.content.Intent;
import android.os.Handler;

import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.BaseManager;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.module.SearchBuslineModule;

public class BusLineManager extends BaseManager{
	/**
	 * The two map views return the same strings from GetViewDlgType.
	 */
	public static final String BUS_LINE_SEARCH_VIEW = "BUS_LINE_SEARCH_VIEW";//搜索结果
	public static final String BUS_LINE_SEARCH_DETAIL_VIEW = "BUS_LINE_SEARCH_DETAIL_VIEW";
	public static final String BUS_LINE_SEARCH_DETAIL_MAP_VIEW = "BUS_LINE_SEARCH_DETAIL_MAP_VIEW";
	public static final String BUS_LINE_STATION_MAP_VIEW = "BUS_LINE_STATION_MAP_VIEW";
	protected SearchBuslineModule busline_search_module;
	//公交
	public BusLineSearchResult busline_search_result;
	
	public BusLineManager(MapActivity mapActivity) {
		super(mapActivity);
	}
	
	/**
	 * 显示公交线路相关视图时 fromActivity=5
	 */
	public void showView(String type, Intent intent, boolean pushStack) {
		// The activity is marked as entered from bus lines before the base class shows the view.
		map_activity.mFromActivity = MapActivity.MapFromBusLine;
		super.showView(type, intent, pushStack);
	}	
	
	public boolean checkCanShow(String type) {
		boolean ret = false;
		
		// Null, empty and unknown names all give false.
		if( type == null || type.length() == 0)
		{
			ret = false;
		}
		else if ( BUS_LINE_SEARCH_VIEW.equals(type) 
					|| BUS_LINE_SEARCH_DETAIL_VIEW.equals(type) 
					|| BUS_LINE_SEARCH_DETAIL_MAP_VIEW.equals(type) 
					|| BUS_LINE_STATION_MAP_VIEW.equals(type) 
			)
		{
			ret = true;
		}
		
		return ret;
	}

	public void initView(String type) {

		// Each call creates a new instance and pushes it on dlg_stack. An unrecognized non-empty
		// name leaves cur_view_dlg unchanged and pushes it again.
		if( type != null && type.length() != 0 )
		{
		    if( BUS_LINE_SEARCH_VIEW.equals(type) )
			{
		    	cur_view_dlg = new BuslineSearchDlg(this);
			}
		    else if( BUS_LINE_SEARCH_DETAIL_VIEW.equals(type) )
			{
		    	cur_view_dlg = new BusLineDetailDlg(this);
			}
		    else if( BUS_LINE_SEARCH_DETAIL_MAP_VIEW.equals(type) )
			{
		    	cur_view_dlg = new BusLineDetailMapView(this);
			}
		    else if( BUS_LINE_STATION_MAP_VIEW.equals(type) )
			{
		    	cur_view_dlg = new SearchToMapView(this);
			}
			dlg_stack.add(this.cur_view_dlg);
		} 
	}
	
	public void revomeAllMapHeaderFooter()
	{
		// The casts rely on initView creating these classes for these two type names.
		ViewDlgInterface view_dlg = getExistDlg( BUS_LINE_SEARCH_DETAIL_MAP_VIEW );
		if( view_dlg != null )
		{
			((BusLineDetailMapView)view_dlg).revomeMapHeaderFooter();
		}
		
		view_dlg = getExistDlg( BUS_LINE_STATION_MAP_VIEW );
		if( view_dlg != null )
		{
			((SearchToMapView)view_dlg).revomeMapHeaderFooter();
		}
	}
	
	/**
	 * True only for the two types that attach bars to the map rather than opening a dialog.
	 */
	public boolean containMapType( String type )
	{
		boolean ret = false;
		if( type != null && type.length() != 0 )
		{
			if( type.equals(BUS_LINE_STATION_MAP_VIEW) || type.equals(BUS_LINE_SEARCH_DETAIL_MAP_VIEW))
			{
				ret = true;
			}
		}
		return ret;
	}
	
	public void startNetWork(String mSearchName, int page, String city_code, Handler mHandlerBusLine ){
		
  		// The query is saved to the bus-line history before any request is made.
  		new HistoryCookie(this.map_activity).saveHistory(mSearchName,HistoryCookie.Busline_HistoryCookieTag);
		// The previous request's progress bar and network call are stopped, so one search at a
		// time writes into the shared result.
		if( busline_search_module != null )
		{
			busline_search_module.destroyProgressBar();
			busline_search_module.cancelNetwork();
		}
		if( busline_search_result == null )
		{
			busline_search_result = new BusLineSearchResult();
		}
		else{
			
			// Page 1 resets the result for a fresh search; other pages keep its existing contents.
			if( page == 1 )
			{
				busline_search_result.reset();
			}
		}
		
		// A null city code falls back to the activity's current city code.
		if( city_code == null )
		{
			busline_search_result.setCityCode(map_activity.mCityCode);
		}
		else{
			busline_search_result.setCityCode(city_code);
		}

		busline_search_module = new SearchBuslineModule(this.map_activity, mSearchName, busline_search_result.getCityCode(), page, busline_search_result);
		busline_search_module.setHandler(mHandlerBusLine);
		// The handler receives the outcome; type 2 and a visible progress bar are set before the
		// task starts.
		busline_search_module.setType(2);
		busline_search_module.setShowProgress(true);
		busline_search_module.startQuestTask();
	}
}
