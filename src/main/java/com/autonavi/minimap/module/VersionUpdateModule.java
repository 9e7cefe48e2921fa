/*
 * Checks the server for a newer app version and reports the answer through the module's handler.
 * startVersionUpdate starts one check unless another is still running, with this module as
 * callback. On a reply, the stored description and download links are cleared and, when a new
 * version exists, filled from the responsor. The getters therefore hold values only after a
 * positive answer. Message 1001 carries arg1 1 with the responsor for a new version and arg1 0
 * otherwise, while 1002 carries an error text.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.mps.MpsVersionCheckRequestor;
import com.autonavi.minimap.protocol.mps.MpsVersionCheckResponsor;

public class VersionUpdateModule extends BaseModule implements MNNetDataCallBack {
	private String mDesc;
	private String mDirectUrl;
	private String mIndirectUrl;

	public VersionUpdateModule(Context context) {
		super(context);
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor responsor) {
		Message m = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(m);
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor responsor) {
		// Cleared first so that values from an earlier check never survive a reply that reports no
		// new version.
		reset();
		if (responsor == null) {
			Message m = mHandler.obtainMessage(1002, "数据解析错误");
			mHandler.sendMessage(m);
		} else {
			MpsVersionCheckResponsor resp = (MpsVersionCheckResponsor) responsor;
			if (resp.hasNewVersion()) {
				mDesc = resp.getDescription();
				if (mDesc == null) {
					// A missing description falls back to the app's default update text, so
					// getDesc is non-null after a positive check.
					mDesc = mContext.getResources().getText(R.string.act_update_defaulttext).toString();
				}
				mDirectUrl = resp.getDirectUrl();
				mIndirectUrl = resp.getIndirectUrl();

				Message m = mHandler.obtainMessage(1001);
				m.arg1 = 1;
				m.obj = resp;
				mHandler.sendMessage(m);
			} else {
				Message m = mHandler.obtainMessage(1001);
				m.arg1 = 0;
				mHandler.sendMessage(m);
			}
		}
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor responsor, int total, int curPos) {

	}

	public void startVersionUpdate() {
		// 判断当前是否已经有网络，如果有网络，判断当前网络活动是否被取消，如果没有，继续
		if (netDataProvider != null && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {// 如果当前有网络访问，直接显示
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} else {
			destroyProgressBar();
			MpsVersionCheckRequestor requestor = new MpsVersionCheckRequestor();
			MpsVersionCheckResponsor rsp = new MpsVersionCheckResponsor();
			// 初始化MpsDataProvider
			netDataProvider = new MNMpsDataProvider(mContext);
			netDataProvider.setRequestor(requestor);
			netDataProvider.setResponseor(rsp);
			netDataProvider.setNetDataCallBack(this);
			createProgressBar();
			netDataProvider.start();
		}
	}

	private void reset() {
		mDesc = null;
		mDirectUrl = null;
		mIndirectUrl = null;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getDirectUrl() {
		return mDirectUrl;
	}

	public String getIndirectUrl() {
		return mIndirectUrl;
	}
}
