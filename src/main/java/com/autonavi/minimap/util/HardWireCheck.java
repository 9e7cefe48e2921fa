/*
 * Answers questions about the device: system features, GPS presence, sensors, storage space and
 * Build properties. A single instance is created lazily. It holds the PackageManager,
 * SensorManager and TelephonyManager taken from the first Context passed to getInstance. Storage
 * sizes are only written to the log, and getPersonInfo returns the Build fields as one
 * comma-separated string.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.File;
import java.util.List;

public class HardWireCheck {
	PackageManager pm;
	SensorManager sm;
	Context mContext;
	TelephonyManager tm;
	/**
	 * Shared instance, created on the first getInstance call and never replaced.
	 */
	private static HardWireCheck instance = null;
	
	private HardWireCheck(Context context) {
		mContext = context;
		pm = mContext.getPackageManager();
		sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static HardWireCheck getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context argument and return the instance bound to the first
			// caller's context.
			instance = new HardWireCheck(context);
		}
		return instance;
    }
	
	/**
	 * 通过传入FEATURE_***来判断硬件/软件特性
	 * @param feature feature号
	 * @return true - 有此特性，false - 无此特性
	 */
	public boolean getHardFeature(String feature) {
		return pm.hasSystemFeature(feature);
	}
	
	public boolean isGpsAvailable() {
		// Checks the declared system feature, not the provider list that hasGPSDevice inspects.
		return getHardFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	public boolean hasGPSDevice() {
		final LocationManager mgr = (LocationManager) mContext
			.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager or a missing provider list counts as no GPS.
		if (mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.GPS_PROVIDER);
	}
	/**
	 * 通过传入 传感器类型 Sensor.TYPE_** 来判断硬件是否有此传感器
	 * @param type Sensor type
	 * @return true - 支持此传感器，false - 不支持此传感器
	 */
	public boolean hasSensorFeature(int type) {
		// Scans every sensor in order and stops at the first one whose type matches.
		List<Sensor> allList = sm.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : allList) {
			if (sensor.getType() == type)
				return true;
		}
		return false;
	}
	
	public void getPhoneStatu()
	{
		//状态
		tm.getCallState();
		//基站信息
		tm.getCellLocation();
		//附近基站信息
		tm.getNeighboringCellInfo();
		//获得当前手机的MEID/IMEI。
		tm.getDeviceId();
		//获取软件版本已被翻译过来但不是SN
		tm.getDeviceSoftwareVersion();
		//返回设备当前分配的电话号码。如果设备没有可以返回空
		tm.getLine1Number();
		//获取ISO国家代码等同于一个sim卡存在
		tm.getNetworkCountryIso();
		//返回当前网络提供商MCC + MNC
		tm.getNetworkOperator();
		//返回当前网络提供商名称
		tm.getNetworkOperatorName();
		//获取当前数据网络类型
		tm.getNetworkType();
		//手机通信类型
		tm.getPhoneType();
		//SIM卡的国家代码等同于一个sim卡存在
		tm.getSimCountryIso();
		//SIM卡提供商的MCC +移动网络代码(MNC)
		tm.getSimOperator();
		//SIM卡呼叫者名称
		tm.getSimOperatorName();
		//sim卡号
		tm.getSimSerialNumber();
		//SIM的状态信息
		tm.getSimState();
		//用户ID
		tm.getSubscriberId();
		//返回数据库中包含的语音邮件标签。这是通常在用户界面中与语音邮件号码。
		tm.getVoiceMailAlphaTag();
		//返回电话语音邮件号码；空的卡或语音邮件数量
		tm.getVoiceMailNumber();
		//返回是否有ICC卡 
		tm.hasIccCard();
		//返回是否使用漫游数据服务连接
		tm.isNetworkRoaming();
		//当前数据连接活动com.android.internal.telephony，返回DATAACTIVITY指数。指数可能是该值的组合 
		tm.getDataActivity();
		//返回一个代表数据连接状态的常数
		tm.getDataState();
	}
	
	
	/*
	 * 查询手机内存和SD卡
	 */
	
	public void getMemoryStatus()
	{
		// 判断是否挂在内存大卡
		String sDcString = Environment.getExternalStorageState();
		// A read-only mount is treated as mounted, so its size is still measured.
		if (sDcString.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			sDcString = Environment.MEDIA_MOUNTED;
		}

		// 判断sd卡是否存在
		if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
			String sdcardSize = null;// SD卡总容量
			String sdcardAvail = null;// SD卡剩余容量
			try {
				File pathFile = Environment.getExternalStorageDirectory();
				// StatFs throws IllegalArgumentException for an unusable path. That exception is
				// swallowed, so the internal-storage figures below are still logged.
				android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());
				// 获取SDCard上每个block的SIZE
				long sizeNumber = statfs.getBlockSize();
				// 获取SDCard上BLOCK总数
				long blocksNumber = statfs.getBlockCount();
				// 获取可供程序使用的Block的数量
				long availableBlocks= statfs.getAvailableBlocks();
				// Bytes are block size times block count, computed as a long, e.g. 4096 ×
				// 1,000,000 = 4,096,000,000, then turned into readable text by formatSize.
				sdcardSize=formatSize(sizeNumber * blocksNumber);//总容量
				
				Log.i("smile", "SD卡总容量: "+sdcardSize);
				sdcardAvail=formatSize(sizeNumber * availableBlocks);//剩余容量
				Log.i("smile", "SD卡剩余容量: "+sdcardAvail);
			} catch (IllegalArgumentException e) {

			}
		}

		// 得到手机内存
		File pathFile = android.os.Environment.getDataDirectory();
		// Internal data storage is measured whether or not external storage is mounted.
		android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());
		// 获取手机内存上每个block的SIZE
		long sizeNumber = statfs.getBlockSize();
		// 获取可供程序使用的Block的数量
		long availableBlocks= statfs.getAvailableBlocks();
		String memoryAvail=formatSize(sizeNumber * availableBlocks);
		Log.i("smile", "手机内存剩余容量: "+memoryAvail);
		
		 //获取手机内存总容量
        long totalBlocks = statfs.getBlockCount();
        // The total uses the same block size multiplied by the full block count, where the figure
        // above used the available blocks.
        String memorySize=formatSize(sizeNumber*totalBlocks);
        Log.i("smile","手机内存总容量: "+memorySize);
		
	}
	
	private String formatSize(long size) {
		// Formatter.formatFileSize turns the byte count into a short string with a size unit.
		return Formatter.formatFileSize(mContext, size);
	}
	
	public String getPersonInfo() {
		/**
		* Build相关字段
		*/
		String msg = "BOARD: " + android.os.Build.BOARD;
		// Each field is appended as ", KEY: value", so the result starts with BOARD and has no
		// trailing separator. The TAGS value appears under the label RADITAGSO.
		msg += ", BOOTLOADER: " + android.os.Build.BOOTLOADER;
		msg += ", BRAND: " + android.os.Build.BRAND;
		msg += ", CPU_ABI: " + android.os.Build.CPU_ABI;
		msg += ", CPU_ABI2: " + android.os.Build.CPU_ABI2;
		msg += ", DEVICE: " + android.os.Build.DEVICE;
		msg += ", DISPLAY: " + android.os.Build.DISPLAY;
		msg += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
		msg += ", HARDWARE: " + android.os.Build.HARDWARE;
		msg += ", HOST: " + android.os.Build.HOST;
		msg += ", ID: " + android.os.Build.ID;
		msg += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
		msg += ", MODEL: " + android.os.Build.MODEL;
		msg += ", PRODUCT: " + android.os.Build.PRODUCT;
		msg += ", RADIO: " + android.os.Build.RADIO;
		msg += ", RADITAGSO: " + android.os.Build.TAGS;
		msg += ", TIME: " + android.os.Build.TIME;
		msg += ", TYPE: " + android.os.Build.TYPE;
		msg += ", USER: " + android.os.Build.USER;
		msg += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
		msg += ", VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME;
		msg += ", VERSION.INCREMENTAL: "
		+ android.os.Build.VERSION.INCREMENTAL;
		msg += ", VERSION.SDK: " +android.os.Build.VERSION.SDK;
		msg += ", VERSION.SDK_INT: " +android.os.Build.VERSION.SDK_INT;
		
		return msg;
	}
	
	
}
