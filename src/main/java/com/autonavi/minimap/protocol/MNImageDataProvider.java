/*
 * Provider for image downloads: the request URL is the requestor's own URL with no base address
 * added, and the whole reply goes to the responsor's parseData before onNetDataReceived is called.
 */
package com.autonavi.minimap.protocol;

import android.content.Context;

/**
 * Fetches the full URL an ImageRequestor holds; the reply is the image's bytes, with no frame.
 */
public class MNImageDataProvider extends MNNetDataProvider {
	public MNImageDataProvider(Context context) {
		super(context);
	}

	@Override
	protected String getRequestUrl() {
		return requestor.getURL();
	}

	@Override
	protected boolean parseReply(byte[] data) throws Exception {
		response.parseData(data, 0, data.length);
		netDataCallBack.onNetDataReceived(requestor, response);
		return true;
	}
}
