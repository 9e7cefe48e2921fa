/*
 * Settings screen that clears the app's cached files when the user asks. A click on the cache row
 * opens a confirmation dialog, and a second warning appears when mapStatic reports downloads
 * running. Confirming calls DelAllSysCache, which starts a worker thread to empty fixed folders
 * under external storage, or the internal cache directory when external storage is not mounted,
 * while a cancelable progress dialog shows. Canceling clears deleteFlag, which the deletion loops
 * check so they stop early. When the thread ends it posts message 1001 to mHandler, which closes
 * the progress dialog on the main thread and shows a completion alert.
 */
package com.autonavi.minimap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.File;

/**
 * 
 * @description : 设置界面
 */
public class SystemSet extends BaseActivity implements View.OnClickListener {
	private View cacheDel;// 缓存清理layout
	private View countDel;// 微薄清理layout
	private LinearLayout btnBack;

	/**
	 * Set to true at the start of each run and to false by the progress dialog's cancel listener
	 * while the worker is alive; the worker thread reads it to stop deleting.
	 */
	boolean deleteFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_cache_setting);

		cacheDel = (View) this.findViewById(R.id.cache_del_layout);
		cacheDel.setOnClickListener(this);

		countDel = (View) this.findViewById(R.id.count_del_layout);
		countDel.setOnClickListener(this);

		btnBack = (LinearLayout) this.findViewById(R.id.view_back_btn);
		btnBack.setOnClickListener(this);

		TextView title = (TextView) this.findViewById(R.id.title_tv);
		title.setText("缓存设置");
	}

	/**
	 * Deletes the contents of pathname but keeps the folder itself, returning at once when the
	 * path is missing, is not a directory, or is empty. Subfolders go through DelDirectory and
	 * files are deleted directly. The flag is checked after each top-level entry, so a cancel ends
	 * the loop once the current entry's work returns.
	 */
	private void delFile(String pathname) {
		File fp = new File(pathname);
		if (!fp.exists() || !fp.isDirectory()) {
			return;
		}
		File[] f = fp.listFiles();
		if (f.length == 0) {
			return;
		}
		for (int i = 0; i < f.length; i++) {
			if (f[i].isDirectory()) {
				DelDirectory(f[i]);
			} else {
				f[i].delete();
			}
			if (!deleteFlag) {
				return;
			}
		}
	}

	/**
	 * Removes dir depth first: its files and subfolders go before the folder itself, because
	 * File.delete only removes empty directories. If deleteFlag is false before a file, it returns
	 * without deleting dir, so that folder and its remaining entries stay on disk.
	 */
	private void DelDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					if (!deleteFlag) {
						return;
					}
					files[i].delete();
				} else if (files[i].isDirectory()) {
					DelDirectory(files[i]);
				}
			}
			dir.delete();
		} else {
			dir.delete();
		}
	}

	public void DelAllSysCache() {

		// Runs off the main thread because recursive deletion can take long; the result comes back
		// only through mHandler.
		final Thread td = new Thread() {
			public void run() {
				mapStatic.DelAllMapDownloadManager();
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					delFile(getCacheDir().toString() + "/");
					Message msg = mHandler.obtainMessage(1001);
					mHandler.sendMessage(msg);
				} else {
					// path starts as the external storage path and is replaced by sd.toString()
					// only when that directory exists.
					File sd = Environment.getExternalStorageDirectory();
					String path = Environment.getExternalStorageDirectory()
							.getPath();
					if (null != sd && sd.exists()) {
						path = sd.toString();
					}
					// The flag is checked only inside delFile, so after a cancel each later call
					// here still begins and stops after its first entry.
					delFile(path + "/autonavi/mini_mapv3/");
					delFile(path + "/autonavi/mini_mapv2/");
					delFile(path + "/autonavi/mini_tmap/");
					delFile(path + "/autonavi/mini_vmap/");
					delFile(path + "/autonavi/mini_bmap/");

					delFile(path + "/autonavi/imagecache/");
					delFile(path + "/autonavi/melridex/");

					// Sent even after a cancel, so mHandler always closes the progress dialog when
					// the thread ends.
					Message msg = mHandler.obtainMessage(1001);
					mHandler.sendMessage(msg);
				}
			}
		};
		// a previous cancel must not stop this run
		deleteFlag = true;
		td.start();

		// mHandler sets the dialog to null after each run, so the next run builds a new one with a
		// listener bound to its own thread.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDlg(this,
					getString(R.string.ic_delete_cache));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// A cancel after the thread has finished has nothing to stop, so the flag is
					// left alone.
					if (td != null && td.isAlive()) {
						deleteFlag = false;
					}

				}
			});
		}
		mProgressDialog.show();
	}

	/**
	 * Shared between DelAllSysCache, which creates and shows it, and mHandler, which dismisses and
	 * clears it.
	 */
	public ProgressDlg mProgressDialog;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch dialogs and views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// A screen left while the deletion ran has no window for the alert.
			if (isFinishing()) {
				return;
			}
			// Only message 1001 produces the completion alert; other codes just close the progress
			// dialog.
			switch (msg.what) {
			case 1001:
				mAlertDialog = buildAlertDialog(getResources().getText(
						R.string.alert_tip).toString(), getResources().getText(
						R.string.act_cache_empty).toString());
				mAlertDialog.show();
				break;
			}
		}
	};

	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		if (v == cacheDel) {
			new CustomDialog(this)
					.setDlgTitle(R.string.caution)
					.setMsg(R.string.is_delete_cache)
					.setMsgGravity(Gravity.LEFT)
					.setPositiveButton(R.string.sure, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Needs a second confirmation because DelAllSysCache first calls
							// mapStatic.DelAllMapDownloadManager, which runs regardless of
							// downloads in progress.
							if (mapStatic.getMapDownloadManagerIsRunning()) {
								new CustomDialog(SystemSet.this)
										.setDlgTitle(R.string.caution)
										.setMsg(R.string.map_download_is_del)
										.setPositiveButton(R.string.sure,
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														DelAllSysCache();
													}
												})
										.setNegativeButton(R.string.Cancel, null)
										.show();
							} else{
								DelAllSysCache();
							}
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.show();

		} else if (v == countDel) {
			Intent intent = new Intent(SystemSet.this,
					SystemWeiBoActivity.class);
			startActivity(intent);
		} else if (v == btnBack) {
			finish();
		}
	}

}
