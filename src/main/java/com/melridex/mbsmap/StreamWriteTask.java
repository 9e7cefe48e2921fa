/*
 * AsyncTask that writes a stream to a named file through MapHelper.saveStream on a background
 * thread; ConnectionManager.saveStream starts it. The ConnectionManager argument is not kept, the
 * result is always false and nothing runs after completion.
 */
package com.melridex.mbsmap;

import android.os.AsyncTask;

import java.io.InputStream;

final class StreamWriteTask extends AsyncTask {
	private InputStream stream = null;
	private String fileName = null;
	
	public StreamWriteTask(ConnectionManager connectionManager, InputStream inputStream, String fileName) {
		stream = inputStream;
		this.fileName = fileName;
	}
	
	/**
	 * The result does not reflect whether the write succeeded.
	 */
	private Boolean writeStream() {
		MapHelper.saveStream(fileName, stream);
		return false;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return writeStream();
	}
	
	@Override
	protected final void onPostExecute(Object object) { 
	}	
}
