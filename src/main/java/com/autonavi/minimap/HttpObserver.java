/*
 * A callback that reports download status together with byte counts and the full file name.
 */
package com.autonavi.minimap;

/**
 * Progress of an HttpDownload: status 5 while running (current of max bytes), 6 when the file
 * is complete, -1 or -2 when it failed.
 */
public interface HttpObserver {
	void httpObserverType(int status, long current, long max, String fullName);
}
