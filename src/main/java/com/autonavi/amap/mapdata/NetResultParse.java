/*
 * Lets one responsor fill any result type; each shown implementation uses only the overload for
 * its reply format and leaves the other empty.
 */
package com.autonavi.amap.mapdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result object that a responsor fills from the server's reply: JSON for the ASS services, a
 * binary payload for the car route.
 */
public interface NetResultParse {
	public void parseData(JSONObject jo) throws JSONException;

	public void parseData(byte[] data, int start, int size);
}
