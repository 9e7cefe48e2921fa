/*
 * Looks up one bus line by its number on the ASS server and hands the outcome to mHandler.
 * startQuestTask cancels any request still held in netDataProvider, then builds a fresh
 * MNAssDataProvider with the id requestor, the matching responsor and this module as callback. It
 * then shows the progress bar and starts the provider's thread. That thread later calls the
 * callbacks here, which post the result and close the bar.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssBuslineIDSearchRequestor;
import com.autonavi.minimap.protocol.ass.AssBuslineIDSearchResponsor;

/**
 * 按编号查询一条公交线路. Replies are 1001 with the responsor as obj, or 1002 with the error text.
 */
public class BusLineIDModule extends BaseModule implements MNNetDataCallBack {
	/**
	 * Kept as given; the requestor URL-encodes it.
	 */
	private String mBusLineId;

	public BusLineIDModule(Context context, String busLineId) {
		super(context);
		mBusLineId = busLineId;
	}

	/**
	 * A provider runs only once, so every call, including a repeat, builds a new one.
	 */
	public void startQuestTask() {
		if (netDataProvider != null) {
			cancelNetwork();
		}
		AssBuslineIDSearchRequestor requestor = new AssBuslineIDSearchRequestor();
		requestor.setId(mBusLineId);
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(requestor);
		netDataProvider.setResponseor(new AssBuslineIDSearchResponsor());
		netDataProvider.setNetDataCallBack(this);
		createProgressBar();
		netDataProvider.start();
	}

	/**
	 * A canceled request posts nothing from here.
	 */
	@Override
	public void onNetCanceled(Requestor requestor) {
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// Runs on the provider's thread; posting through mHandler moves the result off that
		// thread.
		Message msg = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {
	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		Message msg = mHandler.obtainMessage(1001, response);
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response, int datalength, int position) {
	}
}
