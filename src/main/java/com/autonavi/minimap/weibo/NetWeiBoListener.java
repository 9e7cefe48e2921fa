/*
 * Callback contract for network requests: error code and message, completion, or parsed XML reply.
 */
package com.autonavi.minimap.weibo;

import org.w3c.dom.Document;

public interface NetWeiBoListener
{
	public void onConnectionError(int code, String error);

	public void onConnectionOver();

	public void onConnectionRecieveData(Document document);
}
