/*
 * Runs one sync POST on its own thread. run sends the requestor's query as the UTF-8 form field
 * body to its URL, with 30-second connect and read timeouts. A 200 reply is read as UTF-8 JSON
 * into the responsor and reported as received. A non-200 status or any exception sets the
 * responsor's error and calls onNetDataError, unless cancel was called, in which case only
 * onNetCanceled is used. The requestor, responsor and callback must all be set before
 * startNetRequestor.
 */
package com.autonavi.minimap.save.sync;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Posts one sync request (form field body=query JSON) on its own thread and hands the JSON reply
 * to the responsor. Any reply that parses is received, whatever its code; a network or parse
 * failure is an error. A canceled request reports nothing but onNetCanceled.
 */
public class SyncNetDataProvider extends Thread {
	private SyncRequestor requestor;
	private SyncResponsor response;
	private SyncNetDataCallBack netDataCallBack;
	private boolean isRunning = false;
	/**
	 * This is volatile because cancel is called from another thread while run reads it.
	 */
	private volatile boolean mCanceled = false;

	public SyncNetDataProvider(Context context) {
	}

	public void setRequestor(SyncRequestor requestor) {
		this.requestor = requestor;
	}

	public void setResponseor(SyncResponsor response) {
		this.response = response;
	}

	public void setNetDataCallBack(SyncNetDataCallBack callBack) {
		netDataCallBack = callBack;
	}

	/**
	 * A Thread can be started only once, so a second call on the same provider throws
	 * IllegalThreadStateException. Each request needs a new provider.
	 */
	public void startNetRequestor() {
		isRunning = true;
		start();
	}

	@Override
	public void run() {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(requestor.getUrl());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("body", requestor.getQuery()));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// cancel does not abort the HTTP call. It is checked only after execute returns and
			// again after parsing.
			if (mCanceled) {
				netDataCallBack.onNetCanceled(requestor);
				return;
			}
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				response.setError("网络请求失败");
				netDataCallBack.onNetDataError(requestor, response);
				return;
			}
			InputStream in = httpResponse.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int l;
			while ((l = in.read(buffer)) > -1) {
				out.write(buffer, 0, l);
			}
			in.close();
			response.parse(new JSONObject(new String(out.toByteArray(), "UTF-8")));
			if (mCanceled) {
				netDataCallBack.onNetCanceled(requestor);
			} else {
				netDataCallBack.onNetDataReceived(requestor, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown after cancel, such as a failed read, is still reported only as
			// canceled.
			if (mCanceled) {
				netDataCallBack.onNetCanceled(requestor);
			} else {
				response.setError("网络请求失败");
				netDataCallBack.onNetDataError(requestor, response);
			}
		} finally {
			// This runs on every path, including the early returns, so onNetDataFinished always
			// comes after the other callback.
			isRunning = false;
			netDataCallBack.onNetDataFinished(requestor);
		}
	}

	public void cancel() {
		mCanceled = true;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean isCanceled() {
		return mCanceled;
	}
}
