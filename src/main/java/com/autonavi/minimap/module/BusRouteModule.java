/*
 * Asks for a bus route between two POIs through an Ass data provider and delivers a
 * BusPathSearchResult to the handler. Callers set the start and end POIs and a method value, and
 * optionally a city code or a result object, then call startQuestTask. The provider calls back on
 * this object: success posts 1001 with the result object, and an error posts 1002 with the
 * response's error description. Both paths dismiss the dialog. setHandler must be called before a
 * callback arrives.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssBusRouteRequestor;
import com.autonavi.minimap.protocol.ass.AssBusRouteResponsor;
import com.autonavi.minimap.util.Log;

public class BusRouteModule extends BaseModule implements MNNetDataCallBack {
	 /**
	  * These method values are passed unchanged to both the requestor and the result object.
	  */
	 public final static int Busroute_fast = 0;//最快捷
	 public final static int Busroute_fee = 1;//最经济
	 public final static int Busroute_leastexchange = 2;//最少换乘
	 public final static int Busroute_leastwalk = 3;//最少步行
	 public final static int Busroute_comfortable = 4;//最舒适
	 
	 private POI start_poi;
	 private POI end_poi;
	 private int mMethod;
	 /**
	  * The city code is applied only when startQuestTask has to create a new result object.
	  */
	 private String mCityCode;
	 private BusPathSearchResult bus_path_search_result;
	 
	 /**
	  * Copies the current start, end, method and city code into a new result object, which the
	  * responsor then fills.
	  */
	 private void newBusPathSearchResult() {
		bus_path_search_result = new BusPathSearchResult();
		bus_path_search_result.setFromPOI(start_poi);
		bus_path_search_result.setToPOI(end_poi);
		bus_path_search_result.setMethod(mMethod);
		bus_path_search_result.setFromCityCode(mCityCode);
	}
	 
	public BusRouteModule(Context context, POI poi_start, POI poi_end, int method) {
		super(context);
		mMethod = method;
		start_poi = poi_start;
		end_poi = poi_end;
	}
	
	public BusRouteModule(Context context, POI poi_start, POI poi_end, int method, BusPathSearchResult result) {
		super(context);
		mMethod = method;
		start_poi = poi_start;
		end_poi = poi_end;
		bus_path_search_result = result;
	}
	
	public void setBusPathSearchResult(BusPathSearchResult result) {
		bus_path_search_result = result;
	}
	
	public BusPathSearchResult getBusPathSearchResult() {
		return bus_path_search_result;
	}
	
	public void setStartPOI(POI poi) {
		start_poi = poi;
	}
	
	public void setEndPOI(POI poi) {
		end_poi = poi;
	}
	
	public void setMethod(int method) {
		mMethod = method;
	}
	
	public void setCityCode(String cc){
		mCityCode = cc;
	}
	
	public void startQuestTask() {
		
		// A pending request is cancelled first, so only one provider exists at a time.
		// cancelNetwork also dismisses the dialog, so createProgressBar below builds a new one.
		if (netDataProvider != null) {
			cancelNetwork();
		}
		
		AssBusRouteRequestor requestor = new AssBusRouteRequestor();
		AssBusRouteResponsor responsor = new AssBusRouteResponsor();
		
		// start_poi and end_poi must be non-null before this call.
		requestor.setStartPt(start_poi.mPoint);
		requestor.setEndPt(end_poi.mPoint);
		requestor.setMethod(mMethod);
		requestor.setProtocolVersion(2);
		
		// A reused result keeps its existing city code. Only the endpoints and method are
		// refreshed here.
		if (bus_path_search_result == null) {
			newBusPathSearchResult();
		}else{
			bus_path_search_result.setFromPOI(start_poi);
			bus_path_search_result.setToPOI(end_poi);
			bus_path_search_result.setMethod(mMethod);
		}
		
		// The responsor parses the response into this field's object, so onNetDataReceived can
		// send the field directly without reading the response.
		responsor.setNetResultParse(bus_path_search_result);
		
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(requestor);
		netDataProvider.setResponseor(responsor);
		netDataProvider.setNetDataCallBack(this);
		// The dialog is shown before start, so a fast callback can dismiss it afterwards.
		createProgressBar();
		netDataProvider.start();
	}

	@Override
	public void onNetCanceled(Requestor requestor) {
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// Uses the server's error description, whereas the other modules send the resource text
		// from getErrorMessage.
		Message msg = mHandler.obtainMessage(1002, response.getErrorDesc());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {
	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		Log.d("BusRouteModule", "is cancle="+netDataProvider.isCanceled());
		Message msg = mHandler.obtainMessage(1001);
		// msg.obj is the same instance the module holds, and a later startQuestTask fills it
		// again.
		msg.obj = bus_path_search_result;
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int datalength, int position) {
	}

}
