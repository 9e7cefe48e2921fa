/*
 * Gives the process one shared client whose calls all pass straight to one MessageWorker.
 * createClient builds it on first use and returns the same instance afterwards, until Quit drops
 * it so the next call builds a fresh worker.
 */
package com.autonavi.amessage;

import android.content.Context;

import com.autonavi.amessage.intf.IHeartParam;
import com.autonavi.amessage.msg.FileMessage;
import com.autonavi.amessage.msg.TextMessage;
import com.autonavi.amessage.worker.AMStatusHandler;
import com.autonavi.amessage.worker.MessageWorker;

/**
 * 消息通道客户端: one per process, so that the location heartbeat, the log upload and the
 * SNS queries share one worker
 */
public class AMClient {
	private static AMClient mClient = null;

	private MessageWorker mWorker;

	private AMClient(Context context) {
		mWorker = new MessageWorker(context);
	}

	/**
	 * The context is used only when the instance is built; later calls ignore their argument.
	 */
	public static synchronized AMClient createClient(Context context) {
		if (mClient == null)
			mClient = new AMClient(context);
		return mClient;
	}

	public void setServerURL(String url) {
		mWorker.setServerURL(url);
	}

	public void setStatusHandler(AMStatusHandler handler) {
		mWorker.addStatusHandler(handler);
	}

	public void RegisterHeart(IHeartParam param) {
		mWorker.RegisterHeart(param);
	}

	public boolean sendText(String tag, String text) {
		return mWorker.Send(tag, new TextMessage(tag, text));
	}

	public boolean sendFile(String name, String tag, String path) {
		return mWorker.Send(tag, new FileMessage(tag, path));
	}

	public void Pause() {
		mWorker.Pause();
	}

	public void Resume() {
		mWorker.Resume();
	}

	/** ends the worker; the next createClient makes a new one */
	public void Quit() {
		// Same lock as createClient, so a concurrent create sees either the old client or none;
		// the worker is quit outside the lock.
		synchronized (AMClient.class) {
			if (mClient == this)
				mClient = null;
		}
		mWorker.Quit();
	}
}
