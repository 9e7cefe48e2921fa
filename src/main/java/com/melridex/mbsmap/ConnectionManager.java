/*
 * Keeps process-wide network state for the map library: the application Context, a cache directory
 * path, a resolved base URL and a list of Cookie entries. One instance lives in
 * ConnectionManagerHolder, and MBSActivity gives it the Context that every connectivity check and
 * AccessTokenFetcher need. resolveBaseUrl turns the fixed service host into an IP-based base URL,
 * which MBSConnection puts in front of each partial request path. loadCacheFile reads saved cookie
 * lines into the entry list through addCacheEntry, and cacheEntriesToString joins them back into
 * one string.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ConnectionManager {
	/** Android Context对象 **/
	private Context context = null;
	/**缓存文件的根目录*/
	private String cachePath = null;	
	/** 保存基础的url地址,这个地址不包含access token*/
	private String baseUrl = null;
	
	/**
	 * List of Cookie objects, created lazily by addCacheEntry and null until the first entry is
	 * added.
	 */
	ArrayList cacheEntries = null;
	
	/**
	 * The package-private byte constructor delegates here, so only same-package code such as
	 * ConnectionManagerHolder can create an instance.
	 */
	private ConnectionManager() {}
	
	public final Context getContext() {
		return context;
	}
	
	public final String getBaseUrl() {
		return baseUrl;
	}
	
	public final void loadCacheFile() {
		// The cookie file sits directly under the RootDirManager root directory with a fixed
		// encoded name.
		String cacheAbsolutePath = String.valueOf(RootDirManager.getInstance().getRootDir()) + "/Y29va2llcw"; 
		
		if (cacheAbsolutePath == null) {
			return;
		} else {
			boolean result = false;
			File cacheFile = new File(cacheAbsolutePath);
			if (cacheFile.exists()) {
				FileReader cacheFileReader = null;
				BufferedReader bufferedReader = null;
				String line = null;
				try {
					cacheFileReader = new FileReader(cacheAbsolutePath);
					bufferedReader = new BufferedReader(cacheFileReader);
					// Each line must hold mPath=, mKey= and mValue= fields in that order, each
					// ended by ';'; for example "mPath=/a;mKey=k;mValue=v;" gives extra "/a", name
					// "k" and value "v".
					while ((line = bufferedReader.readLine()) != null) {
						Cookie cookieEntry = new Cookie();
						result = false;
						// 解析当前cookie条目
						if (line != null) { // 解析模式：
							int subscriptStart, subscriptEnd;
							int delemeter;
							subscriptStart = line.indexOf("mPath=");
							delemeter = line.indexOf(';', subscriptStart + 6);
							// A missing ';' gives -1, which is below subscriptStart + 6, so both a
							// missing key and a missing terminator skip the whole line.
							if (subscriptStart == -1 || delemeter < subscriptStart + 6) continue;
							cookieEntry.extra = line.substring(subscriptStart + 6, delemeter);
							
							// Cutting the line after the terminator means the next key is searched
							// only in the remainder, which enforces the field order.
							line = line.substring(delemeter + 1);
							if (line != null && line.length() > 0) {
								subscriptStart = line.indexOf("mKey=");
								delemeter = line.indexOf(';', subscriptStart + 5);
								if (subscriptStart == -1 || delemeter < subscriptStart + 5) continue;
								cookieEntry.name = line.substring(subscriptStart + 5, delemeter);
								line = line.substring(delemeter+1);
								if (line != null && line.length() > 0) {
									subscriptStart = line.indexOf("mValue=");
									delemeter = line.indexOf(';', subscriptStart + 7);
									if (subscriptStart == -1 || delemeter < subscriptStart + 7) continue;
									cookieEntry.value = line.substring(subscriptStart + 7, delemeter);
									result = true;
								}
							}
						}
						if (result) {
							addCacheEntry(cookieEntry);
						}
					}
					bufferedReader.close();
					cacheFileReader.close();
				} catch (FileNotFoundException fileNotFoundException) {
				} catch (IOException ioException) {
					if (cacheFileReader != null) {
						try {
							cacheFileReader.close();
						} catch (IOException closeException) {
						}
					}
				}
			}
		}
	}
	
	public final boolean hasCachePath() {
		return cachePath != null;
	}
	
	/**只能由ConnectionManagerHolder调用*/
	 ConnectionManager(byte b) {
		this();
	}
	
	/**
	 * True only when a Context is set and the active network is both available and connected.
	 * Without a Context it is always false, so MBSConnection requests return null or fall back to
	 * the cache until MBSActivity has run.
	 */
	public final boolean isNetworkUsable() {
			boolean usable = false;
			if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
				usable = false;
			} else if (context == null) {
				usable = false;
			} else {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();
			    if (aActiveInfo == null) {
			    	usable = false;
			    } else if (aActiveInfo.isAvailable()) {
			    	usable = aActiveInfo.isConnected();
			    } else {
			    	usable = false;
			    }
			}
			return usable;
	}
	
	public final void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Entries are identified by the pair extra and name, and a match only overwrites value. Adding
	 * ("/a","k","v2") after ("/a","k","v") leaves one entry holding "v2". Entries with a null
	 * extra or name never match and are always appended; the whole list is scanned, so every
	 * matching entry gets the new value.
	 */
	public final void addCacheEntry(Cookie newEntry) {
		// 是否已存在相同的cookie条目
		int quit = 0;
		
		if (cacheEntries == null) {
			cacheEntries = new ArrayList();
		}		
		Iterator iter = cacheEntries.iterator();
		while (iter.hasNext()) {
			Cookie existedEntry = (Cookie) iter.next();
			if (existedEntry.extra != null && newEntry.extra != null
					&& existedEntry.name != null && newEntry.name != null
					&& existedEntry.extra.equals(newEntry.extra) 
					&& existedEntry.name.equals(newEntry.name)) {
				// 当前条目与新cookieEntry相同,则只更新值
				existedEntry.value = newEntry.value;
				quit = 1;
			}			
		}
		if (quit == 0) { 
			// 当前条目与新条目不存在相同的名字,则直接添加
			cacheEntries.add(newEntry);
		}		
	}
	
	/**
	 * 检查wifi网络是否可用
	 */
	public final boolean isWifiConnected() {
		boolean isConnected = false;
		if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			isConnected = false;
		} else if (context == null) {
			isConnected = false;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reports only the Wi-Fi network's own state, whichever network is currently active.
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isConnected = wifiInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return isConnected;
	}	
	/**
	 * 当前是否有2G/3G网络
	 */
	public final boolean isMobileConnected() {
		boolean mobileConnected = false;
		if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			mobileConnected = false;
		} else if (context == null) {
			mobileConnected = false;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null when the device has no mobile network type, which counts
			// as not connected.
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return mobileConnected;
	}
	
	/**
	 * Same test as isNetworkUsable, except that any exception from the system service also yields
	 * false.
	 */
	public final boolean isNetworkConnected() {
		boolean isConnected = false;
		try {
			if (context == null) {
				isConnected = false;
			} else {
				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = conMan.getActiveNetworkInfo();

				if (activeInfo != null
						&& activeInfo.isConnected()
						&& activeInfo.isAvailable()) {
					isConnected = true;
				} else {
					isConnected = false;
				}

			}
		} catch (Exception exception) {
			isConnected = false;
		}
		return isConnected;
	}
	
	/**
	 * A null path is ignored, so once set the cache path can be replaced but never cleared.
	 */
	public final void setCachePath(String cachePath) {		
		if (cachePath != null) {			
			this.cachePath = cachePath;
		}
	}
	
	/**
	 * 获取缓存路径
	 */
	public final String getCachePath() {
		return cachePath;
	}
	
	/**
	 * Joins every entry's toString with ';', so entries A and B give "A;B". Returns null, not an
	 * empty string, when the list is null or empty.
	 */
	public final String cacheEntriesToString() {
		String string = null;
		
		if (cacheEntries != null && cacheEntries.size() > 0) {
			StringBuilder sBuilder = new StringBuilder();
			int count = cacheEntries.size();
			sBuilder.append(((Cookie) cacheEntries.get(0)).toString());			
			if (count > 1) {
				for (int i = 1; i < count; i++) {
					sBuilder.append(";");
					sBuilder.append(((Cookie) cacheEntries.get(i)).toString());
				}
			}
			string = sBuilder.toString();
		}
		return string;
	}
	
	/**
	 * The write runs in an AsyncTask, so the caller does not block on the stream; like any
	 * AsyncTask start, execute has to be called from the main thread.
	 */
	public final void saveStream(InputStream inputStream, String fileName) {
		// 下面的步骤需要新起一个线程来完成
		StreamWriteTask saveTask = new StreamWriteTask(this, inputStream, fileName);
		int i = 0;
		saveTask.execute(i);
	}
	
	/**
	 * 获取baseUrl，这个地址不包含access token参数
	 * @return 正常返回网站的基础地址，否则返回之前保存的地址（可能为null）
	 */
	public final String resolveBaseUrl() {
		URL serviceUrl = null;
		InetAddress inetAddress = null;
		String ipAddress = null;
	
		try {
			serviceUrl = new URL(Base64Codec
					.decode("aHR0cDovL3d3dy53aWRpdHUuY24"));
			if (serviceUrl != null) {
				inetAddress = InetAddress.getAllByName(serviceUrl.getHost())[0];
				if (inetAddress != null) {
					ipAddress = inetAddress.getHostAddress();
					// 转换ip地址
					int subscript = serviceUrl.toString().indexOf(":8080");
					if (subscript != -1) {
						ipAddress = ipAddress + serviceUrl.toString().substring(subscript);
					}
				}
			}
		} catch (MalformedURLException malformedException) {
			ipAddress = null;
		} catch (UnknownHostException unknownHostException ) {
			ipAddress = null;
		}
		if (ipAddress != null) {
			baseUrl = new StringBuilder("http://").append(ipAddress)
					.append("/idm/api/").toString();
		}
		return baseUrl;
	}
}
