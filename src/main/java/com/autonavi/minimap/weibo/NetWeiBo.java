/*
 * Runs one request to the sharing server on its own thread. type 0 posts to the register URL and
 * any other type to the publish URL. The params go as a URL-encoded form, or as multipart with the
 * image file as pic when hasImage is 1. The XML reply is parsed into a DOM and handed to the
 * listener on this thread, as are any errors. onConnectionOver follows both outcomes. Once mCancel
 * is set, the listener hears nothing further.
 */
package com.autonavi.minimap.weibo;

import android.content.Context;

import com.autonavi.minimap.util.ConfigerHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

/**
 * 分享服务器的请求线程: type 0 绑定账号(sharing/accesstoken), type 1 发布(sharing/update),
 * 带图片时以multipart上传, 图片为pic。返回的xml交给listener(取消后不再回调)。
 */
public class NetWeiBo extends Thread {
	/**
	 * True while run is working. These flags are plain fields that other threads read and write.
	 */
	public boolean isRunning = false;
	/**
	 * Checked before every callback. Setting it does not stop the request that is already running.
	 */
	public boolean mCancel = false;
	public NetWeiBoListener listener;

	private int hasImage;
	private int type;
	private HashMap<String, String> params;
	private String imagePath;

	public NetWeiBo(NetWeiBoListener l, int hasImage, int type, HashMap<String, String> params) {
		listener = l;
		this.hasImage = hasImage;
		this.type = type;
		this.params = params;
	}

	public void SetImagePath(String path) {
		imagePath = path;
	}

	@Override
	public void run() {
		isRunning = true;
		// The listener must also be a Context. The cast sits outside the try, so any other
		// listener ends the thread with no callback at all.
		ConfigerHelper config = ConfigerHelper.getInstance((Context) listener);
		String url = type == 0 ? config.getWeiboRegisterUrl() : config.getWeiboPublishUrl();
		try {
			HttpEntity entity;
			// With an image, SetImagePath must have been called before start. A null path throws
			// inside the try and is reported as error -1.
			if (hasImage == 1) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				for (Map.Entry<String, String> e : params.entrySet()) {
					builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", "UTF-8"));
				}
				builder.addBinaryBody("pic", new File(imagePath));
				entity = builder.build();
			} else {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
				entity = new UrlEncodedFormEntity(form, "UTF-8");
			}
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before shutdown, which releases the connection.
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			client.getConnectionManager().shutdown();
			// A non-200 status reports the status code and reason and discards the body.
			if (!mCancel) {
				if (status != HttpStatus.SC_OK) {
					listener.onConnectionError(status, response.getStatusLine().getReasonPhrase());
				} else {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(body));
					listener.onConnectionRecieveData(doc);
				}
			}
		} catch (Exception e) {
			if (!mCancel) {
				// Any failure, including XML that does not parse, is reported as -1.
				// String.valueOf turns a missing message into the text null.
				listener.onConnectionError(-1, String.valueOf(e.getMessage()));
			}
		}
		// Reached after success or failure, so onConnectionOver follows the data or the error
		// callback unless the request was cancelled.
		isRunning = false;
		if (!mCancel) {
			listener.onConnectionOver();
		}
	}
}
