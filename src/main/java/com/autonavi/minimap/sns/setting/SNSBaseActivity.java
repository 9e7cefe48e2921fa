/*
 * Gives SNS screens a shared request thread, a PersonInfo and one reusable progress dialog.
 * onCreate takes the thread from SNSRequestThread.getInstance and builds the PersonInfo. The back
 * key stops that thread through snsDisable and then finishes. The createProgressBar overloads
 * build the dialog on first use and only re-show it afterwards. Cancelling the dialog cancels the
 * request and tears the dialog down through destroyProgressBar.
 */
package com.autonavi.minimap.sns.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.ProgressDlg;

public class SNSBaseActivity extends BaseActivity{
	public static final int MAX_NUM = 10;
	public static final int BAR_GONE = 0x1012;
	public SNSRequestThread requestInstace = null;
	String desc = "";
	int errcode = -100;
	/**
	 * Holds at most one dialog; null means no dialog exists, and destroyProgressBar resets it to
	 * null so the next createProgressBar builds a new one.
	 */
	ProgressDlg mProgressDialog = null;
	public static final int      SHOW = 0x2027;
	/** 个人资料信息 **/
	public PersonInfo personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (requestInstace == null) {
			requestInstace = SNSRequestThread.getInstance(this);
		}
		personInfo = new PersonInfo(this);
	}

	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search return true and are consumed here; every other key returns whatever the
		// superclass decides.
		boolean isSuccess = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			snsDisable();
			finish();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		
		default:
			isSuccess = super.onKeyDown(keyCode, event);
			break;
		}
		return isSuccess;
	}

	/**
	 * 返回时，停止请求线程
	 */
	private void snsDisable() {
		//正在请求，那么停止网络
		if (requestInstace != null) {
			// requestRun is lowered only while isRunning reports a request in progress.
			if(requestInstace.isRunning){
				requestInstace.requestRun = false;
			}
			// The reference is dropped only after a live thread has been interrupted; a thread
			// that has already ended stays referenced.
			if (requestInstace.isAlive()) {
				requestInstace.interrupt();
				requestInstace = null;
			}
		}
	}

	/**
	 * 创建加载框
	 * @param bShowProgress true:弹出进度条;false相反
	 */
	public void createProgressBar(boolean bShowProgress) {
		// Passing false does nothing at all; destroyProgressBar is the only way to hide the
		// dialog.
		if (bShowProgress) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDlg(
						this, getResources()
								.getText(R.string.sns_progressing).toString());
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Because the dialog is cancelable, the back key or a touch outside it
						// cancels the pending request as well as dismissing the dialog.
						requestInstace.cancel();
						destroyProgressBar();
					}
				});
			}

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
	/**
	 * 创建加载框
	 * @param bShowProgress true:弹出进度条;false相反
	 * @param msg 对应进度条需要传进的文字
	 */
	public void createProgressBar(boolean bShowProgress,String msg) {
		if (bShowProgress) {
			// msg is used only when a new dialog is built; if a dialog already exists, it is
			// re-shown with its old text.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDlg(this,msg);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						requestInstace.cancel();
						destroyProgressBar();
					}
				});
			}

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
	
	public void destroyProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
