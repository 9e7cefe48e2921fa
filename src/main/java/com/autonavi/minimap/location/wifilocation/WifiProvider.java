/*
 * Wraps WifiManager as a process-wide singleton that toggles Wi-Fi, manages a Wi-Fi lock and
 * exposes the connection info captured at construction. It also turns scan results into
 * strongest-first hex strings. Scan data arrives through the wifibr receiver, which is registered
 * when the first WifiNotify is added and unregistered when the last is removed. Each broadcast
 * refreshes mWifiList and passes the event to the notifiers. getOrderWifi and get3OrderWifi share
 * the strength and mac fields with getOrder, which sorts them and may replace them with ten-entry
 * arrays.
 */
package com.autonavi.minimap.location.wifilocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Wifi操作类 此类是对WifiManager 进行二次封装 此类功能： 1 关闭Wifi 开启Wifi 2 创建、获取Wifi锁
 * 3 更新当前Wifi列表状态 4 获取 MacAddress BSSID IpAddress 等必要的信息
 * 
 */
public class WifiProvider {
	private static WifiProvider instance = null;
	public final static String TAG = "Minimap-WifiProvider";
	private WifiManager mWifiManager; // wifi 管理类
	WifiManager.WifiLock mWifiLock; // wifi 锁
	private WifiInfo mWifiInfo; // 当前连接的Wifi信息
	private Context mContext;
	public List<WifiConfiguration> mWifiConfiguration; // Wifi 网络信息
	public List<ScanResult> mWifiList; // Wifi 热点信息
	/**
	 * Scratch arrays shared by getOrderWifi, get3OrderWifi and getOrder; index i in both describes
	 * one access point.
	 */
	int[] strength;
	String[] mac;
	/**
	 * Holds WifiNotify objects; while it is empty the receiver is not registered.
	 */
	private HashSet wifiNotifiers = null;

	/**
	 * Keeps the first caller's context for the life of the process; contexts passed later are
	 * ignored.
	 */
	public static WifiProvider getInstance(Context context) {
		if (instance == null) {
			instance = new WifiProvider(context);
		}
		return instance;
	}

	/**
	 * mWifiInfo is read once here and never refreshed, so the Get* getters below describe the
	 * connection as it was when the singleton was built.
	 */
	private WifiProvider(Context context) {
		this.mContext = context;
		// 获得当前的 Wifi管理器
		this.mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// 获得当前的Wifi连接信息
		this.mWifiInfo = mWifiManager.getConnectionInfo();
		wifiNotifiers = new HashSet();
	}

	private void startListener() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mContext.registerReceiver(wifibr, intentFilter);
		return ;
	}

	private void stopListener() {
		mContext.unregisterReceiver(wifibr);
		return ;
	}
	public boolean checkWifiWork() {
		ConnectivityManager conMan = (ConnectivityManager) mContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			mobile.getState();
		}
		// Only the Wi-Fi network's state decides the result: true just when it is CONNECTED.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}
		else return false;
	}
	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	public boolean isWifiEnabled() {
		return mWifiManager != null ? mWifiManager.isWifiEnabled() : false;
	}

	public void CloseWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * CreatWifiLock must run first; until then mWifiLock is null.
	 */
	public void AcquireWifiLock() {
		mWifiLock.acquire();
	}

	/**
	 * The isHeld check skips releasing a lock that is not held.
	 */
	public void ReleaseWifiLock() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public void CreatWifiLock() {
		mWifiLock = mWifiManager.createWifiLock("WifiAdmin");
	}

	public List<WifiConfiguration> GetConfiguration() {
		return mWifiConfiguration;
	}

	/**
	 * Indexes at or past the end of mWifiConfiguration are ignored; the list is only set from
	 * outside this class.
	 */
	public void ConnectConfiguration(int index) {
		if (index >= mWifiConfiguration.size()) {
			return;
		}
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId,
				true);
	}

	public List<ScanResult> GetWifiList() {
		return mWifiList;
	}

	/**
	 * Produces one "Index_n:" line per scan result, numbered from 1, and an empty buffer when no
	 * scan is stored.
	 */
	public StringBuffer LookUpScan() {
		StringBuffer stringBuilder = new StringBuffer();
		for (int i = 0; mWifiList != null && i < mWifiList.size(); i++) {
			stringBuilder.append("Index_" + new Integer(i + 1).toString()
					+ ":");
			stringBuilder.append((mWifiList.get(i)).toString());
			stringBuilder.append("\n");
		}
		return stringBuilder;
	}

	public String GetMacAddress() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
	}

	public String GetBSSID() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
	}

	public int GetIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int GetNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String GetWifiInfo() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
	}

	public void AddNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);
		mWifiManager.enableNetwork(wcgID, true);
	}

	public void DisconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * Keys the BSSIDs by signal level, so among equal levels the later entry wins. For example,
	 * levels -70 (A), -50 (B) and -50 (C) give a maximum of -50 and return C. A null or empty list
	 * returns null.
	 */
	public String getBestWifi(List<ScanResult> wifiList) {
		SparseArray<String> wifi = new SparseArray<String>();
		List<Integer> strength = new ArrayList<Integer>();
		if (wifiList != null) {
			for (int i = 0; i < wifiList.size(); i++) {
				strength.add(wifiList.get(i).level);
				wifi.put(wifiList.get(i).level, wifiList.get(i).BSSID);
			}
			if (strength.isEmpty()) {
				return null;
			}
			int level = this.getMax(strength.toArray());
			return wifi.get(level);
		}
		return null;
	}

	/**
	 * Fills the shared arrays, sorts them strongest first and encodes the entries. getString reads
	 * the fields after getOrder has run, so at most ten entries are encoded.
	 */
	public String getOrderWifi(List<ScanResult> wifiList) {
		if (wifiList != null) {
			strength = new int[wifiList.size()];
			mac = new String[wifiList.size()];
			for (int i = 0; i < wifiList.size(); i++) {
				strength[i] = wifiList.get(i).level;
				mac[i] = wifiList.get(i).BSSID;
			}
			this.getOrder(strength, mac);
			return this.getString(strength, mac);
		}
		return null;
	}

	/**
	 * Reuses the field arrays, reallocating them only when their length differs from the list's.
	 */
	public String get3OrderWifi(List<ScanResult> wifiList) {
		if (wifiList != null) {
			// Once getOrder has cut the fields to ten, a list longer than ten always differs in
			// length and gets fresh arrays.
			if(strength == null || strength.length != wifiList.size())
			{
				strength = new int[wifiList.size()];
				mac = new String[wifiList.size()];
			}
			
			for (int i = 0; i < wifiList.size(); i++) {
				strength[i] = wifiList.get(i).level;
				mac[i] = wifiList.get(i).BSSID;
			}
			this.getOrder(strength, mac);
			return this.get3String(strength, mac);
		}
		return null;
	}

	/**
	 * Encodes only the three strongest entries, or fewer if the arrays are shorter; entries are
	 * joined with no separator.
	 */
	private String get3String(int[] strength, String[] mac) {
		StringBuffer sb = new StringBuffer();
		int len = strength.length;
		if (len > 3) {
			len = 3;
		}
		String s;
		for (int i = 0; i < len ; i++) {
			s = this.getOppHex(mac[i] + "," + strength[i]);
			sb.append(s);
		}
		return sb.toString();
	}

	private String getString(int[] strength, String[] mac) {
		StringBuffer sb = new StringBuffer();
		String s;
		for (int i = 0; i < strength.length ; i++) {
			s = this.getOppHex(mac[i] + "," + strength[i]);
			sb.append(s);
		}
		return sb.toString();
	}

	// "mac,rssi" -> MAC 各字节倒序并按位取反的十六进制，后接取反后的信号强度
	private String  getOppHex(String str) {
		// Everything after the first comma is read as the level, and the MAC part is split on
		// colons. Example: octets 01 then 0a are taken in reverse as 0a then 01 and encoded f5fe;
		// a level of -60 appends 3b.
		StringBuffer sb = new StringBuffer();
		str.lastIndexOf(":");
		String slen = str.substring(str.indexOf(",") + 1);
		String smac = str.substring(0, str.indexOf(","));
		String[] temp = smac.split(":");
		for (int j = temp.length-1; j >=0; j--) {
			sb.append(this.getOpp(temp[j]));
		}
		sb.append(this.getlen(slen));
		return sb.toString();
	}

	/**
	 * The decimal level x becomes the hex of ~x, that is -x-1. A level of -60 gives 59, written
	 * 3b, while -5 gives 4, written as one digit, so the length varies; a non-negative level
	 * yields eight hex digits.
	 */
	private String getlen(String len) {
		int x = Integer.parseInt(len, 10);
		return Integer.toHexString(~x).toString();
	}

	/**
	 * For an octet from 0 to 255, ~x is negative, so toHexString always yields eight digits of the
	 * form ffffffXX. Characters 6 to 8 are the low byte, which equals 255 minus x; for example, 0a
	 * gives fffffff5, so f5. Text that is not valid hex makes parseInt throw.
	 */
	private String getOpp(String s) {
		int x = Integer.parseInt(s, 16);
		return Integer.toHexString(~x).toString().substring(6, 8);
	}

	// 按信号强度由强到弱排序，超过10个时只保留前10个
	private void getOrder(int[] strength, String[] mac) {
		int temp;
		String temp1;
		int[] strength1 = new int[10];
		String[] mac1 = new String[10];
		// Bubble sort, descending by strength, that swaps the mac entry alongside so each pair
		// stays together; because only strictly weaker entries move, ties keep their order.
		for (int i = 0; i < strength.length; i++) {
			for (int j = 0; j < (strength.length - i - 1); j++) {
				if (strength[j] < strength[j + 1]) {
					temp = strength[j];
					strength[j] = strength[j + 1];
					strength[j + 1] = temp;
					temp1 = mac[j];
					mac[j] = mac[j + 1];
					mac[j + 1] = temp1;
				}
			}
		}
		// Reads and replaces the fields rather than the parameters; both callers pass the fields
		// themselves. With 14 entries, the top 10 are copied into new arrays; with 10 or fewer,
		// the sorted arrays stay as they are.
		int s = this.strength.length;
		if(s>10) {
			for(int i=0;i<10;i++) {
				strength1[i] = strength[i];
				mac1[i] = mac[i];
			}
			this.strength = strength1;
			this.mac = mac1;
			return;
		}
	}

	/**
	 * Sorts the boxed levels descending in place and returns the first one, the maximum; the array
	 * must be non-empty, which getBestWifi checks.
	 */
	private int getMax(Object[] objects) {
		int temp;
		for (int i = 0; i < objects.length; i++) {
			for (int j = 0; j < (objects.length - i - 1); j++) {
				if ((Integer) objects[j] < (Integer) objects[j + 1]) {
					temp = (Integer) objects[j];
					objects[j] = objects[j + 1];
					objects[j + 1] = temp;
				}
			}
		}
		return (Integer)objects[0];
	}


	/**
	 * On a Wi-Fi state change, notifiers hear onStateChange before mWifiList is refreshed, so they
	 * still see the old list. The enabled state then reloads the last scan results and reports
	 * them, and the disabled state clears the list. A finished scan reloads the list and notifies
	 * when the list is not null.
	 */
	private BroadcastReceiver wifibr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int state = mWifiManager.getWifiState();
				notifyWifiChangeListeners(state);
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					mWifiList = mWifiManager.getScanResults();
					if(mWifiList != null) {
						notifyWifiAvailableListeners();
					}
				}
				else if(state == WifiManager.WIFI_STATE_DISABLED) {
					mWifiList = null;
				}
			}
			else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				mWifiList = mWifiManager.getScanResults();
				if(mWifiList != null) {
					notifyWifiAvailableListeners();
				}
			}
		}
	};

	private void notifyWifiChangeListeners(int state) {
		try {
			Iterator iterator = wifiNotifiers.iterator();
			// Any exception from a notifier, including the iterator's failure when a notifier
			// changes the set mid-loop, ends the loop silently and skips the remaining notifiers.
			do {
				if (!iterator.hasNext())
					break;
				WifiNotify wifiNotifier = (WifiNotify) iterator.next();
				if (wifiNotifier != null) {
					wifiNotifier.onStateChange(state);
				}
			} while (true);
		} catch (Exception exception) {
			;
		}
	}

	private void notifyWifiAvailableListeners() {
		try {
			Iterator iterator = wifiNotifiers.iterator();
			// Same loop as above, but the exception that stops it is printed.
			do {
				if (!iterator.hasNext())
					break;
				WifiNotify wifiNotifier = (WifiNotify) iterator.next();
				if (wifiNotifier != null) {
					wifiNotifier.onDataAvailable();
				}
			} while (true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The receiver is registered before the first notifier is added. The HashSet ignores a
	 * duplicate, so one unregister removes a notifier that was registered twice.
	 */
	public void registerWifiNotifier(WifiNotify wifinotifier) {
		if (wifiNotifiers != null) {
			if (wifiNotifiers.size() == 0)
				startListener();

			wifiNotifiers.add(wifinotifier);
		}
	}

	/**
	 * When the set becomes empty, the receiver is unregistered. Removing from an already empty set
	 * tries again, and the failure unregisterReceiver throws for a receiver that is not registered
	 * is caught and printed.
	 */
	public void unregisterWifiNotifier(WifiNotify wifinotifier) {
		if (wifiNotifiers != null) {
			wifiNotifiers.remove(wifinotifier);
			if (wifiNotifiers.size() == 0) {
				try {
					stopListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
