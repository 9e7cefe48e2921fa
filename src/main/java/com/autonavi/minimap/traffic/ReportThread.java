/*
 * Sends one traffic report to the server and shows the outcome. The caller runs execute with a
 * DelayedReport from the UI thread. doInBackground then builds a JSON query from the signed-in
 * user's uid and token plus the report's fields, and posts it as multipart to the user-info URL,
 * adding the picture file when there is one. It yields true only for an HTTP 200 whose JSON result
 * is succ. Every failure inside the request becomes false, and onPostExecute turns the Boolean
 * into a short success or failure toast.
 */
package com.autonavi.minimap.traffic;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.DelayedReport;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.ToastUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上报一条路况: 以multipart发到SNS接口, query为上报内容, 有图片时附pic; 结束后提示结果
 */
public class ReportThread extends AsyncTask<DelayedReport, Void, Boolean> {
	/**
	 * Used for PersonInfo, ConfigerHelper and the final toast, and held until the task ends.
	 */
	private Activity mActivity;

	public ReportThread(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(DelayedReport... reports) {
		// Only the first report is sent. This read sits outside the try, so executing with no
		// report throws rather than returning false.
		DelayedReport r = reports[0];
		PersonInfo person = new PersonInfo(mActivity);
		try {
			JSONObject query = new JSONObject();
			query.put("ac", "report");
			query.put("uid", person.getUid());
			query.put("token", person.getToken());
			query.put("x", r.getX());
			query.put("y", r.getY());
			query.put("layer", r.getLayerId());
			query.put("layertag", r.getLayerTag());
			query.put("direct", r.getDirect());
			query.put("way", r.getWay());
			query.put("content", r.getContent());
			query.put("address", r.getAddress());
			query.put("aroundinfo", r.getAroundInfo());
			query.put("aroundname", r.getAroundName());
			query.put("face", r.getFaceUrl());

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The UTF-8 charset keeps the Chinese text in the query intact instead of using the
			// builder's default plain-text charset.
			builder.addTextBody("query", query.toString(), ContentType.create("text/plain", "UTF-8"));
			String pic = r.getPicturePath();
			// A null or empty path sends the query part alone.
			if (pic != null && pic.length() > 0) {
				builder.addBinaryBody("pic", new File(pic));
			}
			HttpParams params = new BasicHttpParams();
			// Both the connect wait and the read wait are 30000 ms. A timeout throws and ends in
			// false.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpClient client = new DefaultHttpClient(params);
			HttpPost post = new HttpPost(ConfigerHelper.getInstance(mActivity).getUserInfoUrl());
			post.setEntity(builder.build());
			HttpResponse response = client.execute(post);
			// The body is read before the connection manager is shut down, because shutting down
			// releases the connection.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			client.getConnectionManager().shutdown();
			// A 200 whose result is anything but succ gives false, and so does a body that is not
			// JSON, through the catch.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& "succ".equals(new JSONObject(body).optString("result"));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// Runs on the UI thread after doInBackground. A true result shows publish_update and false
		// shows publish_fail.
		ToastUtil.makeToast(mActivity, ok ? R.string.publish_update : R.string.publish_fail, Toast.LENGTH_SHORT).show();
	}
}
