/*
 * Loads name=value settings once from the amap_configer.data asset into a map and records the
 * app's version name. It then builds service URLs by appending fixed paths to those settings. A
 * single instance is created on the first getInstance call, and its constructor reads the asset
 * and then the version, so every getter sees both already loaded. Most URL getters take the
 * sns_url, sso_url or wburl setting and add a path. readUpdate separately returns the lines of the
 * amap_update.data asset.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigerHelper {
	private static ConfigerHelper instance = null;

	Context context_;

	private String configer_file = "amap_configer.data";
	private String update_modify_file = "update.data";

	public static String Product_ID_Key = "ProductID";
	public static String Custom_ID_Key = "CustomID";
	public static String Terminal_ID_Key = "TerminalID";

	public static String channel_name = "ChannelName";
	public static String channel_link = "ChannelLink";

	public static String Amc_Url_Key   = "amc_url";
	public static String Mps_Url_Key   = "mpsurl";
	public static String Ass_Url_Key   = "assurl";
	public static String Wb_Url_Key   = "wburl";
	public static String Map_Url_Key   = "map_url";
	public static String Ad_Url_Key   = "adlog_url";
	public static String POI_Url_Key = "poiurl";

	/**
	 * Stays empty if the package lookup in readVersion fails, and getPoiUrl embeds it as is.
	 */
	private String version_name = "";

	/**
	 * Maps a setting name to its value and is filled only by readConfiger; names and values are
	 * trimmed and never empty.
	 */
	HashMap<String, String> con_str_list;

	public static int BUS_LINE_COLOR = -585594113;
	public static int BUS_LINE_WIDTH = 2;
	public static int BUS_ROUTE_COLOR = -585594113;
	public static int BUS_ROUTE_WIDTH = 2;
	public static int BUS_WALK_COLOR = -580491674;
	public static int BUS_WALK_WIDTH = 2;

	public static int CAR_ROUTE_COLOR = -585594113;
	public static int CAR_ROUTE_WIDTH = 2;

	private ConfigerHelper(Context context) {
		context_ = context;
		con_str_list = new HashMap<String , String>();
		readConfiger();
		readVersion();
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ConfigerHelper getInstance(Context context) {
		if(instance == null){
			instance = new ConfigerHelper(context);
		}

		return instance;
	}

	/**
	 * Unlike the URL getters, this returns an empty string rather than null when the key is absent
	 * or the asset could not be read.
	 */
	public String getKeyValue(String key) {
		String val = con_str_list.get(key);

		if(val == null)
			val = "";
		return val;
	}

	/**
	 * Reads every line of amap_update.data decoded as GBK. Any failure while opening or reading
	 * yields null instead of a partial list, while an empty asset yields an empty list.
	 */
	public ArrayList<String> readUpdate() {
		ArrayList<String> list = null;
		try {
			InputStream tmpStream = context_.getResources().
									getAssets().open("amap_update.data");
			BufferedReader bufReader=new BufferedReader(new InputStreamReader(tmpStream,"GBK"));

			list = new ArrayList<String>();
			while(true){
				String str = bufReader.readLine();
				if(str == null)
					break;
				list.add(str);
			}
		}
		catch(Exception ex){
			list = null;
		}
		
		return list;
	}

	/**
	 * Blank lines and lines starting with # are skipped. A read error is printed and keeps
	 * whatever entries were parsed before it.
	 */
	private void readConfiger() {
		try{
			InputStream tmpStream = context_.getResources().
									getAssets().open(configer_file);
			BufferedReader bufReader=new BufferedReader(new InputStreamReader(tmpStream,"UTF-8"));


			while(true){
				String str = bufReader.readLine();

				if(str == null)
					break;
				if(str != null && str.length() > 0 && !str.startsWith("#")){
					String [] tmp = str.split("=");
					// split drops trailing empty pieces, so a line such as key= gives a single
					// piece and is ignored.
					if(tmp != null && tmp.length >= 2) {
						String name = tmp[0];
						String value = tmp[1];
						// re-join values that themselves contain '='
						for(int i=0; i<tmp.length - 2; i++) {
							// For a=b=c the pieces are a, b and c, so the value goes from b to
							// b=c.
							value += "=";
							value += tmp[i+2];
						}

						if(name!= null && value != null) {
							name = name.trim();
							value = value.trim();
							// A later line with the same name overwrites the earlier value.
							if(name.length() > 0 && value.length() > 0)
								con_str_list.put(name, value);
						}
					}
				}
			}

			bufReader.close();
			tmpStream.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up this app's own package. If the lookup fails, the error is printed and version_name
	 * keeps its previous value.
	 */
	private void readVersion() {
		PackageManager localPackageManager = context_.getPackageManager();
		String str2 = context_.getPackageName();
			try {
			PackageInfo packageInfo = localPackageManager.getPackageInfo(str2, 0);
			version_name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		}
	}

	private String getSnsUrl() {
		return con_str_list.get("sns_url");
	}

	private String getSsoUrl() {
		return con_str_list.get("sso_url");
	}

	public String getWbUrl() {
		return con_str_list.get("wburl");
	}

	public String getPoiBaseUrl() {
		return con_str_list.get(POI_Url_Key);
	}

	/**
	 * Appends the image-server query, with the given id and size, to the avatar_url setting.
	 */
	public String getAvatarUrl(String uid, String size) {
		return con_str_list.get("avatar_url") + "ImageServer/image?c=avat&id="
				+ uid + "&size=" + size;
	}

	public String getTopicUrl() {
		return getSnsUrl() + "poly.php?";
	}

	public String getProfileUrl() {
		return getSnsUrl() + "profile.php?";
	}

	public String getSpaceUrl() {
		return getSnsUrl() + "space.php?";
	}

	public String getContentUrl() {
		return getSnsUrl() + "content.php?";
	}

	public String getPointContentUrl() {
		return getSnsUrl() + "polyAndBlog.php?";
	}

	public String getSpaceContentUrl() {
		return getSnsUrl() + "spacePoly.php?";
	}

	public String getProfileContentUrl() {
		return getSnsUrl() + "profilePoly.php?";
	}

	public String getVerifyUrl() {
		return getSsoUrl() + "api/user.php";
	}

	public String getUserInfoUrl() {
		return getSnsUrl() + "api/api.php";
	}

	public String getSnsServiceUrl() {
		return getSnsUrl();
	}
	public String getFavorSyncUrl() {
		return getSnsUrl() + "api/favorite.php";
	}

	public String getMessageHandleUrl() {
		return getSnsUrl() + "message/messagehandle.php";
	}

	public String getGroupUrl() {
		return getSnsUrl() + "api/location.php";
	}
	public String getShareMsgUrl() {
		return getWbUrl();
	}

	/**
	 * Places the version name read at construction between the wburl base and the poi path.
	 */
	public String getPoiUrl() {
		return getWbUrl() + "web/index/client/aphone/ver/" + version_name + "/poi/";
	}

	public String getPoiDetailUrl() {
		return getPoiBaseUrl() + "poi.html";
	}

	public String getPoiChannelUrl() {
		return getPoiBaseUrl() + "channel.html";
	}
	public String getPoiLogUrl() {
		return getWbUrl() + "api/rpt";
	}

	public String getWeiboRegisterUrl() {
		return getWbUrl() + "sharing/accesstoken";
	}

	public String getWeiboPublishUrl() {
		return getWbUrl() + "sharing/update";
	}

	public String getWeatherUrl() {
		return getWbUrl() + "weather/index/city/";
	}


	public String getTrainUrl() {
		return getWbUrl() + "train";
	}

	public String getViolationUrl() {
		return getWbUrl() + "driver/history";
	}

	public String getRecomendSoftUrl() {
		return getWbUrl() + "doc/market/android/index.html";
	}

	public String get51HolidayUrl() {
		return getWbUrl() + "doc/travel.html?citycode=";
	}

	public String getSinaKey() {
		return "YOUR_SINA_APP_KEY";
	}

	public String getSinaSecret() {
		return "YOUR_SINA_APP_SECRET";
	}

}
