/*
 * Base class for modules that run one network request at a time and show a progress dialog while
 * it runs. Subclasses build a data provider, attach themselves as its callback, call
 * createProgressBar and then start the provider. Cancelling the dialog calls cancelNetwork, which
 * cancels and drops the provider and dismisses the dialog. The context constructor loads the
 * default dialog title and error text from resources; the no-argument constructor leaves them
 * null.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.autonavi.amap.R;
import com.autonavi.minimap.protocol.MNBaseDataProvider;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.widget.ProgressDlg;

public class BaseModule {
	protected Context mContext;
	protected Handler mHandler;
	protected ProgressDlg mProgressDialog;
	protected MNBaseDataProvider netDataProvider = null;
	private String mMessage;
	private String mTitle;
	private String mErrorMessage;
	private boolean bShowProgress = true;
	
	public BaseModule() {
		
	}
	
	public BaseModule(Context context) {
		mContext = context;
		// Needs a non-null context, because both default texts are read from its resources here.
		mTitle = mContext.getResources().getText(R.string.ic_net_proc_waiting).toString();
		mErrorMessage = mContext.getResources().getText(R.string.ic_net_error_tipinfo).toString();
	}
	
	public boolean isRunning() {
		if (netDataProvider != null)
			return netDataProvider.isRunning();
		return false;
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * The new text only reaches the screen when a dialog is next created, because
	 * createProgressBar reuses an existing dialog as it is.
	 */
	protected void setProgessMessage(String msg) {
		mMessage = msg;
	}
	
	protected void setProgessMessage(String title, String msg) {
		mTitle = title;
		mMessage = msg;
	}
	
	protected String getErrorMessage() {
		return mErrorMessage;
	}
	
	protected void setErrorMessage(String msg) {
		mErrorMessage = msg;
	}
	
	public void setShowProgress(boolean bShow) {
		bShowProgress = bShow;	
	}
	
	/**
	 * The dialog is built lazily once and then reused, keeping its original title and message.
	 * When bShowProgress is false, nothing is shown at all.
	 */
	protected void createProgressBar() {
		if (bShowProgress) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDlg(mContext, mTitle, mMessage);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						Log.d("BaseModule","cancle dialog");
						cancelNetwork();
					}});
			}
			mProgressDialog.show();
		}
	}
	
	/**
	 * Setting the provider to null makes isRunning return false and makes subclasses build a new
	 * provider next time. The dialog is dismissed here only if a provider existed.
	 */
	public void cancelNetwork() {
		if (netDataProvider != null) {
			netDataProvider.cancel();
			netDataProvider = null;
			destroyProgressBar();
		}
	}
	
	public void destroyProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
