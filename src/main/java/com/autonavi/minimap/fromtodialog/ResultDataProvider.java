/*
 * Holds the bus or car route result behind a from-to dialog and can rerun the route search. A
 * constructor picks the mode from the result type and keeps copies of the endpoints. handleIntent
 * then fills the city names, the paths and the start and end coordinates through dealWithBus or
 * dealWithCar. startNetWork sends a new request using request_mode_index. The matching handler
 * stores the reply, refills the same fields through the same deal method, adopts the requested
 * mode and has the dialog reload with setData. The public fields written here are the ones the
 * dialog reads.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.module.BusRouteModule;
import com.autonavi.minimap.module.CarRouteModule;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.ToastUtil;

/***
 * 存放路线
 *
 */
public class ResultDataProvider {

	/**
	 * Dialog that is told to reload through setData once a new non-empty result has been
	 * processed.
	 */
	FromToBaseDlg			base_dlg;

	Activity			    activity_;

	/**
	 * Chooses the result, module and handler used everywhere in this class. It is set once by the
	 * constructor: 1 for the bus result and 2 for the car result.
	 */
	public  int				from_to_ype; //1-bus, 2-car
	public  POI				from_poi;
	public  POI             to_poi ;
	public  BusPaths        bus_paths;    //公交
	public  int             mode_index = 0;//返回结果模式
	/**
	 * mode_index takes this value only after a successful non-empty reply, so a failed or empty
	 * request leaves the current mode unchanged.
	 */
	public  int             request_mode_index = 0;//请求的索引
	public  NavigationResult car_paths;  //自驾
	
	String 					from_city_name;
	String					to_city_name;
	/**
	 * Filled from whichever path result was last processed; all four stay 0 until a deal method
	 * succeeds.
	 */
	public int				startX;//结果中的起始点
	public int				startY;
	public int				endX;
	public int				endY;
	
	private BusRouteModule  bus_path_module = null;
	private CarRouteModule  car_route_module = null;
	
	private BusPathSearchResult  bus_path_search_result;
	private CarPathSearchResult  car_path_search_result;
	
	boolean			        is_from_favorites = false;
	
	/**
	 * A null result leaves mode_index at 0 and both POIs null. startNetWork calls getCopy on both
	 * POIs, so it needs a provider built from a non-null result.
	 */
	public ResultDataProvider(FromToBaseDlg baseView, 
			                  BusPathSearchResult search_result){
		base_dlg            = baseView;
		activity_ = FromToBaseDlg.map_activity;
		from_to_ype = 1;
		bus_path_search_result = search_result;
		if(bus_path_search_result != null){
		   mode_index    = bus_path_search_result.getMethod();
		   from_poi           = bus_path_search_result.getFromPOI().getCopy();    //起始点
		   to_poi             = bus_path_search_result.getToPOI().getCopy();    //终点
		}
	}
	
	public ResultDataProvider(FromToBaseDlg baseView, CarPathSearchResult search_result){
		base_dlg            = baseView;
		activity_ = FromToBaseDlg.map_activity;
		from_to_ype = 2;
		car_path_search_result = search_result;
		if(car_path_search_result != null){
		   mode_index    = car_path_search_result.getMethod();
		   from_poi           = car_path_search_result.getFromPOI().getCopy();    //起始点
		   to_poi             = car_path_search_result.getToPOI().getCopy();    //终点
		}
	}
	
	/**
	 * Returns true only when the deal method for the current mode finds a path result; any mode
	 * other than 1 or 2 returns false. The intent is read only in car mode.
	 */
	public boolean handleIntent(Intent intent){

		if(from_to_ype == 1){
		   if(dealWithBus()){
			   
		   }else{
			   return false;
		   }			
		}else if(from_to_ype == 2){
		   if(dealWithCar(intent)){
			   
		   }else{
			   return false;
		   }			
		}else{
		   return false;
		}
		return true;
	}
	
	/**
	 * Returns false when there is no result or it holds no NavigationResult; on success car_paths
	 * and the four coordinates hold the result's values. A null intent keeps the current
	 * is_from_favorites, which is why the car handler clears it before calling with null.
	 */
	boolean dealWithCar(Intent intent){
		   if(car_path_search_result == null){
			   return false;
		   }
		  
		   from_city_name = CityList.getCityName(activity_, car_path_search_result.getFromCityCode());
		   to_city_name = CityList.getCityName(activity_, car_path_search_result.getToCityCode());
		
		   if(intent != null){
			  is_from_favorites = intent.getBooleanExtra("is_from_favorites", false); 
		   }
		   
		   if(is_from_favorites){
			   
		   }		   
		   
		   if(car_path_search_result != null){		      
		      car_paths = car_path_search_result.getCarPathResult();
		      if(car_paths != null){		    	  
			     startX = car_paths.mstartX;
			     startY = car_paths.mstartY;
			     endX = car_paths.mendX;
			     endY = car_paths.mendY;
		      }else{
		    	 return false;	    	
		      }		      
		   }else{
			   return false;
		   }
		   
		   return true;
	}
	
	/**
	 * Returns false without a result or without BusPaths; on success bus_paths and the four
	 * coordinates are replaced, and the city names are refreshed from the result's city codes.
	 */
	boolean dealWithBus(){
		if(bus_path_search_result == null){
		   return false;
		}
		from_city_name = CityList.getCityName(activity_, bus_path_search_result.getFromCityCode());
		to_city_name = CityList.getCityName(activity_, bus_path_search_result.getToCityCode());
		    
		if(bus_path_search_result != null){
		   bus_paths = bus_path_search_result.getBusPathsResult();
		   if(bus_paths != null){
		      startX = bus_paths.mstartX;
		      startY = bus_paths.mstartY;
		      endX = bus_paths.mendX;
		      endY = bus_paths.mendY;
		   }else{
		      return false;
		   }
		}else{
		   return false;
		}   
		return true;
	}
	
	/**
	 * Cancels whichever modules exist. Modules are assigned only in startNetWork, so before the
	 * first request this does nothing.
	 */
	public void cancelNetWork(){
		if(bus_path_module != null){
			bus_path_module.cancelNetwork();
		}
		if(car_route_module != null){
			car_route_module.cancelNetwork();
		}
	}
	
	/**
	 * Builds a new module on each call and replaces the stored reference, so cancelNetWork reaches
	 * the latest request. The reply comes back through the handler for this mode, and any other
	 * from_to_ype value starts nothing.
	 */
	public void startNetWork(){
	    switch(from_to_ype){	    
	       case 1:
	    	   BusRouteModule mbusRouteModule = new BusRouteModule(activity_, from_poi.getCopy(), to_poi.getCopy(),
                                                      Convert.getBusRouteMethod(request_mode_index),
                                                      bus_path_search_result);
	    	   bus_path_module = mbusRouteModule;
	    	   mbusRouteModule.setHandler(mHandlerBusRoute);
	    	   mbusRouteModule.startQuestTask();
	    	break;
	    	   
	       case 2:
	    	   CarRouteModule mcarRouteModule = new CarRouteModule(activity_, from_poi.getCopy(), to_poi.getCopy(),
                                           Convert.getCarRouteMethod(request_mode_index),
                                           car_path_search_result);
	    	   car_route_module = mcarRouteModule;
	    	   mcarRouteModule.setHandler(mHandlerCarRoute);
	    	   mcarRouteModule.startQuestTask();
	       break;	
	    }
	}
	
	/**
	 * Only bus mode reports a count, read from bus_paths, so it relies on dealWithBus having
	 * succeeded; every other mode returns 0.
	 */
	public int getListIndexNum(){
		
	    if(from_to_ype == 1){
	       return bus_paths.mPathNum;     
		}	    
	    return 0;
	}
	
	//============================bus==============================
	
	private Handler mHandlerBusRoute = new Handler() {
		// Runs on the Looper of the thread that built this provider, because the Handler is
		// created without one. For 1001, obj carries the new BusPathSearchResult. The local
		// bus_paths only checks that at least one path exists, and dealWithBus then copies it into
		// the fields.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求成功的结果
			case 1001:
				// The stored result is replaced before the check, so even an empty reply becomes
				// the result that the next request is built from.
				bus_path_search_result = (BusPathSearchResult)msg.obj;
				BusPaths bus_paths = bus_path_search_result.getBusPathsResult();
				if(bus_paths != null && (bus_paths.mPathNum > 0)){
					dealWithBus();
					mode_index    =    request_mode_index;
					base_dlg.setData();					
				}else{
					ToastUtil.makeToast(activity_,
							R.string.ic_net_error_noresult,
							3000).show();
				}			    
				break;
			// Shows the text carried in obj and cancels the bus module; no route fields change.
			case 1002:
				ToastUtil.makeToast(activity_,
						                 msg.obj.toString(),
						                 3000)
						                 .show();
				if(bus_path_module != null){
					bus_path_module.cancelNetwork();
				}
				break;
			}
		}
	};
	
	//============================car==============================
	private Handler mHandlerCarRoute = new Handler() {
		// Same flow as the bus handler, but for CarPathSearchResult replies, with dealWithCar
		// refilling car_paths and the coordinates.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求成功的结果
			case 1001:
				car_path_search_result = (CarPathSearchResult)msg.obj;
				NavigationResult car_paths = car_path_search_result.getCarPathResult();
				if(car_paths != null && (car_paths.mPathNum > 0)){
					// Cleared so dealWithCar(null), which leaves the flag alone, does not carry a
					// favourites state over to a freshly fetched route.
					is_from_favorites = false;
					dealWithCar(null);
					mode_index    =  request_mode_index;
					base_dlg.setData();
				}else{
					ToastUtil.makeToast(activity_,
							R.string.ic_net_error_noresult,
							3000).show();
				}			    
				break;
			// Shows the text carried in obj and cancels the car module; no route fields change.
			case 1002:
				ToastUtil.makeToast(activity_,
						                 msg.obj.toString(),
						                 3000)
						                 .show();
				if(car_route_module != null){
					car_route_module.cancelNetwork();
				}				
				break;
			}
		}
	};
}
