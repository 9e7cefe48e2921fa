/*
 * Turns the suggestion reply into a string array with one entry for each element of "tips", in the
 * same order.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.ASSResponsor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入联想应答: the words under "tips".
 */
public class AssInputSuggestionResponsor extends ASSResponsor {
	private static final long serialVersionUID = 1L;
	private String[] mResults;

	@Override
	public void parseData(JSONObject root) {
		JSONArray tips = root.optJSONArray("tips");
		// Without a tips array, mResults is left as it was, which is null on a fresh responsor.
		if (tips != null) {
			mResults = new String[tips.length()];
			for (int i = 0; i < mResults.length; i++) {
				mResults[i] = tips.optString(i);
			}
		}
	}

	public String[] getResults() {
		return mResults;
	}
}
