/*
 * Sends a login request of a given type through an Ass provider and reports whether a newer app
 * version or theme exists. Callbacks post 1001 carrying two flags and the responsor, or 1002 with
 * error text. Update details are kept in fields that the getters read after the message arrives.
 * Only one request runs at a time.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssLoginRequestor;
import com.autonavi.minimap.protocol.ass.AssLoginResponsor;

public class LoginModule extends BaseModule implements MNNetDataCallBack {
	/**
	 * These type strings are passed to the requestor unchanged through setType.
	 */
	public static final String UPDATE_TYPE_CHECK = "check";
	public static final String UPDATE_TYPE_AUTO = "auto";
	
	private String mType;
	private String mDirectUrl;
	private String mIndirectUrl;
	private String mDesc;
	private String mThemeDesc;

	public LoginModule(Context context, String type) {
		super(context);
		mType = type;
	}

	@Override
	public void onNetCanceled(Requestor requestor) {
		
	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor response) {
		// Here the dialog is dismissed before the message is posted, the reverse of the route
		// modules.
		destroyProgressBar();
		Message msg = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(msg);
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {
	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor response) {
		destroyProgressBar();
		// Clearing the fields first means the getters never return values from an earlier
		// response.
		reset();
		if (response != null) {
			AssLoginResponsor responsor = (AssLoginResponsor) response;
			Message msg = mHandler.obtainMessage(1001);
			// arg1 is 1 when a new app version exists. A missing description falls back to a
			// resource text, so getDesc is non-null in that case.
			if (responsor.hasNewAppVersion()) {
				mDesc = responsor.getAppDescription();
				if (mDesc == null)
					mDesc = mContext.getResources().getText(R.string.act_update_defaulttext).toString();
				mDirectUrl = responsor.getDirectUrl();
				mIndirectUrl = responsor.getIndirectUrl();
				msg.arg1 = 1;
			}else{
				msg.arg1 = 0;
			}
			
			//设置主题支持
			if (responsor.hasNewThemeVersion()) {
				mThemeDesc = responsor.getThemeDesc();
				msg.arg2 = 1;
			}else{
				msg.arg2 = 0;
			}
			
			// The whole responsor goes along so the handler can read more than the module keeps.
			msg.obj = responsor;
			mHandler.sendMessage(msg);
		}else{
			// A null response is reported as an error with a fixed text instead of the resource
			// message.
			Message msg = mHandler.obtainMessage(1002, "数据解析错误");
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor response,
			int datalength, int position) {
		
	}

	public void startLogin() {
		// This repeat-call guard matches GeocodeModule's: a live request only shows its dialog
		// again.
		if ((netDataProvider != null) && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {
			if (mProgressDialog != null)
				mProgressDialog.show();
			return;
		}else{
			destroyProgressBar();
			AssLoginRequestor requestor = new AssLoginRequestor();
			AssLoginResponsor responsor = new AssLoginResponsor();
			requestor.setType(mType);
			
			netDataProvider = new MNAssDataProvider(mContext);
			netDataProvider.setRequestor(requestor);
			netDataProvider.setResponseor(responsor);
			netDataProvider.setNetDataCallBack(this);
			createProgressBar();
			netDataProvider.start();
		}
	}
	
	private void reset() {
		mDesc = null;
		mDirectUrl = null;
		mIndirectUrl = null;
		mThemeDesc = null;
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
	
	public String getThemeDesc() {
		return mThemeDesc;
	}
}
