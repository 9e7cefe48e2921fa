/*
 * Downloads the map layer and layer-tag data and caches both as serialized objects in the public
 * cache directory. Each start computes the two cache file paths, then runs downloadLayerTask only
 * when the layer file is missing or the "updatetime" extra is newer than the time saved in
 * SharedPreferences. The task sends the user id and current GPS position as JSON through
 * NetManager. saveLayer writes both files and records the server's update time, and the service
 * stops itself once the task finishes.
 */
package com.autonavi.minimap.layer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.layer.cache.LayerItemList;
import com.autonavi.minimap.layer.cache.TagItemMap;
import com.autonavi.minimap.layer.net.NetManager;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.FileUtil;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.UserDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerService extends Service {

	/**
	 * Set on every onStart and read later by saveLayer on the worker thread, so onStart must run
	 * before the task is started.
	 */
	private File mLayerFile;
	private File mLayerTagFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		String updateTime = intent.getStringExtra("updatetime");
		UserDataUtil mUserDataUtil = new UserDataUtil(this);
		String file = mUserDataUtil.getPublicCache();
		mLayerFile = new File(file + "\\layer");
		mLayerTagFile = new File(file + "\\layertag");

		// compareUpdateTime returns false whenever the stored or incoming time is empty, so on a
		// first run only the missing-file check can start a download.
		if (!mLayerFile.exists() || compareUpdateTime(updateTime))
			new downloadLayerTask().execute();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand calls onStart, where the work is done; START_NOT_STICKY keeps
		// the system from recreating the service after it is killed.
		super.onStartCommand(intent, flags, startId);

		return Service.START_NOT_STICKY;
	}

	protected class downloadLayerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Pool threads are reused and Looper.prepare throws if a Looper already exists, hence
			// the null check; a Handler created on a thread without a Looper would throw.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			PersonInfo personInfo = new PersonInfo(LayerService.this);
			String uid = personInfo.getUid();
			double latitude;
			double longitude;

			// Without a fix, -1.0 is sent for both coordinates; latitude goes under "x" and
			// longitude under "y".
			if (LocationActivity.mGpsController != null
					&& LocationActivity.mGpsController.mLocation != null) {
				latitude = LocationActivity.mGpsController.mLocation
						.getLatitude();
				longitude = LocationActivity.mGpsController.mLocation
						.getLongitude();
			} else {
				latitude = -1.0;
				longitude = -1.0;
			}

			try {
				JSONObject object = new JSONObject();
				object.put("ac", "layer");
				object.put("uid", uid);
				object.put("x", latitude);
				object.put("y", longitude);
				LayerService.this.doRequest(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doRequest has returned, whatever it produced, so the service always ends
			// once the task completes.
			LayerService.this.stopSelf();
		}
	};

	public boolean doRequest(String str) {
		boolean ret = false;
		NetManager manager = new NetManager(MapActivity.getInstance());
		JSONObject object = manager.doRequest(ConfigerHelper.getInstance(this)
				.getUserInfoUrl(), "query", str);
		if (object != null) {
			Log.d("layerupdate", object.toString());
			ret = saveLayer(object);
		}

		return ret;
	}

	private boolean saveLayer(JSONObject obj) {
		try {
			String result = obj.getString("result");
			// Any result other than "succ" writes no file and leaves the stored update time
			// unchanged.
			if (result.equals("succ")) {
				LayerItemList itensJSONObject = new LayerItemList(obj
						.getJSONArray("layer"), this);
				TagItemMap tagsJSONObject = new TagItemMap(obj
						.getJSONArray("layertag"), this);
				// Both files must be unlocked; if either is locked, neither file nor the update
				// time is written.
				if (!FileUtil.isFileLocked(mLayerFile.getAbsolutePath())
						&& !FileUtil.isFileLocked(mLayerTagFile
								.getAbsolutePath())) {

					try {
						FileOutputStream out = new FileOutputStream(mLayerFile);
						ObjectOutputStream s = new ObjectOutputStream(out);
						s.writeObject(itensJSONObject);
						s.flush();

						FileOutputStream outtag = new FileOutputStream(
								mLayerTagFile);
						ObjectOutputStream tag = new ObjectOutputStream(outtag);
						tag.writeObject(tagsJSONObject);
						tag.flush();
						tag.close();
						outtag.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					// 更新Sharepreferences
					String updatetime = obj.getString("updatetime");
					SharedPreferences preferences = getSharedPreferences(
							"SharedPreferences", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("layerupdatetime", updatetime);
					editor.commit();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns true only when both times are non-empty, both parse as "yyyy-MM-dd HH:mm:ss", and
	 * the incoming time is strictly later. Equal strings give false because after() is strict, and
	 * unparseable text also gives false because the exception is swallowed.
	 */
	private boolean compareUpdateTime(String updateTime) {
		boolean updateFlag = false;
		SharedPreferences settings = getSharedPreferences("SharedPreferences",
				0);
		String localTime = settings.getString("layerupdatetime", "");
		Log.d("layerupdate", "localTime=" + localTime + "updateTime="
				+ updateTime);

		if (!(localTime.equals("") || updateTime == null || updateTime
				.equals(""))) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date dt1 = df.parse(updateTime);
				Date dt2 = df.parse(localTime);
				if (dt1.after(dt2)) {
					updateFlag = true;
				}
			} catch (Exception e) {

			}

		}

		return updateFlag;
	}

}
