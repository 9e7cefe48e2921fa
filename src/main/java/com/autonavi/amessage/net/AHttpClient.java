/*
 * Sends form posts over Apache HttpClient. Post URL-encodes the map as UTF-8, and PostFile builds
 * a multipart body with each field as UTF-8 text and the file as the part "file"; both hand the
 * entity to execute. execute uses a fresh client with 20-second connect and read timeouts, stores
 * the body of every answer in mResponse (including non-200 answers), and reports success only for
 * status 200. Because the stored body is per instance, read getResponse after a post and before
 * the next post on the same object.
 */
package com.autonavi.amessage.net;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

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

/**
 * 网络: posts a form, or a form with a file, and keeps the body of the answer
 */
public class AHttpClient {
	/**
	 * Holds the last body that was read. A post that fails before its body is read leaves the
	 * previous value in place.
	 */
	private String mResponse = "";

	public AHttpClient(Context context) {
	}

	public String getResponse() {
		return mResponse;
	}

	/** true on HTTP 200 */
	public boolean Post(String url, Map<String, String> form) {
		// Any failure returns false instead of throwing, including a null map or an encoding
		// error.
		try {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : form.entrySet())
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			return execute(url, new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (Exception e) {
			return false;
		}
	}

	/** the same form as multipart, with the file as the part "file" */
	public boolean PostFile(String url, Map<String, String> form, String path) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> entry : form.entrySet())
			builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
		builder.addBinaryBody("file", new File(path));
		return execute(url, builder.build());
	}

	private boolean execute(String url, HttpEntity entity) {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClient client = new DefaultHttpClient(params);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			mResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
			client.getConnectionManager().shutdown();
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
