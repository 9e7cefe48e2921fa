/*
 * Reverse-geocodes a map point: an MPS requestor is sent through an Ass provider and parsed by an
 * Ass responsor. prepareReverseGeoCode builds the provider without starting it.
 * startReverseGeocode adds the dialog text, shows the dialog and starts the provider if it is
 * idle. Results land in public fields and getters, and the handler gets 1005 (arg1 is 1 when a
 * description came back) or 1006 on error.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssReverseGeocodeResponsor;
import com.autonavi.minimap.protocol.mps.MpsReverseGeocodeRequestor;

public class ReverseGeocodeModule extends BaseModule implements MNNetDataCallBack {
	public String mDesc;
	public String mNear;
	public GeoPoint mPoint;
	public POI[] mList;
	private String mCityCode;

	public ReverseGeocodeModule(Context context) {
		super(context);
	}

	@Override
	public void onNetCanceled(Requestor requestor) {
		
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		Message msg = mHandler.obtainMessage(1006, getErrorMessage());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		// Only mDesc is cleared. The other fields are overwritten when a response exists, but keep
		// older values when the response is null.
		reset();
		if (response != null) {
			AssReverseGeocodeResponsor responsor = (AssReverseGeocodeResponsor) response;
			mDesc = responsor.getResult();
			mNear = responsor.getNear();
			mList = responsor.getNearList();
			mPoint = responsor.getGeoPoint();
			mCityCode = responsor.getCityCode();
			// A null or empty description is replaced by a fixed default text and reported with
			// arg1 = 0, so getDesc is non-null after a non-null response.
			if (mDesc!=null && mDesc.length()>0) {
				Message msg = mHandler.obtainMessage(1005);
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}else{
				mDesc = "地图选点";
				Message msg = mHandler.obtainMessage(1005);
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		}else{
			// A null response is reported as 1006 with an empty string, not the resource error
			// text.
			Message msg = mHandler.obtainMessage(1006, "");
			mHandler.sendMessage(msg);
		}
		destroyProgressBar();
	}
	
	public String getCityCode(){
		return mCityCode;
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int datalength, int position) {

	}

	public void prepareReverseGeoCode(int x, int y) {
		// When a request is live, nothing new is built, and the caller's isRunning check below
		// then skips start.
		if ((netDataProvider != null) && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {
			if (mProgressDialog != null)
				mProgressDialog.show();
			return;
		}else{
			destroyProgressBar();

			MpsReverseGeocodeRequestor requestor = new MpsReverseGeocodeRequestor();
			requestor.setGeoPoint(new GeoPoint(x, y));
			AssReverseGeocodeResponsor responsor = new AssReverseGeocodeResponsor();

			netDataProvider = new MNAssDataProvider(mContext);
			netDataProvider.setRequestor(requestor);
			netDataProvider.setResponseor(responsor);
			netDataProvider.setNetDataCallBack(this);
		}
	}
	
	public void startReverseGeocode(int x, int y) {
		prepareReverseGeoCode(x, y);
		// The message shows the raw coordinates, so (100, 200) becomes "100 ,200". A reused dialog
		// still shows its old text.
		setProgessMessage("正在搜索:", x+" ,"+y);
		createProgressBar();
		// Prevents a second start when prepareReverseGeoCode kept a running provider.
		if (!netDataProvider.isRunning()) {
			netDataProvider.start();
		}
	}
	
	public void startReverseGeocode(int x, int y, String message) {
		prepareReverseGeoCode(x, y);
		// Passes a null title, so a newly built dialog gets no resource title.
		setProgessMessage(null, message);
		createProgressBar();
		if (!netDataProvider.isRunning()) {
			netDataProvider.start();
		}
	}

	private void reset() {
		mDesc = null;
	}
	
	public String getDesc() {
		return mDesc;
	}
	
	public String getNearDesc() {
		return mNear;
	}
	
	public POI[] getNearList() {
		return mList;
	}
}
