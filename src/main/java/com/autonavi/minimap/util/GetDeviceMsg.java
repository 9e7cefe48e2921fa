/*
 * Reads display size, device model, OS release, operator code and mobile network type, and
 * converts map pixels back to latitude and longitude. The constructor captures the display metrics
 * and the TelephonyManager once. Later size reads therefore reflect the display as it was at
 * construction.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.net.NetworkParam;

public class GetDeviceMsg {
	Context mActivity;

	DisplayMetrics dm;

	TelephonyManager telephonyManager;

	public GetDeviceMsg(Context context) {
		mActivity = context;
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mActivity
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		telephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * @return 经纬度返回类
	 */
	public CDPoint getOffsetLatLon(GeoPoint pt) {
		// Reverses the level-20 LatLongToPixels projection used in DoBannnerUtil.addToMap.
		return VirtualEarthProjection.PixelsToLatLong(pt.x, pt.y,20);
	}

	/**
	 * @return 手机屏幕的宽度
	 */
	public int getPhoneWidth() {
		return dm.widthPixels;
	}

	/**
	 * @return 手机屏幕的高度
	 */
	public int getPhoneHeight() {
		return dm.heightPixels;
	}

	/**
	 * @return 设备型号
	 */
	public String getPhoneModel() {
		String model = Build.MODEL;
		// Removes spaces and hyphens, so "AB 12-C" becomes "AB12C".
		return model.replace(" ", "").replace("-", "");
	}

	/**
	 * @return 设备标识
	 */
	public String getIMEI() {
		NetworkParam networkParam = new NetworkParam(mActivity);
		// Returns whatever NetworkParam.getDiu gives, using a new NetworkParam on each call.
		return networkParam.getDiu();
	}

	/**
	 * 手机操作系统
	 */
	public String getOS() {
		// The release string follows "Android" directly, with no separator.
		return "Android" + Build.VERSION.RELEASE;
	}

	/**
	 * @return 运营商网络号
	 */
	public String getOperatorName() {
		String providerName = "";
		// Returns the numeric MCC+MNC string, or an empty string when the SIM is not ready.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			providerName = telephonyManager.getNetworkOperator();
		}
		return providerName;
	}
	
	
	/**
	 * @return 网络类型，仅移动网络时返回
	 */
	public String getNetType() {
		String netType = "";
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			int activNetType = -1;
			if (activeNetInfo == null) {
				activNetType = -1;
			} else {
				activNetType = activeNetInfo.getType();
			}
			
			int netWorkType=-1;
			TelephonyManager telMan = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
			                   
			// Only a mobile active network yields a value: the getNetworkType code as decimal
			// text. Wi-Fi, no network, or a SIM that is not ready all give an empty string.
			if (activNetType == ConnectivityManager.TYPE_MOBILE) {
				netWorkType = telMan.getNetworkType();
				netType = netWorkType + "";
			}
			
		}
		
		return netType;
	}

}
