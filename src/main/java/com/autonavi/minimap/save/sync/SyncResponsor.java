/*
 * Holds the parsed sync reply, which SyncNetDataProvider fills through parse or marks as failed
 * through setError.
 */
package com.autonavi.minimap.save.sync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The favourites sync reply {"code","desc","data":{"lasttime","data":[{id, ac, data}]}}. code 0 is
 * done, -1 an error, -2 a newer sync from another device, -4 nothing changed since lasttime.
 */
public class SyncResponsor {
	public int result_code = -1;
	private String result_desc = "";
	private String last_sync_time = "";
	private JSONArray sync_array;

	/**
	 * A missing code gives -1 and a missing desc gives "". Without a data object, lasttime and the
	 * array keep their earlier values, so sync_array stays null on a fresh instance.
	 */
	public void parse(JSONObject json) {
		result_code = json.optInt("code", -1);
		result_desc = json.optString("desc", "");
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			last_sync_time = data.optString("lasttime", "");
			sync_array = data.optJSONArray("data");
		}
	}

	public void setError(String desc) {
		result_code = -1;
		result_desc = desc;
	}

	public String getResultDesc() {
		return result_desc;
	}

	public String getLastSyncTime() {
		return last_sync_time;
	}

	public JSONArray getSyncJSONArray() {
		return sync_array;
	}
}
