package com.autonavi.minimap.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The handler a test gives a module: keeps the module's reply (1001 or 1002) until it is awaited. */
class Replies extends Handler {
	private Message reply;

	Replies() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		reply = Message.obtain(msg);
	}

	/** Runs the main looper until the module's request thread has answered. */
	Message await() throws InterruptedException {
		for (int i = 0; i < 500 && reply == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Message m = reply;
		reply = null;
		return m;
	}
}
