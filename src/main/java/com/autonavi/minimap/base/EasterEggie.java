/*
 * Recognizes three fixed query strings and returns diagnostic text for the last one matched.
 * isEasterEggie compares its argument exactly with the ?VER, ?URL and ?SDK tags, records the
 * matching mode and returns true; getEggieContent then builds the text for that mode. reset
 * returns to no mode, for which the content is an empty string. A string that matches no tag
 * leaves the previous mode in place.
 */
package com.autonavi.minimap.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.ConfigerHelper;

/**
 * 彩蛋
 *
 */

public class EasterEggie {
	private final String SDK_TAG = "?SDK";
	private final String VER_TAG = "?VER";
	private final String URL_TAG = "?URL";
	
	private final int EGGIE_NIL = 0;
	private final int EGGIE_VER = 1;
	private final int EGGIE_URL = 2;
	private final int EGGIE_SDK = 3;
	
	/**
	 * The state shared between the two calls: isEasterEggie sets it and getEggieContent reads it,
	 * so the check must come first.
	 */
	private int eggMode = EGGIE_NIL;
	private Context mContext;
	public EasterEggie(Context context) {
		mContext = context;
	}
	
	public void reset() {
		eggMode = EGGIE_NIL;
	}
	
	/**
	 * The comparison is exact and case-sensitive; a null argument throws NullPointerException.
	 */
	public boolean isEasterEggie(String str) {
		boolean bRet = false;
		if(str.equals(VER_TAG)) {
			eggMode = EGGIE_VER;
			bRet = true;
		}
		else if(str.equals(URL_TAG)) {
			eggMode = EGGIE_URL;
			bRet = true;
		}
		else if(str.equals(SDK_TAG)) {
			eggMode = EGGIE_SDK;
			bRet = true;
		}
		return bRet;
	}
	
	public String getEggieContent() {
		String strRet = "";
		switch(eggMode) {
		case EGGIE_VER:
			{
				// VER mode: the div and diu values reported by NetworkParam, one per line.
				NetworkParam np = new NetworkParam(mContext);
				
				strRet += " div: " + np.getDiv() + "\n";
				strRet += " diu: " + np.getDiu() + "\n ";
				
			}
			break;
		case EGGIE_SDK:
			{
				// SDK mode: this app's version name and code, the platform SDK level, and whether
				// the package is debuggable.
				PackageManager localPackageManager = mContext.getPackageManager();
				String str2 = mContext.getPackageName();
				
				try {
					PackageInfo packageInfo = localPackageManager.getPackageInfo(str2, 0);
					
					String versionName = packageInfo.versionName;
					int    versionCode = packageInfo.versionCode;
					
					int      sdkCode = Build.VERSION.SDK_INT;
					// Tests the FLAG_DEBUGGABLE bit in the application flags.
					boolean debugable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0 ? true: false ;
					
					strRet += " versionName: " + versionName + "\n ";
					strRet += "versionCode: " + versionCode + "\n ";
					strRet += "sdkCode: " + sdkCode + "\n ";
					strRet += "debugable: " + debugable;
					
				} catch (NameNotFoundException e) {
					// If the package lookup fails, the stack trace is printed and the SDK text
					// stays empty.
					e.printStackTrace();
				}
			}
			break;
		case EGGIE_URL:
			{
				// URL mode: the configured server addresses from ConfigerHelper, one per
				// paragraph.
				String amc_url = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Amc_Url_Key);
				String ass_url = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key);
				String mps_url = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Mps_Url_Key);
				String WeiBoRegister_url = ConfigerHelper.getInstance(mContext).getWeiboRegisterUrl();
				String WeiBoPub_url = ConfigerHelper.getInstance(mContext).getWeiboPublishUrl();
				String poi_url = ConfigerHelper.getInstance(mContext).getPoiDetailUrl();
				String poi_log_url = ConfigerHelper.getInstance(mContext).getPoiLogUrl();
				String shared_msg_url = ConfigerHelper.getInstance(mContext).getShareMsgUrl();
				String sns_url = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Amc_Url_Key);
				
				strRet += "amc_url=" + amc_url + "\n\n";
				strRet += "ass_url = " + ass_url + "\n\n";
				strRet += "mps_url = " + mps_url + "\n\n";
				strRet += "WeiBoRegister_url = " + WeiBoRegister_url + "\n\n";
				strRet += "WeiBoPub_url = " + WeiBoPub_url + "\n\n";
				strRet += "poi_url = " + poi_url + "\n\n";
				strRet += "poi_log_url = " + poi_log_url + "\n\n";
				strRet += "shared_msg_url = " + shared_msg_url + "\n\n";
				strRet += "sns_url = " + sns_url + "\n";
			}
			break;
		// No mode set, so the content is an empty string.
		default:
			break;
		}
		return strRet;
	}
}
