/*
 * Turns a phone number, message text or web address into an Android action: open the dialer, place
 * a call, open a message composer, send SMS in the background, or open a browser or mail app. The
 * five phone and SMS methods first read the SIM state from TelephonyManager and act only when it
 * is READY. For ABSENT and UNKNOWN they show a toast through ToastUtil, and any other state does
 * nothing. gotoWeb and gotoEmail skip the SIM check. Every method is static and uses the Activity
 * to get system services and start intents.
 */
package com.autonavi.minimap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.autonavi.amap.R;

import java.util.List;

public class PhoneUtil {

	/**
	 * 跳入拨号界面
	 * 
	 * @param activity
	 * @param telNum
	 *            手机号码
	 */
	public static void makeCall(Activity activity, String telNum) {
		String uriString = "tel:" + telNum;

		// The SIM state picks the branch; for example, a locked SIM reporting PIN_REQUIRED matches
		// no case, so the user sees neither a toast nor the dialer.
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无卡
			ToastUtil.makeToast(activity, R.string.tel_message_absent, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ToastUtil.makeToast(activity, R.string.call_message_unknow, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_READY:
			// ACTION_DIAL only fills the number into the dialer and the user still presses call,
			// so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));
			activity.startActivity(intent);
			break;
		}
	}
	
	/**
	 * 直接拨打 需要注意权限，并且没有提示界面，直接拨号！
	 * @param activity
	 * @param telNum
	 */
	public static void gotoCall(Activity activity, String telNum) {
		String uriString = "tel:" + telNum;
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			ToastUtil.makeToast(activity, R.string.tel_message_absent, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ToastUtil.makeToast(activity, R.string.call_message_unknow, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_READY:
			// ACTION_CALL starts the call at once with no confirmation screen and needs the
			// CALL_PHONE permission; without it startActivity throws a SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uriString));
			activity.startActivity(intent);
			break;
		}
	}
	
	/**
	 * 直接编辑短信
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void makeMessage(Activity activity, String msg) {
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无卡
			ToastUtil.makeToast(activity, R.string.tel_message_absent, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ToastUtil.makeToast(activity, R.string.msg_message_unknow, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_READY:
			// No recipient is set: the mms-sms type with the sms_body extra opens the messaging
			// composer holding only the text.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", msg);

			intent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * 跳入短信界面
	 * 
	 * @param activity
	 * @param telNum
	 * @param msg
	 */
	public static void makeMessage(Activity activity, String telNum, String msg) {
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无卡
			ToastUtil.makeToast(activity, R.string.tel_message_absent, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ToastUtil.makeToast(activity, R.string.msg_message_unknow, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_READY:
			// The smsto: scheme carries the recipient in the URI, so ACTION_SENDTO opens a
			// composer already addressed to telNum with msg as its body.
			String uriString = "smsto:" + telNum;
			Uri smsToUri = Uri.parse(uriString);

			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", msg);
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * 后台发送
	 * 
	 * @param telNum
	 *            手机号
	 * @param msg
	 *            发送的内容
	 */
	public static void gotoMessage(Activity activity, String telNum, String msg) {
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			// 无卡
			ToastUtil.makeToast(activity, R.string.tel_message_absent, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			ToastUtil.makeToast(activity, R.string.msg_message_unknow, Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.SIM_STATE_READY:
			// Sends with no UI and needs the SEND_SMS permission.
			SmsManager sms = SmsManager.getDefault();
			// 长短信拆分后分次发送
			List<String> list = sms.divideMessage(msg);
			for (String text : list) {
				// The null service-center address uses the default one, and the null sent and
				// delivery intents mean no result is reported back.
				sms.sendTextMessage(telNum, null, text, null, null);
			}
			break;
		}
	}

	/**
	 * 调入系统浏览器
	 * 
	 * @param urlAdr
	 */
	public static void gotoWeb(Activity activity, String urlAdr) {
		// If no app handles the URI, startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse(urlAdr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);

	}

	/**
	 * 调用邮箱
	 */
	public static void gotoEmail(Activity activity) {
		// A bare mailto: URI has no recipient, so the mail app opens an empty message.
		Uri uri = Uri.parse("mailto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		activity.startActivity(it);
	}
}
