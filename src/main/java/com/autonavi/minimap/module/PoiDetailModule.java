/*
 * Builds an MpsPoiDetailRequestor from the stored id and point, runs it on a new MNMpsDataProvider
 * and passes the outcome to mHandler. startQuestTask first cancels any request still held in
 * netDataProvider. It then sets the progress text to the id and shows the bar before starting the
 * thread. The data callbacks post their message and then close the bar; cancel, finish and
 * progress do nothing.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailRequestor;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailResponsor;

/**
 * Fetches one POI's detail, by id or by a map label's name and point. 1001 carries the
 * MpsPoiDetailResponsor, 1002 the error text.
 */
public class PoiDetailModule extends BaseModule implements MNNetDataCallBack {
	private String mPoiId;
	/**
	 * Null when built with only an id; handed to the requestor as it is.
	 */
	private GeoPoint mPoint;

	public PoiDetailModule(Context context, String poiId) {
		this(context, poiId, null);
	}

	public PoiDetailModule(Context context, String poiId, GeoPoint pt) {
		super(context);
		mPoiId = poiId;
		mPoint = pt;
	}

	public void startQuestTask() {
		if (netDataProvider != null) {
			cancelNetwork();
		}
		MpsPoiDetailRequestor requestor = new MpsPoiDetailRequestor();
		requestor.setID(mPoiId);
		requestor.setGeoPoint(mPoint);
		netDataProvider = new MNMpsDataProvider(mContext);
		netDataProvider.setRequestor(requestor);
		netDataProvider.setResponseor(new MpsPoiDetailResponsor());
		netDataProvider.setNetDataCallBack(this);
		// The progress text names the id being searched.
		setProgessMessage("正在搜索:", mPoiId);
		createProgressBar();
		netDataProvider.start();
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		Message msg = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		// Putting the response in msg.obj lets the handler cast it back to the responsor.
		Message msg = mHandler.obtainMessage(1001);
		msg.obj = response;
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response, int datalength, int position) {

	}
}
