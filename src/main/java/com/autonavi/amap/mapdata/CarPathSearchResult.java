package com.autonavi.amap.mapdata;

import android.content.Context;

import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.POIOverlay;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Convert;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自驾路线查询结果: one NavigationResult per route method, parsed from the binary car route reply.
 */
public class CarPathSearchResult implements NetResultParse, AddDataToOverlay, Serializable {
	private static final long serialVersionUID = 1L;
	private POI from_poi = null;
	private POI to_poi = null;
	private POI mid_poi = null;
	public boolean has_mid_poi = false;
	private int method_ = 0;
	private int protocol_version = 1;
	private int focus_station_index = 0;
	private int stations_count = 0;
	private HashMap<Integer, NavigationResult> car_paths_result_hash = new HashMap<Integer, NavigationResult>();

	public void reset() {
		car_paths_result_hash.clear();
		from_poi = null;
		to_poi = null;
		setMidPOI(null);
		method_ = 0;
		focus_station_index = 0;
		stations_count = 0;
	}

	public void setProtocolVersion(int version) {
		protocol_version = version;
	}

	public void setFromPOI(POI fromPOI) {
		from_poi = fromPOI;
	}

	public POI getFromPOI() {
		return from_poi;
	}

	public void setToPOI(POI toPOI) {
		to_poi = toPOI;
	}

	public POI getToPOI() {
		return to_poi;
	}

	public void setMidPOI(POI midPOI) {
		mid_poi = midPOI;
		has_mid_poi = midPOI != null;
	}

	public POI getMidPOI() {
		return mid_poi;
	}

	public void setMethod(int m) {
		method_ = m;
	}

	public int getMethod() {
		return method_;
	}

	public String getFromCityCode() {
		return from_poi != null ? from_poi.mCityCode : null;
	}

	public String getToCityCode() {
		return to_poi != null ? to_poi.mCityCode : null;
	}

	public int getStationsCount() {
		return stations_count;
	}

	public int getFocusStationIndex() {
		return focus_station_index;
	}

	public void setFocusStationIndex(int focus) {
		focus_station_index = focus;
	}

	/**
	 * The result of the current method, or null.
	 */
	public NavigationResult getCarPathResult() {
		return car_paths_result_hash.get(method_);
	}

	/**
	 * The result cached for a method, or null. When one exists, it becomes the current method.
	 */
	public NavigationResult getCarPathResult(int method) {
		NavigationResult result = car_paths_result_hash.get(method);
		if (result != null) {
			method_ = method;
		}
		return result;
	}

	/**
	 * Stores a result under its method and makes it current, as a saved route is reopened.
	 */
	public void addCarPathResult(POI fromPOI, POI toPOI, NavigationResult result, int method) {
		if (result != null) {
			from_poi = fromPOI;
			to_poi = toPOI;
			method_ = method;
			car_paths_result_hash.put(method, result);
		}
	}

	@Override
	public void parseData(JSONObject jo) throws JSONException {
	}

	/**
	 * [int pkgLen][byte err][int dataLen], from version 2 [int sx][int sy][int ex][int ey], then
	 * [int pathNum] and per path [int dataLen][int length][int taxiFee][int sectionNum], per section
	 * [int dataLen][short n][utf8 street][int length][byte action][byte assiAction][int pointNum]
	 * {[int x][int y]}. Nothing is stored unless the whole reply parses.
	 */
	@Override
	public void parseData(byte[] data, int start, int size) {
		int end = start + size;
		if (data == null || size < 9 || end > data.length || data[start + 4] != 0) {
			return;
		}
		int pos = start + 5;
		try {
			NavigationResult result = new NavigationResult();
			result.mDataLength = Convert.getInt(data, pos);
			pos += 4;
			if (protocol_version >= 2) {
				result.mstartX = Convert.getInt(data, pos);
				result.mstartY = Convert.getInt(data, pos + 4);
				result.mendX = Convert.getInt(data, pos + 8);
				result.mendY = Convert.getInt(data, pos + 12);
				pos += 16;
			} else {
				// Version 1 carries no ends, so the queried start and end stand for them.
				result.mstartX = from_poi.mPoint.x;
				result.mstartY = from_poi.mPoint.y;
				result.mendX = to_poi.mPoint.x;
				result.mendY = to_poi.mPoint.y;
			}
			result.mPathNum = Convert.getInt(data, pos);
			pos += 4;
			if (result.mPathNum < 0 || result.mPathNum > (end - pos) / 16) {
				return;
			}
			result.mPaths = new NavigationPath[result.mPathNum];
			for (int i = 0; i < result.mPathNum; i++) {
				NavigationPath path = new NavigationPath();
				path.mDataLength = Convert.getInt(data, pos);
				path.mPathlength = Convert.getInt(data, pos + 4);
				path.mTaxiFee = Convert.getInt(data, pos + 8);
				path.mSectionNum = Convert.getInt(data, pos + 12);
				pos += 16;
				if (path.mSectionNum < 0 || path.mSectionNum > (end - pos) / 16) {
					return;
				}
				path.mSections = new NavigationSection[path.mSectionNum];
				for (int j = 0; j < path.mSectionNum; j++) {
					NavigationSection section = new NavigationSection();
					section.mDataLength = Convert.getInt(data, pos);
					int len = Convert.getShort(data, pos + 4);
					pos += 6;
					if (len < 0 || pos + len + 10 > end) {
						return;
					}
					section.mStreetName = new String(data, pos, len, "UTF-8");
					pos += len;
					section.mPathlength = Convert.getInt(data, pos);
					section.mNavigtionAction = data[pos + 4];
					section.mNaviAssiAction = data[pos + 5];
					section.mPointNum = Convert.getInt(data, pos + 6);
					pos += 10;
					if (section.mPointNum < 0 || section.mPointNum > (end - pos) / 8) {
						return;
					}
					section.mXs = new int[section.mPointNum];
					section.mYs = new int[section.mPointNum];
					for (int k = 0; k < section.mPointNum; k++) {
						section.mXs[k] = Convert.getInt(data, pos);
						section.mYs[k] = Convert.getInt(data, pos + 4);
						pos += 8;
					}
					path.mSections[j] = section;
				}
				result.mPaths[i] = path;
			}
			car_paths_result_hash.put(method_, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addPoiToOverlay(Context context, POIOverlay poiOverlay) {
	}

	/**
	 * Draws the first path of the current method: one line per section, then the markers start,
	 * one at the beginning of each section, and end, in the order of CarResultDlg's step list, so
	 * that the focused station index is a step of that list.
	 */
	@Override
	public void addLineToOverlay(Context context, POIOverlay poiOverlay, LinerOverlay lineOverlay) {
		poiOverlay.clear();
		lineOverlay.clear();
		NavigationResult result = getCarPathResult();
		if (result == null || result.mPathNum <= 0) {
			return;
		}
		NavigationPath path = result.mPaths[0];
		from_poi.mIconId = 12;
		to_poi.mIconId = 13;
		for (int i = 0; i < path.mSectionNum; i++) {
			lineOverlay.addLine(path.mSections[i].mXs, path.mSections[i].mYs, ConfigerHelper.CAR_ROUTE_WIDTH, ConfigerHelper.CAR_ROUTE_COLOR);
		}
		stations_count = 0;
		BusLineSearchResult.addStation(poiOverlay, result.mstartX, result.mstartY, 12, "从" + from_poi.getmName() + "出发");
		stations_count++;
		for (int i = 0; i < path.mSectionNum; i++) {
			NavigationSection section = path.mSections[i];
			if (section.mPointNum == 0) {
				continue;
			}
			String action = i > 0 ? Convert.getNaviAction(path.mSections[i - 1].mNavigtionAction) : "";
			String road = section.mStreetName != null && section.mStreetName.length() > 0 ? section.mStreetName : "无名道路";
			BusLineSearchResult.addStation(poiOverlay, section.mXs[0], section.mYs[0], 1004, action + "进入" + road);
			stations_count++;
		}
		BusLineSearchResult.addStation(poiOverlay, result.mendX, result.mendY, 13, "到达终点");
		stations_count++;
		if (focus_station_index != -1) {
			poiOverlay.setFocusPOI(focus_station_index);
		}
	}
}
