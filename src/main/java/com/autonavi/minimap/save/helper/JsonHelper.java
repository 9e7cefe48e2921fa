/*
 * Wraps org.json calls so that callers get defaults or printed stack traces instead of checked
 * exceptions.
 */
package com.autonavi.minimap.save.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON access without checked exceptions, for the saved-item and reply formats. A missing key
 * reads as "" or 0; a null value is not written.
 */
public class JsonHelper {

	public static void putJsonStr(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getJsonStr(JSONObject json, String key) {
		// A key that holds JSON null reads as "", the same as a missing one.
		if (json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int getJsonInt(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	public static boolean getJsonBoolean(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}

	public static ArrayList<String> JsonArrayStrToArrayList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray ja = new JSONArray(str);
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String ArraylistToJsonArrayStr(ArrayList<String> list) {
		if (list == null) {
			// null in gives null out, not "[]". For example, a list of a and b gives ["a","b"].
			return null;
		}
		return new JSONArray(list).toString();
	}
}
