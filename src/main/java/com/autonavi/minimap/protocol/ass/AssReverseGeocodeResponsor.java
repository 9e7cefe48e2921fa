/*
 * Turns the JSON reverse-geocode reply into a description, a nearby place name, a city code, the
 * point itself and an array of nearby POIs. parseData fills everything, and the getters read it
 * back.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.ASSResponsor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 逆地理编码应答: the description of a point, the place near it, the POIs around it and its city.
 */
public class AssReverseGeocodeResponsor extends ASSResponsor {
	private static final long serialVersionUID = 1L;
	private String mDesc;
	private String mNear;
	private POI[] mNearList;
	private GeoPoint mPoint;
	private String mCityCode;

	@Override
	public void parseData(JSONObject root) {
		mDesc = root.optString("desc", null);
		mNear = root.optString("near", null);
		mCityCode = root.optString("citycode", null);
		// The point is set only when both x and y are present; otherwise getGeoPoint stays null.
		if (root.has("x") && root.has("y")) {
			mPoint = new GeoPoint(root.optInt("x"), root.optInt("y"));
		}
		JSONArray pois = root.optJSONArray("pois");
		// Without a pois array getNearList stays null rather than empty. Each POI takes the
		// top-level city code read above, so citycode must be parsed before this loop.
		if (pois != null) {
			mNearList = new POI[pois.length()];
			for (int i = 0; i < mNearList.length; i++) {
				JSONObject o = pois.optJSONObject(i);
				mNearList[i] = new POI();
				mNearList[i].mId = o.optString("id");
				mNearList[i].setmName(o.optString("name"), true);
				mNearList[i].setmAddr(o.optString("address"), true);
				mNearList[i].mPoint = new GeoPoint(o.optInt("x"), o.optInt("y"));
				mNearList[i].mCityCode = mCityCode;
			}
		}
	}

	public String getResult() {
		return mDesc;
	}

	public String getNear() {
		return mNear;
	}

	public POI[] getNearList() {
		return mNearList;
	}

	public GeoPoint getGeoPoint() {
		return mPoint;
	}

	public String getCityCode() {
		return mCityCode;
	}
}
