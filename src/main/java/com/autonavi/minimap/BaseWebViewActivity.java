/*
 * Base screen for web-view pages that also opens a map layer. onCreate reads the public cache
 * directory into mPublishCache. openLayer records a title and starts DownloadLayerTask. The task
 * first tries to read a serialized layer and tag pair from that directory, and requests them from
 * the server only when either file is missing. On success it saves the layer's best X, Y and zoom
 * to shared preferences, starts MapActivity with both items, and finishes this activity.
 * Subclasses that assign progressBar get the inline bar; all others get a cancelable ProgressDlg.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.layer.cache.LayerItem;
import com.autonavi.minimap.layer.cache.TagItem;
import com.autonavi.minimap.layer.net.NetManager;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.FileUtil;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.util.UserDataUtil;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewActivity extends BaseActivity {
	/**
	 * Directory prefix for the cached layer files. It is set in onCreate, so openLayer must not be
	 * called before onCreate has run.
	 */
	protected String mPublishCache;
	/**
	 * Subclasses assign this from their own layout. While it stays null, the show and close
	 * methods do nothing and DownloadLayerTask shows a dialog instead.
	 */
	protected ProgressBar progressBar;
	private ProgressDlg dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserDataUtil userDataUtil = new UserDataUtil(this);
		mPublishCache = userDataUtil.getPublicCache();
	}

	// loading状态控制函数
	public void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void closeProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void openLayer(String layerId, String name) {
		mapTitle = name;

		DownloadLayerTask task = new DownloadLayerTask(this, layerId);
		task.execute();
	}

	protected String mapTitle;

	/**
	 * Runs on the UI thread in onPreExecute and onPostExecute. Between them, doInBackground fills
	 * mLayerItem and mTagItem, either from the cache or through doRequest and saveLayer.
	 */
	protected class DownloadLayerTask extends AsyncTask<Void, Void, Boolean> {
		private Context mContext;
		private String mLayerId;
		private LayerItem mLayerItem;
		private TagItem mTagItem;
		private File mLayerFile;
		private File mTagFile;
		/**
		 * Set only by the dialog's cancel listener and checked only in onPostExecute. The
		 * background work still finishes, but its result is then reported as a failure.
		 */
		private boolean mIsCanceled = false;

		public DownloadLayerTask(Context context, String layerId) {
			mLayerId = layerId;
			mContext = context;
			// Both file names append the layer id, so each id has its own pair. For id "12" they
			// end in "layer12" and "layertag12".
			mLayerFile = new File(mPublishCache + "\\layer" + layerId);
			mTagFile = new File(mPublishCache + "\\layertag" + layerId);
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();
			// showProgressBar did nothing when there is no bar, so the dialog takes its place.
			if (progressBar == null) {
				dialog = new ProgressDlg(mContext, "");
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mIsCanceled = true;
					}
				});
				dialog.show();
			}
		}

		protected Boolean doInBackground(Void... params) {
			/* 线程还没有Looper时先准备一个 */
			if(Looper.myLooper() == null ) {
			    Looper.prepare();
			}
			// Both files are required. If only one exists, the network path runs and rewrites
			// both.
			if (mLayerFile.exists() && mTagFile.exists()) {
				Boolean flag = false;
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(mLayerFile);
					ois = new ObjectInputStream(fis);
					this.mLayerItem = ((LayerItem) ois.readObject());
					fis = new FileInputStream(mTagFile);
					ois = new ObjectInputStream(fis);
					mTagItem = ((TagItem) ois.readObject());
					// Reached only when both objects were read. A corrupt or incompatible file
					// returns false, and no network request follows.
					flag = true;
				} catch (Exception localException) {
					localException.printStackTrace();
				} finally {
					try {
						if (ois != null) {
							ois.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (IOException localIOException) {
						localIOException.printStackTrace();
					}
				}
				return flag;
			} else {
				PersonInfo personInfo = new PersonInfo(mContext);
				String uid = personInfo.getUid();
				// Stays -1 when there is no GPS controller or no fix. x holds the latitude and y
				// the longitude.
				double x = -1;
				double y = -1;
				if(LocationActivity.mGpsController != null){
		             if(LocationActivity.mGpsController.mLocation != null) {
		            	 x = LocationActivity.mGpsController.mLocation.getLatitude();
		            	 y = LocationActivity.mGpsController.mLocation.getLongitude();
		             } 
		         }
		
				boolean result;
				try {
					JSONObject requestBody = new JSONObject();
					requestBody.put("ac", "getlayer");
					requestBody.put("layerid", mLayerId);
					requestBody.put("uid", uid);
					requestBody.put("x", x);
					requestBody.put("y", y);
		
					// Returns true only when a response arrived and saveLayer accepted it.
					result = doRequest(requestBody.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					result = false;
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure or cancel, a toast is shown and this activity stays open.
			if (!result || mIsCanceled) {
				ToastUtil.makeToast(mContext, "加载失败.", 1).show();
			} else {
				SharedPreferences pre = mContext.getApplicationContext()
						.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				// A zero is skipped, so the value already stored under that key is kept.
				if(mLayerItem.mBestX != 0){
					editor.putInt("X", mLayerItem.mBestX);
				}
				if(mLayerItem.mBestY != 0){
					editor.putInt("Y", mLayerItem.mBestY);
				}
				if(mLayerItem.mBestZoom != 0){
					editor.putInt("Z", mLayerItem.mBestZoom);
				}
				MapActivity.mIsShowChannel = true;
				editor.commit();
				Intent intent = new Intent(BaseWebViewActivity.this,
						MapActivity.class);
				intent.putExtra("layeritem", mLayerItem);
				intent.putExtra("tagitem", mTagItem);
				startActivity(intent);
				BaseWebViewActivity.this.finish();
			}
			closeProgressBar();
			// The dialog exists only when progressBar is null, which is why the dismiss is guarded
			// the same way.
			if (progressBar == null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * A null response from NetManager yields false. Otherwise the JSON is handed to saveLayer.
		 */
		public boolean doRequest(String postData) {
			boolean result = false;
			NetManager nm = new NetManager(MapActivity.getInstance());
			String url = ConfigerHelper.getInstance(mContext).getUserInfoUrl();
			JSONObject jsonObject = nm.doRequest(url, "query", postData);
			if (jsonObject != null) {
				Log.d("layerupdate", jsonObject.toString());
				result = saveLayer(jsonObject);
			}
			return result;
		}

		/**
		 * A nonzero errcode, or a missing "layer" or "layertag" array, yields false. Only the
		 * first element of each array is used. If either file is locked, false is returned even
		 * though the items were already built. A write IOException is only logged, so the method
		 * still returns true and the items are used uncached.
		 */
		private boolean saveLayer(JSONObject jsonObject) {
			try {
				int errcode = jsonObject.getInt("errcode");
				if (0 != errcode) {
					return false;
				}
				JSONArray layerItems = jsonObject.getJSONArray("layer");
				this.mLayerItem = new LayerItem(layerItems.getJSONObject(0),
						mContext);
				JSONArray tagItems = jsonObject.getJSONArray("layertag");
				this.mTagItem = new TagItem(tagItems.getJSONObject(0), mContext);
				// 尝试保存图层
				if (FileUtil.isFileLocked(mLayerFile.getAbsolutePath())
						|| FileUtil.isFileLocked(mTagFile.getAbsolutePath())) {
					return false;
				}

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(mLayerFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(this.mLayerItem);
					oos.flush();
					fos = new FileOutputStream(mTagFile);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(this.mTagItem);
					oos.flush();
					oos.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * Does nothing; ChannelActivity overrides it.
	 */
	@Override
	protected void handleIntent(Intent intent) {
	}
}
