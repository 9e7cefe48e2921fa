/*
 * Base of every provider. It holds the requestor, responsor, callback and server address, which a
 * subclass's process() reads directly through protected fields, and run() calls process() on this
 * thread. mCanceled is volatile because cancel() is called from a thread other than the one
 * running process().
 */
package com.autonavi.minimap.protocol;

import android.content.Context;

import com.autonavi.minimap.net.NetworkParam;

/**
 * One request on its own thread: set the requestor, the responsor and the callback, then start().
 * A provider runs once; a new request takes a new provider.
 */
public abstract class MNBaseDataProvider extends Thread {
	protected Context mContext;
	protected Requestor requestor;
	protected Responsor response;
	protected String baseURL;
	protected NetworkParam networkParam;
	protected MNNetDataCallBack netDataCallBack;
	/**
	 * Never written in this class; the flag is left to subclasses.
	 */
	protected boolean isRunning = false;
	protected volatile boolean mCanceled = false;

	public MNBaseDataProvider(Context context) {
		mContext = context;
		// Each provider gets its own NetworkParam, yet sa and the session id are shared through
		// its statics.
		networkParam = new NetworkParam(context);
	}

	public void setRequestor(Requestor requestor) {
		this.requestor = requestor;
	}

	public void setResponseor(Responsor response) {
		this.response = response;
	}

	public void setNetDataCallBack(MNNetDataCallBack callBack) {
		netDataCallBack = callBack;
	}

	/**
	 * Replaces the server address; call it after setRequestor.
	 */
	public void setBaseUrl(String url) {
		baseURL = url;
	}

	public abstract void process();

	@Override
	public void run() {
		process();
	}

	/**
	 * The same as start(); a Thread can be started only once, so a second call throws
	 * IllegalThreadStateException.
	 */
	public void startNetRequestor() {
		start();
	}

	/**
	 * The running request stops at its next check and reports nothing but onNetDataFinished.
	 */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public boolean isRunning() {
		return isRunning;
	}
}
