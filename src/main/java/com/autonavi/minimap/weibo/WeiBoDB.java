/*
 * Stores sharing-site bindings in the weibo SharedPreferences, keyed by device id and site. Each
 * binding is two entries, dev|site|token and dev|site|secret. It also reads the sharing server's
 * XML replies. getRegisterReturn turns a bind reply into a WeiBo, and getPubReturn gives a publish
 * reply's code.
 */
package com.autonavi.minimap.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 本机绑定的分享账号(按设备号和分享网站保存令牌), 以及分享服务器返回的xml的解析:
 * 成功为 <weibo code="200" provider=".." token=".." secret=".."/>, 失败为 code="400" 带 msg
 */
public class WeiBoDB {
	/** 分享列表的文字, 第0项为短信分享 */
	public static String[] providers = { "短信", "新浪微博", "搜狐微博", "网易微博", "人人网" };

	/**
	 * Site keys in the same order as providers, so a list position maps straight to its key. Index
	 * 0, sms, is never a stored binding.
	 */
	private static final String[] KEYS = { "sms", "sina", "sohu", "netease", "renren" };

	private SharedPreferences sp;

	public WeiBoDB(Context context) {
		sp = context.getSharedPreferences("weibo", Context.MODE_PRIVATE);
	}

	/** 分享列表第which项对应的网站 */
	public static String getProvider(int which) {
		return KEYS[which];
	}

	/** 设备号: 无线网卡地址, 取不到时用Android ID */
	public static String getDerviceID(Context context) {
		String id = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// getMacAddress can yield null, for example with Wi-Fi off, and any exception also
			// leaves id null, so ANDROID_ID is used instead.
			id = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public boolean ifRegister(String dev, String provider) {
		// Only the token entry decides whether a site counts as bound.
		return sp.contains(dev + "|" + provider + "|token");
	}

	public List<String> getUserRegisterProvider(String dev) {
		List<String> list = new ArrayList<String>();
		// Starts at 1, so SMS sharing is never listed as a bound site.
		for (int i = 1; i < KEYS.length; i++) {
			if (ifRegister(dev, KEYS[i])) {
				list.add(KEYS[i]);
			}
		}
		return list;
	}

	/** 未绑定时返回null */
	public WeiBo getUserInfo(String dev, String provider) {
		if (!ifRegister(dev, provider)) {
			return null;
		}
		String key = dev + "|" + provider + "|";
		// A binding without a secret entry returns an empty secret.
		return new WeiBo(provider, sp.getString(key + "token", ""), sp.getString(key + "secret", ""));
	}

	public void newUser(String dev, String provider, String token, String secret) {
		String key = dev + "|" + provider + "|";
		sp.edit().putString(key + "token", token).putString(key + "secret", secret).commit();
	}

	/** 新浪授权得到的令牌与有效期 */
	public void newSina(String dev, String provider, String token, String expiresIn) {
		// The expiry is stored in the secret slot, so getUserInfo returns it as getPwd for Sina.
		newUser(dev, provider, token, expiresIn);
	}

	public void delete(String dev, String provider) {
		String key = dev + "|" + provider + "|";
		sp.edit().remove(key + "token").remove(key + "secret").commit();
	}

	/** 绑定的返回: 成功时为该网站的令牌, 否则null */
	public WeiBo getRegisterReturn(Document doc, String dev) {
		Element e = doc.getDocumentElement();
		// A code other than 200, including a missing one, means the bind failed.
		if (!"200".equals(e.getAttribute("code"))) {
			return null;
		}
		return new WeiBo(e.getAttribute("provider"), e.getAttribute("token"), e.getAttribute("secret"));
	}

	/** 发布的返回码: 200成功, 400失败 */
	public int getPubReturn(Document doc, String provider) {
		try {
			// A missing code is the empty string, which fails to parse and so is read as 400.
			return Integer.parseInt(doc.getDocumentElement().getAttribute("code"));
		} catch (NumberFormatException e) {
			return 400;
		}
	}
}
