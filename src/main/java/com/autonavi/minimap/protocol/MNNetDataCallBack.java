/*
 * Callbacks from a provider to whoever started it: data received with the filled responsor, error
 * with the responsor, canceled, progress as a total and a current count, and the finish call.
 */
package com.autonavi.minimap.protocol;

/**
 * Receives the outcome of one request run by a data provider, on the provider's thread.
 * onNetDataFinished follows every run, whatever its outcome.
 */
public interface MNNetDataCallBack {
	void onNetCanceled(Requestor requestor);

	void onNetDataError(Requestor requestor, Responsor response);

	void onNetDataFinished(Requestor requestor);

	void onNetDataReceived(Requestor requestor, Responsor response);

	void onNetProcess(Requestor requestor, Responsor response, int total, int current);
}
