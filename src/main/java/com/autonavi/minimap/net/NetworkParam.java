/*
 * Gathers the client values that the protocol classes append to request URLs. getNetworkParam
 * reads version, product id, channel id and device id fresh on every call and joins them into one
 * query tail. sa and session are static, so every instance sees the same values, whichever Context
 * it was built with.
 */
package com.autonavi.minimap.net;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.autonavi.minimap.util.ConfigerHelper;

/**
 * The client's identity sent with every server request: version (div), product (dip), channel
 * (dic), device (diu) and the optional sa value handed in by an outside caller. sa and the
 * session id last for the process.
 */
public class NetworkParam {
	/**
	 * Shared by all instances; while it is null, getNetworkParam leaves sa out.
	 */
	private static String sa = null;
	/**
	 * Zero means no session has started; getSession starts one.
	 */
	private static long session = 0;

	private Context mContext;

	public NetworkParam(Context context) {
		mContext = context;
	}

	/**
	 * The IMEI where the device gives it, else the Android id, else "".
	 */
	public String getDiu() {
		String diu = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission, and that
			// case falls through to the Android id.
			diu = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (diu == null) {
			diu = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return diu == null ? "" : diu;
	}

	/**
	 * The app's versionName, or "" when the package lookup fails.
	 */
	public String getDiv() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public String getDip() {
		return ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Product_ID_Key);
	}

	public String getDic() {
		return ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Custom_ID_Key);
	}

	public String getSa() {
		return sa;
	}

	public void setSa(String value) {
		sa = value;
	}

	/**
	 * One id for the run of the app, from its first use until clearSession.
	 */
	public long getSession() {
		// Zero stands for unset, so the first call stamps the current time in milliseconds and
		// later calls return that same value.
		if (session == 0) {
			session = System.currentTimeMillis();
		}
		return session;
	}

	public void clearSession() {
		session = 0;
	}

	public String getAssServerUrl() {
		return ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key);
	}

	/**
	 * The query tail appended after a request's own parameters, e.g. "&div=1.0&dip=1&dic=0&diu=x".
	 */
	public String getNetworkParam() {
		StringBuffer sb = new StringBuffer();
		// The order is fixed: div, dip, dic, diu, and then sa when it is set.
		sb.append("&div=" + getDiv());
		sb.append("&dip=" + getDip());
		sb.append("&dic=" + getDic());
		sb.append("&diu=" + getDiu());
		if (sa != null) {
			sb.append("&sa=" + sa);
		}
		return sb.toString();
	}
}
