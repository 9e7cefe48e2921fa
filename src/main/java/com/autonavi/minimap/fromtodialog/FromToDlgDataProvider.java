/*
 * Holds the start, via and end point state behind the route dialog and drives the chain of lookups
 * that turns typed text into coordinates before a bus or car route is requested. Each point has a
 * POI, its text, a have-coordinate flag and the candidates from its last position search.
 * startNetWork resolves the start point first. Each step either launches a position search, whose
 * reply lands in fromPSHandle, midPSHandle or toPSHandle, or moves on when the point already has
 * coordinates: start, then via (if its row is shown and filled), then end, then the route request.
 * Replies pass through word-correction and city-suggestion dialogs, which may restart a lookup
 * with message 2000, and all searches share position_search_result and pois_buf.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.CitySuggestion;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.BusRouteModule;
import com.autonavi.minimap.module.CarRouteModule;
import com.autonavi.minimap.module.SearchPositionModule;
import com.autonavi.minimap.util.IllegalStringUtil;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.ListDialog;

import java.util.ArrayList;

public class FromToDlgDataProvider {

	/**
	 *********关联用户输入数据*************
	 */
	//起点信息
	public POI from_poi = null;
	/**
	 * Text of the start point as last read from the start edit box or set from a chosen POI; it is
	 * compared with my_place and map_place to decide whether it is saved to keyword history.
	 */
	public String from_string = "";
	
	//终点信息
	public POI to_poi = null;
	public String to_string = "";
	
	//进行操作状态标示
	public int poi_type = -1;
	
	//位置搜索返回的当前数据
	public POI[] pois_buf = null;
	
	
	/**
	 * 途经点信息
	 */
	public String mid_string = "";
	/**
	 * True once the via point has coordinates, whether passed in, picked on the map or chosen from
	 * search results; while false, startMidNetWork searches mid_string.
	 */
	public boolean mid_have_cordinate = false;
	/**
	 * Candidate names shown in the via choice list, matching mid_pois by index.
	 */
	public String[] mid_names_array = null;
	public POI[] mid_pois;
	public POI mid_poi;
	
	//路径搜索相关信息
	public int fromto_type = 1;
	/**
	 * Passed unchanged to both BusRouteModule and CarRouteModule.
	 */
	public int method_ = 0;
	
	//起点属性
	public boolean from_have_cordinate = false;
	public String[] from_names_array = null;
	public POI[] from_pois;
	
	//终点属性
	public boolean to_have_cordinate = false;
	public String[] to_names_array = null;
	public POI[] to_pois;
	
	/**
	 * Set from a city suggestion, either the only one or the one the user taps, and used as both
	 * the from and to city code of a bus route search; null until a city suggestion is handled.
	 */
	String city_code;
	/**
	 * Keeps the dialog and the three shared result holders, and copies the current my-place and
	 * map-place labels from MapStatic, which later tell placeholder texts apart from typed
	 * keywords.
	 */
	public FromToDlgDataProvider(FromToDialog dlg, PositionSearchResult s1, 
			CarPathSearchResult s2, BusPathSearchResult s3){
		from_to_view = dlg;
		my_place = MapStatic.myPlace;
		map_place = MapStatic.mapPlace;
		position_search_result = s1;
		car_path_search_result = s2;
		bus_path_search_result = s3;
	}

	/**
	 * Supplies the edit boxes, the via row, the slot being set and the route handlers, and
	 * receives alerts and data refreshes.
	 */
	FromToDialog from_to_view;
	
	String my_place = "";
	String map_place = "";
	
	PositionSearchResult position_search_result;
	/**
	 * Only the latest position search module is kept; startSearchPosNetWork cancels the previous
	 * one before replacing it.
	 */
	SearchPositionModule poi_search_module = null;
	
	CarPathSearchResult car_path_search_result;
	CarRouteModule car_path_module;
	
	BusPathSearchResult bus_path_search_result;
	BusRouteModule bus_path_module;
	
	/*
	 * 解析Intent信息
	 */
	void handleIntent(Intent i){
		// PoiType is read from the extras and is -1 when there are none; types 0, 1, 3, 4 and 5
		// carry serialized POIs and return at once, type 2 carries raw coordinates and names, and
		// any other type falls through to the my-location default at the end.
		Bundle bd = null;
		if(i != null){
			bd = i.getExtras();
		}
		poi_type = -1;
		if(bd != null){
			poi_type = bd.getInt("PoiType", -1);
		}
		if(bd != null){
			if(poi_type == 0){
				// Type 0 sets only the start point; if its name equals the my-place label, its
				// point is replaced with the latest GPS fix when a location exists.
				from_poi = (POI)bd.getSerializable("Point");
				from_string = from_poi.getmName();
				from_have_cordinate = true;
				if(from_string != null && from_string.equals(my_place)){
					if(LocationActivity.mGpsController != null
						&& LocationActivity.mGpsController.mLocation != null){
						from_poi.mPoint = LocationActivity.mGpsController.getLatestLocation();
					}
				}
				return;
			}else if(poi_type == 1){
				to_poi = (POI)bd.getSerializable("Point");
				to_string = to_poi.getmName();
				to_have_cordinate = true;
				// Type 1 sets the end point and, unless the end is itself my place, fills the
				// start with my place at the latest GPS location; without a fix the start stays an
				// unnamed POI with no coordinate flag.
				if(to_string == null || !to_string.equals(my_place)){
					from_poi = new POI();
					if(LocationActivity.mGpsController != null
							&& LocationActivity.mGpsController.mLocation != null){
						from_poi.mPoint = LocationActivity.mGpsController.getLatestLocation();
						from_poi.setmName(my_place, true);
						from_string = from_poi.getmName();
						from_have_cordinate = true;
					}
				}
				return;

			}else if(poi_type == 3){
				// Type 3 sets start and end and clears any via point.
				from_poi = (POI)bd.getSerializable("FromPoint");
				from_string = from_poi.getmName();
				from_have_cordinate = true;
				to_poi = (POI)bd.getSerializable("ToPoint");
				to_string = to_poi.getmName();
				to_have_cordinate = true;
				
				mid_poi = null;
				mid_string = "";
				mid_have_cordinate = false;
				return;
			}else if(poi_type == 4){
				// Type 4 sets start and via and clears the end; because it returns here, to_poi
				// stays null after this method.
				from_poi = (POI)bd.getSerializable("FromPoint");
				from_string = from_poi.getmName();
				from_have_cordinate = true;
				mid_poi = (POI)bd.getSerializable("MidPoint");
				mid_string = mid_poi.getmName();
				mid_have_cordinate = true;
				
				to_poi = null;
				to_string = "";
				to_have_cordinate = false;
				return;
			}else if(poi_type == 5){
				// Type 5 sets via and end and clears the start; because it returns here, from_poi
				// stays null after this method.
				mid_poi = (POI)bd.getSerializable("MidPoint");
				mid_string = mid_poi.getmName();
				mid_have_cordinate = true;
				to_poi = (POI)bd.getSerializable("ToPoint");
				to_string = to_poi.getmName();
				to_have_cordinate = true;
				
				from_poi = null;
				from_string = "";
				from_have_cordinate = false;
				return;
			}
			else if(poi_type == 2){
				// Type 2 only takes effect when start name, end name and dirflg are all non-empty,
				// and dirflg is not used beyond that check. Coordinates apply only when both are
				// positive: a start of (0, 5) keeps its name but leaves from_have_cordinate false.
				int StartPointX = bd.getInt("StartPointX");
				int StartPointY = bd.getInt("StartPointY");
				int EndPointX = bd.getInt("EndPointX");
				int EndPointY = bd.getInt("EndPointY");
				String sn = bd.getString("StartName");
				String en = bd.getString("EndName");
				String dn = bd.getString("dirflg");
				if(sn != null && sn.length() > 0 && en != null && en.length() > 0
						&& dn != null && dn.length() > 0){
					from_poi = new POI();
					from_poi.custom_name = sn;
					from_string = sn;
					if(StartPointX > 0 && StartPointY > 0){
						from_poi.mPoint.x = StartPointX;
						from_poi.mPoint.y = StartPointY;
						from_have_cordinate = true;
					}

					to_poi = new POI();
					to_poi.custom_name = en;
					to_string = en;
					if(EndPointX > 0 && EndPointY > 0){
						to_poi.mPoint.x = EndPointX;
						to_poi.mPoint.y = EndPointY;
						to_have_cordinate = true;
					}
				}


			}
		}
		//如果起点有数据，则不需要处理
		//如果起点没有数据，则需要==我的位置
		if(from_poi == null){
			// Reached for type 2, unknown types and missing extras. An absent start becomes my
			// place when a GPS location exists, and an absent end becomes an empty POI, so
			// startCarBusRoute has a to_poi to read.
			from_poi = new POI();
			if(LocationActivity.mGpsController != null
				&& LocationActivity.mGpsController.mLocation != null){
				from_poi.mPoint = LocationActivity.mGpsController.getLatestLocation();
				from_poi.setmName(my_place, true);
				from_string = from_poi.getmName();
				from_have_cordinate = true;				
			}
			
			//如果终点没有数据，则终点为空
			if(to_poi == null){
				to_poi = new POI();
			}
		}

	}
	/**
	 * 刷新起点
	 */
	public void refreshMyPlace(){
		// Only a start labelled as my place follows the GPS, and a null latest location leaves the
		// previous point in place.
		if(from_string != null && from_string.equals(my_place)){
			if(LocationActivity.mGpsController != null
					&& LocationActivity.mGpsController.mLocation != null){
				GeoPoint pt = LocationActivity.mGpsController.getLatestLocation();
				if(pt != null){
					from_poi.mPoint = pt;
				}
			}
		}
	}
	/*
	 * 当onActivityResult调用，来处理FromTo Dialog或者途径点在用户在别的Activity设置好数据后的相关处理
	 * 这些数据包括起点，终点，或者途径点
	 */
	void handleActivityResult(int requestCode, int resultCode, Intent data){
		// requestCode is not examined, and any result other than RESULT_OK changes nothing.
		// which_poi_to_set on the dialog picks the slot (0 start, 1 end, 2 via); the returned POI
		// is renamed to the map-place label and marked as having coordinates.
		if (resultCode == Activity.RESULT_OK) {
			if ( from_to_view.which_poi_to_set == 0) {// 起点
				from_poi = (POI) data.getSerializableExtra("POI");
				from_poi.setmName(map_place, true);
				from_string = from_poi.getmName();
				from_have_cordinate = true;
			} else if ( from_to_view.which_poi_to_set == 1) {// 终点
				to_poi = (POI) data.getSerializableExtra("POI");
				to_poi.setmName(map_place, true);
				to_string = to_poi.getmName();
				to_have_cordinate = true;
			} else if ( from_to_view.which_poi_to_set == 2) {// 途经点
				mid_poi = (POI) data.getSerializableExtra("POI");
				mid_poi.setmName(map_place, true);
				mid_string = mid_poi.getmName();
				mid_have_cordinate = true;
			}
		
		}
	}//handleActivityResult
	

	/*
	 * 开始网络线程
	 */
	public void startNetWork(){
		// Every lookup begins at the start point; the handlers continue the chain after each
		// asynchronous search.
		startFromNetWork();
	}
	/*
	 * 取起点
	 */
    private void startFromNetWork(){
    	//获取UI数据
    	if(from_to_view != null && from_to_view.from_keyword_et != null){
    		// The edit box text replaces the stored start text, but from_have_cordinate keeps its
    		// value here.
    		from_string = from_to_view.from_keyword_et.getText().toString();
    	}
    	//如果起点不能自动完成，则开始自动完成
    	if( !from_string.equals(map_place)
				&& !from_string.equals(my_place)
				&& !from_have_cordinate){
			
			//将起始点信息存入cookie中
    		new HistoryCookie(FromToBaseDlg.map_activity)
			.saveHistory(from_string, HistoryCookie.KeyWord_HistoryCookieTag);
		}
		// The shared candidate buffer is cleared before the next step. A start without coordinates
		// is searched by text with the reply going to fromPSHandle; otherwise the via step
		// follows.
		pois_buf = null;
		//如果没有坐标，则开始自动完成
		if(!from_have_cordinate){			
			//开启网络请求线程
			startSearchPosNetWork(FromToBaseDlg.map_activity, from_string, 1, fromPSHandle);
		}
		//如果有坐标
		else{
			//途经点信息
			startMidNetWork();
		}
    }
    
    /**
     * 取终点
     *
     */
    private void startToNetWork(){
    	//获取UI数据
    	if(from_to_view != null && from_to_view.to_keyword_et != null){
    		// Mirrors the start step for the end point; once the end has coordinates, the route
    		// request starts directly.
    		to_string = from_to_view.to_keyword_et.getText().toString();
    	}
    	//如果终点不能自动完成，则开始自动完成
    	if( !to_string.equals(map_place)
				&& !to_string.equals(my_place)
				&& !to_have_cordinate){
			
			//将终点信息存入cookie中
    		new HistoryCookie(FromToBaseDlg.map_activity)
			.saveHistory(to_string, HistoryCookie.KeyWord_HistoryCookieTag);
		}
		pois_buf = null;
		//如果没有坐标，则开始自动完成
		if(!to_have_cordinate){			
			//开启网络请求线程
			startSearchPosNetWork(FromToBaseDlg.map_activity, to_string, 1, toPSHandle);
		}
		//如果有坐标
		else{
			//启动路径线程
			startCarBusRoute();
		}
    }
	
	/*
	 * 取途经点
	 */
    private void startMidNetWork(){
    	// This step reads the dialog's via row, so from_to_view must be set. A hidden row or an
    	// empty via text both skip straight to the end point.
    	if(from_to_view.mid_pos_layout.getVisibility() == View.GONE){
    		startToNetWork();
    	}else{
        	//获取UI数据
        	if(from_to_view != null && from_to_view.mid_keyword_et != null){
        		mid_string = from_to_view.mid_keyword_et.getText().toString();
        	}
        	if(mid_string == null || mid_string.length() <= 0){
        		startToNetWork();
        	}else{
            	//如果途经点不能自动完成，则开始自动完成
            	if( !mid_string.equals(map_place)
    				&& !mid_string.equals(my_place)
    				&& !mid_have_cordinate){
    			
    			//将途经点信息存入cookie中
        		new HistoryCookie(FromToBaseDlg.map_activity)
    			.saveHistory(mid_string, HistoryCookie.KeyWord_HistoryCookieTag);
    		}
    		// With coordinates already known, the via search is skipped and the end step follows.
    		pois_buf = null;
    		//如果没有坐标，则开始自动完成
    		if(!mid_have_cordinate){			
    			//开启网络请求线程
    			startSearchPosNetWork(FromToBaseDlg.map_activity, mid_string, 1, midPSHandle);
    		}
    		//如果有坐标
    		else{
    			startToNetWork();
    		}
        	}

    	}

    }
	
	/*开始位置搜索网络请求
	 * 
	 */
	void startSearchPosNetWork(Context ctxt,
				String keyword,
				int page,
				Handler h){

		// Cancelling the previous search first keeps a single search in flight, since every search
		// writes into the same position_search_result, which is reset before reuse.
		if(poi_search_module != null)
			poi_search_module.cancelNetwork();
		
		poi_search_module = new SearchPositionModule(ctxt, keyword, page);
		poi_search_module.setHandler(h);
		
		
		position_search_result.reset();
		poi_search_module.setPositionSearchResult(position_search_result);
		// The three handlers treat 1001 as results ready in position_search_result and 1002 as an
		// error whose text is in msg.obj.
		poi_search_module.startAssQuestTask(null, 0);
	}

	/*
	 * 开始路径网络请求
	 */
	private void startRouteNetWork(int mFromToType){
		// fromto_type picks the mode: 1 asks for a bus route using city_code for both ends and no
		// via point, 2 asks for a car route; other values start nothing.
		switch(mFromToType){
		case 1:
			//搜索公交路径
			if(bus_path_module != null)bus_path_module.cancelNetwork();
			bus_path_search_result.reset();
			bus_path_search_result.setFromCityCode(city_code);
			bus_path_search_result.setToCityCode(city_code);
			bus_path_module = new BusRouteModule(FromToBaseDlg.map_activity,
					from_poi.getCopy(), to_poi.getCopy(),
					method_, bus_path_search_result);
			bus_path_module.setHandler(from_to_view.mHandlerBusRoute);
			bus_path_module.startQuestTask();
			
			break;
		case 2:
			//搜索开车路径
			if(car_path_module != null)car_path_module.cancelNetwork();
			car_path_module = new CarRouteModule(FromToBaseDlg.map_activity,
					from_poi.getCopy(), to_poi.getCopy(),
					method_);
			// The via point is added to the car request only when mid_poi is set.
			if(mid_poi != null){
				car_path_module.setMidPOI(mid_poi.getCopy());
			}
			car_path_search_result.reset();
			car_path_module.setCarPathSearchResult(car_path_search_result);
			car_path_module.setHandler(from_to_view.mHandlerCarRoute);
			car_path_module.startQuestTask();
			
			break;
		default:
			break;
		}
		
	}//startRouteNetWork
	

	
	/*
	 * 重置途经点, 如果用户有改动
	 */
	public void resetMidPoi(){
			// Clearing the flag makes startMidNetWork search mid_string afresh; the empty
			// mid_string makes it skip the via point entirely until new text is read from the edit
			// box.
			mid_have_cordinate = false;
			mid_poi = null;
			mid_string = "";
	}
	
	
	
	// 对于可能的替换用词的处理
	private void showSelectSuggestionDialogEx(final String[] suggestions,
			String title, int which, final Handler handler,
			final AutoCompleteEdit edit, final boolean isMix) {
		// In mixed mode the last item is the user's own text: picking it clears the word
		// suggestions and re-sends 1001 to the handler. Any other item is written into the edit
		// box with self_call true only while setText runs, and then the dialog's commit is called.
		AlertDialog.Builder ab = new AlertDialog.Builder(FromToBaseDlg.map_activity);
		ab.setTitle(title);
		ab.setItems(suggestions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isMix && which == suggestions.length - 1) {
					Message msg = handler.obtainMessage(1001);
					position_search_result.clearWordSuggestions();
					msg.sendToTarget();
				} else {
					from_to_view.self_call = true;
					edit.setText(suggestions[which]);
					from_to_view.self_call = false;
					from_to_view.commit();
				}
			}
		});	
		ab.create().show();
	}

	void dealWithData(){
		// Takes the position results into pois_buf; handleLocate may replace them with city
		// suggestions afterwards.
		pois_buf = position_search_result.getPoiResultsArray();		
	}
	
	public boolean errorCorrection(final AutoCompleteEdit edit, final Handler handler) {
		boolean status = false;
		// Returns true when a word-suggestion dialog was shown, which tells the handler to stop
		// and wait for the choice. If position results also exist, the current edit text is
		// appended last: suggestions A and B plus results give items A, B and the typed text, with
		// isMix true.
		String[] senStrings = position_search_result.getWordSuggest();
		if (senStrings != null) {
			ArrayList<String> senStringsList = new ArrayList<String>();
			for (String word : senStrings) {
				senStringsList.add(word);
			}
			if (senStrings != null) {
				if (senStrings.length > 0) {
					boolean isMix = false;
					if (pois_buf != null) {
						isMix = true;
						senStringsList.add(edit.getText().toString());
					}
					showSelectSuggestionDialogEx(senStringsList
							.toArray(new String[0]), FromToBaseDlg.map_activity
							.getString(R.string.is_find).toString(),
							0, handler, edit, isMix);
					status = true;
				}
			}
		}
		return status;
	}

	public boolean handleCitySuggest(Handler handler) {
		// A single suggested city is applied at once and 2000 is sent to redo the lookup; several
		// cities open a chooser whose pick does the same. Both paths update the global
		// MapStatic.cityCode as well as city_code, and true tells the caller to stop.
		boolean status = false;
		final ArrayList<CitySuggestion> cs = position_search_result
				.getCitySuggestion();
		if (cs != null && cs.size() > 0) {
			status = true;
			if (cs.size() == 1) {
				MapStatic.cityCode = cs.get(0).citycode;
				city_code = cs.get(0).citycode;
				handler.sendEmptyMessage(2000);
			} else {
				showCitySugesstionDlg(cs, "在以下城市找到相关", handler);
			}
		}
		return status;
	}

	private void showCitySugesstionDlg(final ArrayList<CitySuggestion> cs,
			String title, final Handler handler) {
		// Each row shows the city name and its result count, so a resultnum of 12 gives
		// "name(12)"; the tapped row index maps straight back into cs.
		String[] text = new String[cs.size()];
		for (int i = 0; i < text.length; i++) {
			CitySuggestion item = cs.get(i);
			text[i] = item.name + "(" + item.resultnum + ")";
		}
		new AlertDialog.Builder(FromToBaseDlg.map_activity).setTitle(title).setItems(
				text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CitySuggestion item = cs.get(which);
						MapStatic.cityCode = item.citycode;
						city_code = item.citycode;
						handler.sendEmptyMessage(2000);
					}
				}).create().show();
	}
	
	/**
	 * Replies to the start point search: 2000 reruns the start step after a city was chosen, 1001
	 * goes through correction, city choice and candidates, and 1002 shows the error and cancels
	 * the search.
	 */
	private Handler fromPSHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2000:
			{
				startFromNetWork();
			}
				break;
			case 1001:
			{
				//获取数据
				dealWithData();
				//错词校正
				if(!errorCorrection(from_to_view.from_keyword_et, fromPSHandle)){
					if(!handleCitySuggest(fromPSHandle)){
						//处理定位信息
						handleLocate();
						
						//如果数据有效
						if(pois_buf != null && pois_buf.length > 0){
							//共处字符串
							from_pois = pois_buf;

							//刷新列表
							if(from_have_cordinate){
								// When the start is already fixed, the names list just holds its
								// name and the chain moves on to the via point or the end.
								from_names_array = new String[1];
								from_names_array[0] = from_poi.getmName();
								
								checkMidPos();
							}
							else{
							
								// A single candidate is taken without asking; several open a list
								// whose tap does the same work for the chosen index.
								if(from_pois.length == 1){
									
									from_poi = from_pois[0];
									from_string = from_poi.getmName();
									from_have_cordinate = true;
									
									//数据刷新
									from_to_view.refreshData();
									checkMidPos();
								}
								else{
									from_names_array = new String[from_pois.length];
									for(int i = 0; i < from_pois.length; ++i){
										from_names_array[i] = from_pois[i].getmName();
									}

									ArrayAdapter<String> la = new ArrayAdapter<String>(FromToBaseDlg.map_activity, 
							    			R.layout.v3_list_dialog_item, from_names_array);
									final ListDialog lg = new ListDialog(FromToBaseDlg.map_activity);
									AdapterView.OnItemClickListener xxx = new AdapterView.OnItemClickListener(){


										public void onItemClick(AdapterView<?> arg0,
												View arg1, int position, long arg3) {
											
											from_string = from_names_array[position];
											from_poi = from_pois[position];
											
											from_have_cordinate = true;
											
											//刷新
											from_to_view.refreshData();
											checkMidPos();
											
											lg.dismiss();
										}

										
									};//onItemClickListener
									lg.setDlgTitle("选择起点");
									lg.setAdapter(la);
									lg.setOnItemClickListener(xxx);
									lg.show();							
								}
							}
						}//有效数据
						else{
							// With no candidates, the chain stops here with an alert.
							from_to_view.alert(R.string.act_fromto_error_nonestart);
						}
					}
					
				}
			}

				break;
			case 1002:
			{
				from_to_view.alert(msg.obj.toString());
				if(poi_search_module != null)
					poi_search_module.cancelNetwork();
			}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Same flow as fromPSHandle for the via point. Once the via point is fixed, it goes to the
	 * route request when the end already has coordinates and to the end step otherwise; message
	 * 2000 here reruns the chain from the start point.
	 */
	private Handler midPSHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2000:
			{
				startFromNetWork();
			}
				break;
			case 1001:
			{
				//获取数据
				dealWithData();
				//错词校正
				if(!errorCorrection(from_to_view.mid_keyword_et, midPSHandle)){
					if(!handleCitySuggest(midPSHandle)){
						//处理定位信息
						handleLocate();
						
						//如果数据有效
						if(pois_buf != null && pois_buf.length > 0){
							//共处字符串
							mid_pois = pois_buf;

							//刷新列表
							if(mid_have_cordinate){
								mid_names_array = new String[1];
								mid_names_array[0] = mid_poi.getmName();
								
								if(to_have_cordinate){
									startCarBusRoute();
								}else{
									startToNetWork();
								}
							}
							else{
							
								// A single via candidate is taken directly; several open a choice
								// list.
								if(mid_pois.length == 1){
									
									mid_poi = mid_pois[0];
									mid_string = mid_poi.getmName();
									mid_have_cordinate = true;
									
									//数据刷新
									from_to_view.refreshData();
									if(to_have_cordinate){
										startCarBusRoute();
									}else{
										startToNetWork();
									}
								}
								else{
									mid_names_array = new String[mid_pois.length];
									for(int i = 0; i < mid_pois.length; ++i){
										mid_names_array[i] = mid_pois[i].getmName();
									}

									ArrayAdapter<String> la = new ArrayAdapter<String>(FromToBaseDlg.map_activity, 
							    			R.layout.v3_list_dialog_item, mid_names_array);
									final ListDialog lg = new ListDialog(FromToBaseDlg.map_activity);
									AdapterView.OnItemClickListener xxx = new AdapterView.OnItemClickListener(){


										public void onItemClick(AdapterView<?> arg0,
												View arg1, int position, long arg3) {
											
											mid_string = mid_names_array[position];
											mid_poi = mid_pois[position];
											
											mid_have_cordinate = true;
											
											//刷新
											from_to_view.refreshData();
											if(to_have_cordinate){
												startCarBusRoute();
											}else{
												startToNetWork();
											}
											
											lg.dismiss();
										}

										
									};//onItemClickListener
									lg.setDlgTitle("选择途经点");
									lg.setAdapter(la);
									lg.setOnItemClickListener(xxx);
									lg.show();							
								}
							}
						}//有效数据
						else{
							from_to_view.alert(R.string.act_fromto_error_nonestart);
						}
					}
					
				}
			}

				break;
			case 1002:
			{
				from_to_view.alert(msg.obj.toString());
				if(poi_search_module != null)
					poi_search_module.cancelNetwork();
			}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Last link of the chain: once the end point is fixed, by an existing coordinate, a single
	 * candidate or a list choice, the route request starts.
	 */
	private Handler toPSHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2000:
			{
				startToNetWork();
			}
				break;
			case 1001:
			{
				//获取数据
				dealWithData();

				//错词校正
				if(!errorCorrection(from_to_view.to_keyword_et, toPSHandle)){
					if(!handleCitySuggest(toPSHandle)){

						//处理定位信息
						handleLocate();
						
						//如果数据有效
						if(pois_buf != null && pois_buf.length > 0){
							//共处字符串
							to_pois = pois_buf;
							// Unlike the other two handlers, this one clears the buffer right
							// after copying it to to_pois.
							pois_buf = null;
							
							if(to_have_cordinate){
								to_names_array = new String[1];
								to_names_array[0] = to_poi.getmName();
								
								startCarBusRoute();
							}
							else{
							
								if(to_pois.length == 1){
									
									to_poi = to_pois[0];
									to_string = to_poi.getmName();
									to_have_cordinate = true;
									
									//数据刷新
									from_to_view.refreshData();
									startCarBusRoute();
								}
								else{
									to_names_array = new String[to_pois.length];
									for(int i = 0; i < to_pois.length; ++i){
										to_names_array[i] = to_pois[i].getmName();
									}

									ArrayAdapter<String> la = new ArrayAdapter<String>(FromToBaseDlg.map_activity, 
							    			R.layout.v3_list_dialog_item, to_names_array);
									final ListDialog lg = new ListDialog(FromToBaseDlg.map_activity);
									AdapterView.OnItemClickListener xxx = new AdapterView.OnItemClickListener(){


										public void onItemClick(AdapterView<?> arg0,
												View arg1, int position, long arg3) {
											
											to_string = to_names_array[position];
											to_poi = to_pois[position];
											
											to_have_cordinate = true;
											
											//刷新
											from_to_view.refreshData();
											
											//启动路径搜索
											startCarBusRoute();
											
											lg.dismiss();
										}

										
									};//onItemClickListener
									lg.setDlgTitle("选择终点");
									lg.setAdapter(la);
									lg.setOnItemClickListener(xxx);
									lg.show();							
								}
							}
						}//有效数据
						else{
							// Empty results end the chain with the no-end alert.
							from_to_view.alert(R.string.act_fromto_error_noneend);
						}
					}
				}
			}

				break;
			case 1002:
			{
				from_to_view.alert(msg.obj.toString());
				if(poi_search_module != null)
					poi_search_module.cancelNetwork();
			}
				break;
				default:
					break;
			}
		}
	};
	
	

	//处理返回的定位结果
	private void handleLocate(){
		// City-level results, when present, replace the POI results in pois_buf, so the candidate
		// list then offers cities.
		ArrayList<POI> citys = position_search_result.getCitySuggestions();
		if(citys != null && citys.size() > 0){
			pois_buf = citys.toArray(new POI[0]);
		}
	}

	/**
	 * 检查途经点，
	 * 然后取终点或者启动路径搜索
	 */
	private void checkMidPos(){
		// Called once the start is fixed; with the via row shown it hands over to startMidNetWork,
		// which itself skips an empty via text.
		if(from_to_view.mid_pos_layout.getVisibility() == View.VISIBLE){
			startMidNetWork();
		}else{
			if(to_have_cordinate){
				//启动路径搜索
				startCarBusRoute();
			}else{
				startToNetWork();
			}
		}

	}	
	/**
	 * 搜索路径
	 */
	private void startCarBusRoute(){
		//基础检查
		if(from_poi.mPoint.x == to_poi.mPoint.x && from_poi.mPoint.y == to_poi.mPoint.y){
			// Start and end with the same x and y are refused before any request: both at (100,
			// 200) shows the same-position alert, and no route is asked for.
			from_to_view.alert(R.string.act_frposconfirm_error_sampleposition);
			return;
		}
		// The via checks apply only when the via point has coordinates, and matching the start or
		// the end each gets its own alert.
		if(mid_poi != null && mid_have_cordinate){
			if(from_poi.mPoint.x == mid_poi.mPoint.x && from_poi.mPoint.y == mid_poi.mPoint.y){
				from_to_view.alert(R.string.act_frposconfirm_error_mid_equal_start);
				return;
			}
			if(to_poi.mPoint.x == mid_poi.mPoint.x && to_poi.mPoint.y == mid_poi.mPoint.y){
				from_to_view.alert(R.string.act_frposconfirm_error_mid_equal_to);
				return;
			}
		}

		//启动路径搜索
		startRouteNetWork(fromto_type);
	}	
	
	/**
	 * 取得地图中心点
	 */
	GeoPoint getMapCenter(){
		// Reads the saved map centre from private preferences. A missing or zero X or Y falls back
		// to its fixed default separately, so a stored X with a zero Y gives the stored X with the
		// default Y.
		SharedPreferences preferences=FromToBaseDlg.map_activity.getSharedPreferences("SharedPreferences",Context.MODE_PRIVATE);
		int mX = preferences.getInt("X", 221010326);
		if(mX == 0) mX = 221010326;
		int mY = preferences.getInt("Y", 101713397);
		if(mY == 0) mY = 101713397;
		GeoPoint geoPoint=new GeoPoint(mX , mY);
		return geoPoint;
	}
	
	/**
	 * 取消车路径线程
	 */
	public void cancelCarRouteNetwork(){
		if(car_path_module != null)car_path_module.cancelNetwork();
	}

	/**
	 * 关闭公交路径线程
	 */
	public void cancelBusRouteNetwork(){
		if(bus_path_module != null)bus_path_module.cancelNetwork();
	}

	/**
	 * 取消位置搜索
	 */

	public void cancelSearchPosNetwork(){
		if(poi_search_module != null)poi_search_module.cancelNetwork();
	}
	

	
	/**
	 * Cancel Route Network Thread
	 */
	public void cancelRouteNetWork(){
		// Stops all three kinds of request; each cancel is skipped when its module was never
		// created.
		cancelSearchPosNetwork();
		cancelCarRouteNetwork();
		cancelBusRouteNetwork();
	}
	
	
	/**
	 * 交换起点和终点
	 */
	public void switchStartEndPoi(){
		//数据交换
		boolean mHaveCordinate = from_have_cordinate;
		// POI, text and coordinate flag are swapped together so each point keeps its own flag; the
		// candidate arrays, names lists and via point are left as they are.
		from_have_cordinate = to_have_cordinate;
		to_have_cordinate = mHaveCordinate;
		POI mPOI = from_poi;
		from_poi = to_poi;
		to_poi = mPOI;
		String change = from_string;
		from_string = to_string;
		to_string = change;
		
	}

	/**
	 * 检查输入框的字符串，是否合法
	 */
	public boolean checkEditText(){
		
		// The first failing check shows its alert and returns false: a blank start with a blank
		// end reports only the empty start. Start and end must be non-blank and pass
		// IllegalStringUtil; the via text is optional and only checked when non-empty.
		if(from_string == null ||  from_string.trim().length() == 0) {
			from_to_view.alert(R.string.act_fromto_error_emptystart);
			return false;
		}else if(IllegalStringUtil.IllegalString(from_string)){
			from_to_view.alert(R.string.alter_illegal_string);
			return false;
		}

		if(to_string == null || to_string.trim().length() == 0) {
			from_to_view.alert(R.string.act_fromto_error_emptyend);
			return false;
		}else if(IllegalStringUtil.IllegalString(to_string)){
			from_to_view.alert(R.string.alter_illegal_string);
			return false;
		}
		
		if(mid_string != null && mid_string.length() > 0){
			if(IllegalStringUtil.IllegalString(mid_string)){
				from_to_view.alert(R.string.alter_illegal_string);
				return false;
			}
		}


		return true;
	}

	
}//class FromToDlgDataProvider
