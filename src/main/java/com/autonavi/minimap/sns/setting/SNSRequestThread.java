/*
 * Worker thread that serves one queued request at a time. request fills a single slot (url, query,
 * action) under the thread's monitor and notifies. run takes the slot, posts the query, and hands
 * the JSON result to the callback on the main looper. The volatile flags are written by other
 * threads and read here. setResponseCallBack must be called before the first result is delivered.
 */
package com.autonavi.minimap.sns.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.util.ConfigerHelper;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * SNS请求线程: 一次一个请求, 把json以表单字段query发到SNS接口(sns_url api/api.php),
 * 结果在主线程上交给回调。线程结束后getInstance会建一个新的。
 */
public class SNSRequestThread extends Thread {
	private static SNSRequestThread instance = null;

	/** 正在请求 */
	public volatile boolean isRunning = false;
	/** 置为false则丢弃当前请求的结果, 回调netCancle */
	public volatile boolean requestRun = false;
	/** 置为false则线程在当前请求后结束 */
	public volatile boolean threadRun = true;

	private SNSCallBack callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String url;
	private String query;
	private String action;

	/**
	 * Reuses the live instance. Once its thread has ended, through an interrupt or through
	 * threadRun being set to false, a new one is created and started.
	 */
	public static synchronized SNSRequestThread getInstance(Activity activity) {
		if (instance == null || !instance.isAlive()) {
			instance = new SNSRequestThread();
			instance.start();
		}
		return instance;
	}

	public void setResponseCallBack(SNSCallBack callBack) {
		this.callBack = callBack;
	}

	public void startRequest(Activity activity, String jsonQuery, String action) {
		request(ConfigerHelper.getInstance(activity).getUserInfoUrl(), jsonQuery, action);
	}

	/**
	 * There is only one slot, so a second call made before run has taken the first replaces it.
	 * The call also sets requestRun back to true, which clears an earlier cancel.
	 */
	protected synchronized void request(String url, String jsonQuery, String action) {
		this.url = url;
		this.query = jsonQuery;
		this.action = action;
		requestRun = true;
		notify();
	}

	public void cancel() {
		requestRun = false;
	}

	@Override
	public void run() {
		try {
			while (threadRun) {
				String u, q, a;
				synchronized (this) {
					while (query == null) {
						wait();
					}
					u = url;
					q = query;
					a = action;
					// The slot is cleared inside the lock, so a new request can be queued while
					// this one is being posted.
					query = null;
				}
				isRunning = true;
				final JSONObject json = post(u, q);
				final String done = a;
				isRunning = false;
				// the answer is handed over on the main thread, after the screen that asked has set
				// up its progress bar
				main.post(new Runnable() {
					public void run() {
						// requestRun and callBack are read when this runs on the main thread. A
						// cancel made after the reply arrived still turns the result into
						// netCancle.
						if (!requestRun) {
							callBack.netCancle();
						} else if (json == null) {
							callBack.isError(done, null);
						} else {
							callBack.isOk(done, json);
						}
					}
				});
			}
		} catch (InterruptedException e) {
		}
	}

	/** 返回服务器的json, 网络错误、非200或不是json时返回null */
	private static JSONObject post(String url, String query) {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpClient client = new DefaultHttpClient(params);
			HttpPost post = new HttpPost(url);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("query", query));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			// The body is read before the connection manager is shut down.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			client.getConnectionManager().shutdown();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}
}
