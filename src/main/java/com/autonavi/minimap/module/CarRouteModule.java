/*
 * Asks for a driving route between two POIs, with an optional via point, through an Ass data
 * provider. Callers set the endpoints, method and optional mid POI, then call startQuestTask. The
 * provider calls back on this object: success posts 1001 with the CarPathSearchResult that the
 * responsor filled, and an error posts 1002 with the module's error text. Both paths dismiss the
 * dialog. setHandler must be called before a callback arrives.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssCarRouteRequestor;
import com.autonavi.minimap.protocol.ass.AssCarRouteResponsor;

public class CarRouteModule extends BaseModule implements MNNetDataCallBack {
	 /**
	  * The method value is passed unchanged to both the requestor and the result object.
	  */
	 public final static int Carroute_fast = 0;
	 public final static int Carroute_fee = 1;
	 public final static int Carroute_dist = 2;
	 public final static int Carroute_nohighway = 3;
	 
	 private POI start_poi;
	 private POI end_poi;
	 /**
	  * Null means no via point is sent. It is still written to the result as null, which clears
	  * any earlier mid POI.
	  */
	 private POI mid_poi = null;
	 private int mMethod;
	 private CarPathSearchResult car_path_search_result;

	public CarRouteModule(Context context, POI poi_start, POI poi_end, int method) {
		super(context);
		mMethod = method;
		start_poi = poi_start;
		end_poi = poi_end;
	}
	
	public CarRouteModule(Context context, POI poi_start, POI poi_end, int method, CarPathSearchResult result) {
		super(context);
		mMethod = method;
		start_poi = poi_start;
		end_poi = poi_end;
		car_path_search_result = result;
	}
	
	public void setCarPathSearchResult(CarPathSearchResult result) {
		car_path_search_result = result;
	}
	
	public CarPathSearchResult getCarPathSearchResult() {
		return car_path_search_result;
	}
	
	public void setMidPOI(POI poi) {
		mid_poi = poi;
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
	
	public void startQuestTask() {

		
		// Cancelling the old request also dismisses its dialog, so each call gets a fresh one.
		if (netDataProvider != null) {
			cancelNetwork();
		}
		
		AssCarRouteRequestor requestor = new AssCarRouteRequestor();
		AssCarRouteResponsor responsor = new AssCarRouteResponsor();
		
		requestor.setStartPt(start_poi.mPoint);
		requestor.setEndPt(end_poi.mPoint);
		requestor.setMethod(mMethod);
		// The requestor and the result object are both set to protocol version 3 so that they
		// match.
		requestor.setProtocolVersion(3);
		if (mid_poi != null)
			requestor.setMidPoint(mid_poi.mPoint);
		// Every field of the result, new or reused, is overwritten on each call. The bus module
		// does not refresh the city code this way.
		if (car_path_search_result == null) {
			car_path_search_result = new CarPathSearchResult();
		}
		car_path_search_result.setProtocolVersion(3);
		car_path_search_result.setFromPOI(start_poi);
		car_path_search_result.setToPOI(end_poi);
		car_path_search_result.setMethod(mMethod);
		car_path_search_result.setMidPOI(mid_poi);
		
		responsor.setNetResultParse(car_path_search_result);
		
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(requestor);
		netDataProvider.setResponseor(responsor);
		netDataProvider.setNetDataCallBack(this);
		createProgressBar();
		netDataProvider.start();
	}

	@Override
	public void onNetCanceled(Requestor requestor) {
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// Sends the resource-based error text, not anything taken from the response.
		Message msg = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {
		
	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		Message msg = mHandler.obtainMessage(1001);
		// Sends the held result instance, which the responsor filled in place.
		msg.obj = car_path_search_result;
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int datalength, int position) {
		
	}

}
