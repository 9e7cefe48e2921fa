/*
 * Receives the outcome of a SyncNetDataProvider run: an error, received or canceled call, and then
 * onNetDataFinished.
 */
package com.autonavi.minimap.save.sync;

public interface SyncNetDataCallBack {
	void onNetDataError(SyncRequestor requestor, SyncResponsor response);

	void onNetDataReceived(SyncRequestor requestor, SyncResponsor response);

	void onNetDataFinished(SyncRequestor requestor);

	void onNetCanceled(SyncRequestor requestor);
}
