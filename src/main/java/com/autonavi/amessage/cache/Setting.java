/*
 * Holds the message client's configuration and runtime state: server URL and token, per-tag rules,
 * unique-message codes, heartbeat parameters and intervals. The URL, token, tag table and interval
 * object round-trip through one JSON file via LoadFromFile and SaveToFile; last-send times, ping,
 * pause and the unique and heart tables live only in memory. The nested tables lock themselves, so
 * rules can be read on one thread while the server's new table replaces them on another.
 */
package com.autonavi.amessage.cache;

import com.autonavi.amessage.intf.IHeartParam;
import com.autonavi.amessage.intf.IUniqueCallback;
import com.autonavi.amessage.msg.UniqueMessage;
import com.autonavi.amessage.protocal.MsgFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置: the server, the token, and the tag and interval tables the server sends at init,
 * kept in the file amc_setting of the cache directory
 */
public class Setting {
	public static MsgFormat DefaultFormat = new MsgFormat(MsgFormat.Format.jsonarray, MsgFormat.Compress.normal,
			MsgFormat.Transfer.normal);

	public boolean debug = false;

	private static final String FILE = "amc_setting";

	private String mServerURL = "";
	private String mToken = "";
	private Long mPing = 0L;
	private boolean mPause = false;
	/**
	 * Per-tag wall-clock time of the last send, in milliseconds.
	 */
	private HashMap<String, Long> mLastSend = new HashMap<String, Long>();
	private Tags mTags = new Tags();
	private Unique mUnique = new Unique();
	private Heart mHeart = new Heart();
	private Interval mInterval = new Interval();

	public void LoadFromFile(String dir) {
		try {
			File file = new File(dir, FILE);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(data);
			in.close();
			JSONObject jo = new JSONObject(new String(data, "UTF-8"));
			mServerURL = jo.optString("url");
			// Goes through setToken so an absent or empty t becomes the literal "".
			setToken(jo.optString("t"));
			// tag and interval are required; a missing tag array stops loading here, leaving
			// interval as it was while url and token are already replaced.
			mTags.FromObj(jo.getJSONArray("tag"));
			mInterval.FromObj(jo.getJSONObject("interval"));
		} catch (Exception e) {
		}
	}

	public void SaveToFile(String dir) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("url", mServerURL);
			jo.put("t", mToken);
			// The raw array is saved, so a reload rebuilds the lookup map from the same data.
			jo.put("tag", mTags.mArray);
			jo.put("interval", mInterval.mObj);
			FileOutputStream out = new FileOutputStream(new File(dir, FILE));
			out.write(jo.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}

	public String getServerURL() {
		return mServerURL;
	}

	public void setServerURL(String url) {
		// null becomes "" so getServerURL never returns null.
		mServerURL = url == null ? "" : url;
	}

	/** the literal "" when there is none: callers compare it with != "" */
	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		// null and empty map to the same literal, which keeps the identity comparison noted on
		// getToken working.
		mToken = token == null || token.length() == 0 ? "" : token;
	}

	public synchronized Long getLastSendTime(String tag) {
		Long time = mLastSend.get(tag);
		// 0 for a tag never sent.
		return time == null ? 0L : time;
	}

	public synchronized void setLastSend(String tag) {
		mLastSend.put(tag, System.currentTimeMillis());
	}

	public Long getPing() {
		return mPing;
	}

	public void setPing(Long ping) {
		mPing = ping;
	}

	public void Pause() {
		mPause = true;
	}

	public void Resume() {
		mPause = false;
	}

	public boolean isPause() {
		return mPause;
	}

	public Tags getTags() {
		return mTags;
	}

	public Unique getUnique() {
		return mUnique;
	}

	public Heart getHeart() {
		return mHeart;
	}

	public Interval getInterval() {
		return mInterval;
	}

	/**
	 * 标签表: one entry per tag {name, valid, frequency (s), instant, unique, directurl,
	 * directparam, trycount, ttl (s)}. A tag the server has not listed is valid.
	 */
	public static class Tags {
		private JSONArray mArray = new JSONArray();
		private HashMap<String, JSONObject> mTags = new HashMap<String, JSONObject>();

		/**
		 * Builds the new map before swapping both fields, so readers see the old table or the new
		 * one, never a mix; with duplicate names the later entry wins.
		 */
		public synchronized void FromObj(JSONArray array) throws JSONException {
			HashMap<String, JSONObject> tags = new HashMap<String, JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				tags.put(jo.getString("name"), jo);
			}
			mArray = array;
			mTags = tags;
		}

		private synchronized JSONObject get(String tag) {
			JSONObject jo = mTags.get(tag);
			// An unknown tag gets an empty object, so each getter falls back to its default:
			// valid, frequency 0, not instant, unique allowed, 3 tries, ttl 0.
			return jo == null ? new JSONObject() : jo;
		}

		public boolean getValid(String tag) {
			return get(tag).optBoolean("valid", true);
		}

		public int getFrequency(String tag) {
			return get(tag).optInt("frequency", 0);
		}

		public boolean getInstant(String tag) {
			return get(tag).optBoolean("instant", false);
		}

		public boolean AllowSendUnique(String tag) {
			return get(tag).optBoolean("unique", true);
		}

		public String getDirectURL(String tag) {
			return get(tag).optString("directurl", "");
		}

		public String getDirectParam(String tag) {
			return get(tag).optString("directparam", "");
		}

		public int getTryCount(String tag) {
			return get(tag).optInt("trycount", 3);
		}

		public int getTtl(String tag) {
			return get(tag).optInt("ttl", 0);
		}
	}

	/**
	 * 唯一消息表: each registered tag gets its own message code above the worker's own (1-7)
	 */
	public static class Unique {
		private HashMap<String, Integer> mWhats = new HashMap<String, Integer>();
		private HashMap<Integer, UniqueMessage> mMessages = new HashMap<Integer, UniqueMessage>();
		private int mNextWhat = 8;

		public synchronized void AddUnique(String tag, IUniqueCallback callback) {
			// Re-adding a tag keeps its code and replaces the callback; codes are not reused after
			// RemoveUnique, since mNextWhat only grows.
			Integer what = mWhats.get(tag);
			if (what == null) {
				what = mNextWhat++;
				mWhats.put(tag, what);
			}
			mMessages.put(what, new UniqueMessage(tag, callback));
		}

		public synchronized int RemoveUnique(String tag) {
			Integer what = mWhats.remove(tag);
			// 0 means the tag was not registered; no assigned code is 0.
			if (what == null)
				return 0;
			mMessages.remove(what);
			return what;
		}

		public synchronized int getWhat(String tag) {
			Integer what = mWhats.get(tag);
			return what == null ? 0 : what;
		}

		public synchronized UniqueMessage getCallBack(int what) {
			return mMessages.get(what);
		}

		public synchronized IUniqueCallback getMessage(String tag) {
			// An unknown tag looks up code 0, which is never stored, and so gives null.
			UniqueMessage message = mMessages.get(getWhat(tag));
			return message == null ? null : message.getCallBack();
		}

		/**
		 * 0 no network, 1 sending, 2 all sent. Nothing here listens to it: the library holds no
		 * context to tell the app with.
		 */
		public void notifySending(int state) {
		}
	}

	/**
	 * 心跳参数表: what the registered IHeartParams give, merged
	 */
	public static class Heart {
		private ArrayList<IHeartParam> mParams = new ArrayList<IHeartParam>();

		public synchronized void addParam(IHeartParam param) {
			// contains uses equals, so a param added twice is still asked once.
			if (!mParams.contains(param))
				mParams.add(param);
		}

		public synchronized void removeParam(IHeartParam param) {
			mParams.remove(param);
		}

		public synchronized Map<String, String> HeartParams() {
			HashMap<String, String> params = new HashMap<String, String>();
			for (IHeartParam param : mParams) {
				// Asked in registration order, so a later param overrides an earlier one's key; a
				// null answer is skipped.
				Map<String, String> asked = param.AskParam();
				if (asked != null)
					params.putAll(asked);
			}
			return params;
		}
	}

	/**
	 * 心跳间隔: seconds between heartbeats, {"wifi":s,"mobile":s}
	 */
	public static class Interval {
		private JSONObject mObj = new JSONObject();

		public synchronized void FromObj(JSONObject obj) throws JSONException {
			// Replaces the whole object, so a key the server omits falls back to its default.
			mObj = obj;
		}

		public synchronized int getSeconds(boolean wifi) {
			// Defaults are 30 s on wifi and 60 s on mobile.
			return mObj.optInt(wifi ? "wifi" : "mobile", wifi ? 30 : 60);
		}
	}
}
