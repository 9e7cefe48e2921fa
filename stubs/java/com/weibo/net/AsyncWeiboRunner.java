/*
 * Stand-in for the microblog SDK's AsyncWeiboRunner (outside SDK and an outside microblog service,
 * neither of which can be had here). request() has no service behind it: on a thread of its own it
 * reports an IOException to the listener, unless the request was cancelled first.
 */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onError(WeiboException e);

		void onIOException(IOException e);
	}

	private boolean cancel = false;

	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void setCancle(boolean cancel) {
		this.cancel = cancel;
	}

	public void request(Context context, final String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				if (!cancel) {
					listener.onIOException(new IOException("no microblog service: " + url));
				}
			}
		}.start();
	}
}
