/*
 * Holds a direction flag and a URL, and startRequest sends them to the ASS server on a new
 * MNAssDataProvider, after cancelling any request the module still holds. Set the flag and the URL
 * before calling startRequest, because the requestor copies them when it is built. Later changes
 * affect only the next request. Replies come in on the provider's thread, are posted to mHandler,
 * and then the progress bar is closed.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssShortURLRequestor;
import com.autonavi.minimap.protocol.ass.AssShortURLResponsor;

/**
 * Turns a shared link into a short one, or a received short link back into the long one. 1001
 * carries the AssShortURLResponsor, 1002 the error text.
 */
public class ShortUrlModule extends BaseModule implements MNNetDataCallBack {
	/**
	 * True, the default, asks for a short link; false asks for the long one.
	 */
	private boolean bLongToShort = true;
	/**
	 * Passed to the requestor unchanged; null until setParamUrl is called.
	 */
	private String mParamUrl;

	public ShortUrlModule(Context context) {
		super(context);
	}

	public void setLongToShortFlag(boolean flag) {
		bLongToShort = flag;
	}

	public void setParamUrl(String url) {
		mParamUrl = url;
	}

	/**
	 * Each call makes a new provider, since a provider thread runs only once.
	 */
	public void startRequest() {
		if (netDataProvider != null) {
			cancelNetwork();
		}
		AssShortURLRequestor requestor = new AssShortURLRequestor();
		requestor.setLongToShortFlag(bLongToShort);
		requestor.setUrl(mParamUrl);
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(requestor);
		netDataProvider.setResponseor(new AssShortURLResponsor());
		netDataProvider.setNetDataCallBack(this);
		createProgressBar();
		netDataProvider.start();
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// The error text comes from getErrorMessage, not from the responsor.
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
		msg.obj = response;
		mHandler.sendMessage(msg);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response, int datalength, int position) {

	}
}
