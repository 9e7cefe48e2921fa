/*
 * Collects device, location, cell-network and app-session data and packs it into one binary
 * record, which toString returns as a hex string. Screen size, location, GPS strength, Wi-Fi MAC,
 * app version and session times are static, so every instance shares them. The network and cell
 * fields belong to each instance, and getCellInfo refreshes them inside toString. setStartTime and
 * setStopTime bracket an app session and save its times to SharedPreferences. The next toString
 * reads those times once and reports them, then reports 0 until a new start or stop restores the
 * -1 markers.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.autonavi.amap.MapStatic;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * 手机设备信息
 */
public class DeviceInfo {
	/**
	 * Null when the object is built with the no-argument constructor, so toString and setStopTime
	 * need the Context constructor.
	 */
	private Context mContext;

	// 0.获取手机宽高
	private static int mWidth;

	private static int mHeight;

	// 1.Sdk 版本
	private static int mSDKVersion = Build.VERSION.SDK_INT;

	// 2.手机型号
	private final String mModel = Build.MODEL;

	private final String mDevice = Build.DEVICE;

	private final String mManufacture = Build.MANUFACTURER;

	// 3.AMAP版本
	private static String mAMapVersion = "";

	// 4.Wifi mac地址
	private static String mWifiMac = "";

	/**
	 * 经纬度
	 */
	private static int mLon;

	private static int mLat;

	/**
	 * GPS 信号强度
	 */
	private static int mStrength;

	/**
	 * Seconds since the epoch, truncated to int. setStartTime sets it and setStopTime saves it.
	 */
	private static int mStartTime;

	private static int mStopTime;

	// 从sharedpreferences 读取的上次打开时间 关闭时间
	private static int mLastStartTime = -1;

	/**
	 * -1 means the saved times have not been read yet. getAppTimeStamp reads SharedPreferences
	 * only while both are -1, and toByte sets both to 0 after writing them.
	 */
	private static int mLastStopTime = -1;

	// 网络类型
	private int ant;

	// 运营商承载网类型
	private int nt;

	// 手机通信类型 GSM=1,CDMA=2,SIP=3, None=0
	private int pt;

	// 运营商 ID
	private int mnc;

	// 手机国家代码
	private int mcc;

	// Network ID
	private int nid;

	// system ID
	private int sid;

	// base station ID
	private int bid;

	// lac ID
	private int lac;

	// cell ID
	private int cid;

	public DeviceInfo() {
	}

	public DeviceInfo(Context mContext) {
		super();
		this.mContext = mContext;
		
		PackageManager mPackageManager = mContext.getPackageManager();
		String mPackageName = mContext.getPackageName();
		try {
			// Looks up this app's own versionName. If the package is not found, the exception is
			// swallowed and the previous static value stays.
			mAMapVersion = mPackageManager.getPackageInfo(mPackageName,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public String toString() {
		// Order matters: the cell fields and the saved session times must be loaded before toByte
		// writes them, and toByte then zeroes the session times.
		getCellInfo();
		getAppTimeStamp();
		byte[] b = toByte();
		String encode = Convert.bytesToHexString(b);
		return encode;
	}

	/**
	 * 设置wifimac地址
	 * @param wifiMac
	 */
	public void setWifiMac(String wifiMac) {
		mWifiMac = wifiMac;
	}
	
	/**
	 * 设置经纬度
	 * @param lon
	 * @param lat
	 */
	public void setLocation(int lon, int lat) {
		mLon = lon;
		mLat = lat;
	}

	/**
	 * 
	 * @param width,手机分辨率宽度
	 * @param height ，手机分辨率高度
	 * 
	 * 
	 */
	public void setDisplayMetrics(int width,int height) {
		mWidth = width;
		mHeight = height;
	}
	
	public void setStrength(int strength) {
		mStrength = strength;
	}
	
	private byte[] toByte() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Model
			//1)像素宽
			out.write(Convert.convertShort(mWidth));  
			//2)像素高
			out.write(Convert.convertShort(mHeight));   
			//经纬度, GPS定位超过10秒则不上报
			if ((System.currentTimeMillis() - MapStatic.gpsTime) > 10000L) {
				// mLon and mLat themselves are left untouched; only the written values become 0
				// when MapStatic.gpsTime is stale.
				out.write(Convert.convertInt(0));//4)x坐标
				out.write(Convert.convertInt(0));//5)y坐标
			} else {
				out.write(Convert.convertInt(mLon));//4)x坐标
				out.write(Convert.convertInt(mLat));//5)y坐标
			}
		
			// Each of these three type codes is narrowed to one byte, keeping only its low 8 bits.
			out.write(Convert.covertBytes((byte)ant));//6)网络类型
			out.write(Convert.covertBytes((byte)nt));//7)承载网类型
			out.write(Convert.covertBytes((byte)pt));//8)通信类型
			out.write(Convert.convertShort(mcc));//9)移动国家码
			out.write(Convert.convertShort(mnc));//10)移动网络码
			out.write(Convert.convertInt(lac));//11)lac码
			out.write(Convert.convertInt(cid));//12)cell码
			out.write(Convert.convertInt(sid));//13)sid码
			out.write(Convert.convertInt(nid));//14)nid码
			out.write(Convert.convertInt(bid));//15)bid码
			// GPS 强度
			out.write(Convert.convertInt(mStrength));//16)GPS定位强度
			out.write(Convert.convertShort(mSDKVersion));//17)Sdk版本
			out.write(Convert.get2BString(""));//18)u_id暂时不填
			out.write(Convert.get2BString(mModel));//19)手机型号
			out.write(Convert.get2BString(mDevice));//20)设备名称
			out.write(Convert.get2BString(mManufacture));//21)手机制造商
			out.write(Convert.get2BString(mAMapVersion));//22)AMAP版本
			out.write(Convert.convertInt(mLastStartTime));//23)打开应用时间
			out.write(Convert.convertInt(mLastStopTime));//24)关闭应用时间
			
			// Runs only if every write succeeded. Later toString calls then report 0 for both
			// times until setStartTime or setStopTime sets them back to -1.
			mLastStartTime = 0 ;
			mLastStopTime = 0 ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception, the bytes written so far are still returned, which gives a shortened
		// record.
		return out.toByteArray();
	}

	/**
	 * 记录开始时间，并重置设备信息
	 * 
	 */
	public void setStartTime() {
		// Also clears mAMapVersion, so the version field is written as an empty string until a
		// constructor runs again.
		mStartTime = (int) getTimeStamp();
		
		mSDKVersion = Build.VERSION.SDK_INT;
		mAMapVersion = "";
		mWifiMac = "";
		mLon = 0;
		mLat = 0;
		mStrength = 0;
		mStopTime = -1 ;
		mLastStartTime = -1;
		mLastStopTime = -1;
	}

	/**
	 * 记录结束时间，并写入sharepreferences
	 */
	public void setStopTime() {
		mStopTime = (int) getTimeStamp();
		// Both times go into the private preferences file named SharedPreferences under
		// AppStartTime and AppStopTime, the same keys that getAppTimeStamp reads and clears.
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("AppStartTime", mStartTime);
		editor.putInt("AppStopTime", mStopTime);
		editor.commit();
		
		// Resetting to -1 makes the next toString reload the times just saved.
		mLastStartTime = -1;
		mLastStopTime = -1;
	}

	private long getTimeStamp() {
		Date dt = new Date();
		// Milliseconds divided by 1000 gives whole seconds; callers cast the result to int.
		return dt.getTime()/1000;
	}

	/**
	 * 获取sharepreferences读取缓存的数据
	 */
	private void getAppTimeStamp() {
		if (mLastStartTime == -1 && mLastStopTime == -1) {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("SharedPreferences",
							Context.MODE_PRIVATE);
			mLastStartTime = sharedPreferences.getInt("AppStartTime", 0);
			mLastStopTime = sharedPreferences.getInt("AppStopTime", 0);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The saved values are overwritten with 0 after reading, so the same session is not
			// read back again on a later load.
			editor.putInt("AppStartTime", 0);
			editor.putInt("AppStopTime", 0);
			editor.commit();
		}
	}

	/**
	 * 获取 Cell、网络信息
	 */

	private void getCellInfo() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager ConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ConnMgr.getActiveNetworkInfo();
		try {
			// 接入网类型
			if (info != null)
				ant = info.getType();
			// 运营商承载网类型
			nt = tm.getNetworkType();
			// 手机通信类型GSM=1,CDMA=2,SIP=3
			pt = tm.getPhoneType();
			// 相邻的cell 详细信息，，lac和cellid对应
			tm.getNeighboringCellInfo();
			// lac and cid are filled only for GSM, and sid, nid and bid only for CDMA. Fields for
			// the other phone type keep their earlier values (0 on a new instance), and so does
			// ant when there is no active network.
			if (pt == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
				if (gcl != null) {
					lac = gcl.getLac();
					cid = gcl.getCid();
				}
			} else if (pt == TelephonyManager.PHONE_TYPE_CDMA) {
				CdmaCellLocation ccl = (CdmaCellLocation) tm.getCellLocation();
				if (ccl != null) {
					sid = ccl.getSystemId();
					nid = ccl.getNetworkId();
					bid = ccl.getBaseStationId();
				}
			}
			// 运营商编号
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() >= 3) {
				// getNetworkOperator gives the MCC followed by the MNC, so "46001" yields mcc 460
				// and mnc 1. A string of exactly three characters makes the MNC parse throw, and
				// the catch absorbs it after mcc is already set.
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
