/*
 * Static helpers that build a CustomDialog with a title, a message and one positive button, then
 * show it at once. They cover a dial prompt supplied by the caller, a fixed no-result network
 * error, and an error message with an optional click listener.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.widget.CustomDialog;

public class DialogUtil {

	/**
	 * desc, 电话提示
	 */
	public static void alertDial(Context mContext, String tel_title, String tel_messeage, String Ok) {
		new CustomDialog(mContext).setDlgTitle(tel_title).setMsg(tel_messeage).
		setPositiveButton(Ok,null).show();
	}
	
	/**
	 * 网络连通，但返回值结果为空时使用
	 */
	public static void resultNull(Context mContext) {
		new CustomDialog(mContext)
		.setDlgTitle(R.string.ic_net_error)
		.setMsg(R.string.ic_net_error_noresult)
		.setPositiveButton(R.string.alert_button_confirm, null)
		.show();
	}
	
	
	
	/**
	 * 系统反馈提示框
	 */
	public static void resultError(Context mContext, String errMsg, View.OnClickListener listener) {
		new CustomDialog(mContext)
		.setDlgTitle(R.string.alert_tip)
		.setMsg(errMsg)
		.setPositiveButton(R.string.alert_button_confirm, listener)
		.show();
	}
	
	/**
	 * 系统反馈提示框
	 */
	public static void resultError(Context mContext, String errMsg) {
		// Delegates to the three-argument form with a null listener for the confirm button.
		resultError(mContext, errMsg, null);
	}
	
}
