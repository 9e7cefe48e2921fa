/*
 * Holds everything a search reply carries: pages of POIs, bus lines, word and city suggestions and
 * the start and end candidates of a route query, and draws the current POI page on the map.
 * parseData fills all of it from one reply, keeping earlier pages only when the new page continues
 * them, and parse wraps it with a found-or-not answer. parsePoi and parseBus are also called by
 * BusLineSearchResult, so their keys are the reply format for both classes.
 */
package com.autonavi.amap.mapdata;

import android.content.Context;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.CitySuggestion;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.POIOverlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a keyword or category search (ASS t=search). It keeps every page loaded so far,
 * 10 POIs a page, so that a POI's index over all pages is (page - 1) * 10 + its row.
 */
public class PositionSearchResult implements NetResultParse, AddDataToOverlay, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int PAGE_SIZE = 10;

	public int mCurPoiPage = 1;// 当前页, 从1开始
	public int mPoiPage = 0;// 总页数
	public int mPoiTotalSize = 0;// POI总数
	public int mFocusedPoiIndex = 0;// 所有页中的焦点序号

	private String search_name;
	private String city_code;
	private ArrayList<POI[]> poi_pages = new ArrayList<POI[]>();// 已下载的各页
	private POI[] cur_pois;// 最近一次应答的POI
	private Bus[] bus_results;
	private int bus_total = 0;
	/**
	 * -1 until a reply sets it; a reply without querytype also gives -1.
	 */
	private int query_type = -1;
	private int suggestion_view = 0;
	private boolean is_prompt = false;
	private boolean is_loc_self = false;
	private String[] word_suggestions;
	private ArrayList<POI> city_suggestions;// 定位到的城市
	private ArrayList<CitySuggestion> other_city_suggestions;// 其他城市的结果数
	private String[] start_suggestions;
	private String[] end_suggestions;
	private String start_old;
	private String end_old;
	private List<POI> start_pois;
	private List<POI> end_pois;
	private int start_type = 0;
	private int end_type = 0;

	/**
	 * Clears city_code but keeps search_name, which only setSearchName changes.
	 */
	public void reset() {
		mCurPoiPage = 1;
		mPoiPage = 0;
		mPoiTotalSize = 0;
		mFocusedPoiIndex = 0;
		city_code = null;
		poi_pages.clear();
		cur_pois = null;
		bus_results = null;
		bus_total = 0;
		query_type = -1;
		suggestion_view = 0;
		is_prompt = false;
		is_loc_self = false;
		word_suggestions = null;
		city_suggestions = null;
		other_city_suggestions = null;
		start_suggestions = null;
		end_suggestions = null;
		start_old = null;
		end_old = null;
		start_pois = null;
		end_pois = null;
		start_type = 0;
		end_type = 0;
	}

	public void setSearchName(String name) {
		search_name = name;
	}

	public String getSearchName() {
		return search_name;
	}

	public void setCurPoiPage(int page) {
		mCurPoiPage = page;
	}

	/**
	 * Pages are held contiguously from page 1, so this is also the highest loaded page number.
	 */
	public int getDownloadPoiPage() {
		return poi_pages.size();
	}

	/**
	 * Shows a fixed list as the only page. With bReset the rest of the result is cleared first.
	 */
	public void setPoiResults(POI[] pois, boolean bReset) {
		if (bReset) {
			reset();
		}
		// Clears the pages even without bReset; with it, suggestions, bus results and counters are
		// cleared too.
		poi_pages.clear();
		poi_pages.add(pois);
		cur_pois = pois;
		// pois must be non-null; mPoiPage is 1 however many entries there are, even above
		// PAGE_SIZE.
		mPoiTotalSize = pois.length;
		mPoiPage = 1;
	}

	/**
	 * The POIs of a loaded page, or null when that page is not loaded.
	 */
	public POI[] getPoiResults(int page) {
		// page is 1-based against a 0-based list.
		if (page < 1 || page > poi_pages.size()) {
			return null;
		}
		return poi_pages.get(page - 1);
	}

	/**
	 * A fresh list each call, so changing it leaves the stored page as it was; the POI objects
	 * themselves are shared.
	 */
	public ArrayList<POI> getPoiList(int page) {
		POI[] pois = getPoiResults(page);
		if (pois == null) {
			return null;
		}
		ArrayList<POI> list = new ArrayList<POI>();
		for (POI poi : pois) {
			list.add(poi);
		}
		return list;
	}

	/**
	 * Every loaded POI in page order.
	 */
	public ArrayList<POI> getPoiResults() {
		// Never null: empty when nothing is loaded.
		ArrayList<POI> list = new ArrayList<POI>();
		for (POI[] pois : poi_pages) {
			for (POI poi : pois) {
				list.add(poi);
			}
		}
		return list;
	}

	/**
	 * The last reply's POIs, even when that page was not stored because it did not follow the
	 * loaded pages.
	 */
	public POI[] getPoiResultsArray() {
		return cur_pois;
	}

	public int getPoiTotalSize() {
		return mPoiTotalSize;
	}

	public Bus[] getBusResults() {
		return bus_results;
	}

	public int getBusSize() {
		return bus_results == null ? 0 : bus_results.length;
	}

	public int getBusTotalSize() {
		return bus_total;
	}

	public String getCityCode() {
		return city_code;
	}

	public int getQueryType() {
		return query_type;
	}

	public boolean isPrompt() {
		return is_prompt;
	}

	public boolean isLocSelf() {
		return is_loc_self;
	}

	public int getSuggestionView() {
		return suggestion_view;
	}

	public String[] getWordSuggestions() {
		return word_suggestions;
	}

	public String[] getWordSuggest() {
		return word_suggestions;
	}

	/**
	 * Also drops is_prompt, so the prompt flag and its words are cleared together.
	 */
	public void clearWordSuggestions() {
		word_suggestions = null;
		is_prompt = false;
	}

	public ArrayList<POI> getCitySuggestions() {
		return city_suggestions;
	}

	public ArrayList<CitySuggestion> getCitySuggestion() {
		return other_city_suggestions;
	}

	public String[] getStartSuggestions() {
		return start_suggestions;
	}

	public String[] getEndSuggestions() {
		return end_suggestions;
	}

	public String getStartOld() {
		return start_old;
	}

	public String getEndOld() {
		return end_old;
	}

	public List<POI> getStartPOIs() {
		return start_pois;
	}

	public List<POI> getEndPOIs() {
		return end_pois;
	}

	public int getStartTypeForRoute() {
		return start_type;
	}

	public int getEndTypeForRoute() {
		return end_type;
	}

	/**
	 * Parses a reply of the search-result shape; true when it held POIs or bus lines.
	 */
	public boolean parse(JSONObject jo) {
		try {
			parseData(jo);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// total is read straight from the reply, so a reply with total above 0 and no POIs still
		// counts as found.
		return mPoiTotalSize > 0 || getBusSize() > 0;
	}

	/**
	 * Stores one page of the reply. Page 1 starts the result over; a later page is kept beside
	 * the pages already loaded.
	 */
	@Override
	public void parseData(JSONObject jo) throws JSONException {
		// A reply without page counts as the current page; 0 or below becomes 1.
		int page = jo.optInt("page", mCurPoiPage);
		if (page < 1) {
			page = 1;
		}
		query_type = jo.optInt("querytype", -1);
		suggestion_view = jo.optInt("suggestionview", 0);
		is_prompt = jo.optBoolean("prompt", false);
		is_loc_self = jo.optBoolean("locself", false);
		// Only replaced when present, so a later page without citycode keeps the earlier one.
		if (jo.has("citycode")) {
			city_code = jo.getString("citycode");
		}
		cur_pois = parsePois(jo.optJSONArray("pois"));
		// Page 1 always starts over; for later pages the loop drops every page at or after the new
		// one, so reloading page 2 with pages 1 to 3 held leaves pages 1 and the new 2.
		if (page == 1) {
			poi_pages.clear();
		}
		while (poi_pages.size() > page - 1) {
			poi_pages.remove(poi_pages.size() - 1);
		}
		// Stored only when it directly follows the held pages: with 2 held, a reply for page 5 is
		// not kept and getPoiResults(5) returns null although mCurPoiPage becomes 5. An empty pois
		// array stores nothing, since parsePois gives null.
		if (cur_pois != null && poi_pages.size() == page - 1) {
			poi_pages.add(cur_pois);
		}
		mCurPoiPage = page;
		mPoiTotalSize = jo.optInt("total", cur_pois == null ? 0 : cur_pois.length);
		// Ceiling of total / 10, e.g. 23 POIs give (23 + 9) / 10 = 3 pages and 0 gives 0.
		mPoiPage = (mPoiTotalSize + PAGE_SIZE - 1) / PAGE_SIZE;

		JSONArray ja = jo.optJSONArray("buslines");
		if (ja != null && ja.length() > 0) {
			bus_results = new Bus[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				bus_results[i] = parseBus(ja.getJSONObject(i));
			}
			// busline_total falls back to the count in this reply.
			bus_total = jo.optInt("busline_total", ja.length());
		} else if (page == 1) {
			bus_results = null;
			bus_total = 0;
		}

		// The suggestion and route fields from here on are replaced on every reply and become
		// null, or 0, when the reply lacks them.
		word_suggestions = parseStrings(jo.optJSONArray("wordsuggestions"));
		POI[] cities = parsePois(jo.optJSONArray("cities"));
		city_suggestions = cities == null ? null : toList(cities);
		ja = jo.optJSONArray("citysuggestions");
		other_city_suggestions = null;
		if (ja != null) {
			other_city_suggestions = new ArrayList<CitySuggestion>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				CitySuggestion cs = new CitySuggestion();
				cs.name = o.optString("name");
				cs.ename = o.optString("ename");
				cs.resultnum = o.optInt("resultnum");
				cs.citycode = o.optString("citycode");
				cs.adcode = o.optString("adcode");
				other_city_suggestions.add(cs);
			}
		}

		start_suggestions = parseStrings(jo.optJSONArray("start_suggestions"));
		end_suggestions = parseStrings(jo.optJSONArray("end_suggestions"));
		start_old = jo.optString("start_old", null);
		end_old = jo.optString("end_old", null);
		POI[] pois = parsePois(jo.optJSONArray("start_pois"));
		start_pois = pois == null ? null : toList(pois);
		pois = parsePois(jo.optJSONArray("end_pois"));
		end_pois = pois == null ? null : toList(pois);
		start_type = jo.optInt("start_type", 0);
		end_type = jo.optInt("end_type", 0);
	}

	@Override
	public void parseData(byte[] data, int start, int size) {
	}

	/**
	 * Puts the current page on the map, numbered 1 to 10, and focuses mFocusedPoiIndex when it
	 * falls on that page.
	 */
	@Override
	public void addPoiToOverlay(Context context, POIOverlay poiOverlay) {
		poiOverlay.clear();
		POI[] pois = getPoiResults(mCurPoiPage);
		if (pois == null) {
			return;
		}
		for (int i = 0; i < pois.length; i++) {
			poiOverlay.addPoi(pois[i], i);
		}
		if (mFocusedPoiIndex >= 0) {
			// Turns the overall index into a row of this page, e.g. index 23 on page 3 gives 23 -
			// 20 = 3.
			poiOverlay.setFocusPOI(mFocusedPoiIndex - (mCurPoiPage - 1) * PAGE_SIZE);
		}
	}

	@Override
	public void addLineToOverlay(Context context, POIOverlay poiOverlay, LinerOverlay lineOverlay) {
	}

	private static ArrayList<POI> toList(POI[] pois) {
		ArrayList<POI> list = new ArrayList<POI>();
		for (POI poi : pois) {
			list.add(poi);
		}
		return list;
	}

	private static String[] parseStrings(JSONArray ja) throws JSONException {
		if (ja == null) {
			return null;
		}
		String[] s = new String[ja.length()];
		for (int i = 0; i < s.length; i++) {
			s[i] = ja.getString(i);
		}
		return s;
	}

	private static POI[] parsePois(JSONArray ja) throws JSONException {
		// An empty array is treated like a missing one, so callers see null rather than a
		// zero-length array.
		if (ja == null || ja.length() == 0) {
			return null;
		}
		POI[] pois = new POI[ja.length()];
		for (int i = 0; i < pois.length; i++) {
			pois[i] = parsePoi(ja.getJSONObject(i));
		}
		return pois;
	}

	/**
	 * One POI of a search reply: id, name, address, tel, x, y, citycode, cityname, iconurl and
	 * cpdata [{cpid, source}].
	 */
	static POI parsePoi(JSONObject o) throws JSONException {
		POI poi = new POI();
		poi.mId = o.optString("id");
		// name, x and y are required and throw JSONException when missing; the other keys fall
		// back when absent.
		poi.setmName(o.getString("name"), true);
		poi.setmAddr(o.optString("address"), true);
		poi.setmPhone(o.optString("tel"), true);
		poi.mPoint.x = o.getInt("x");
		poi.mPoint.y = o.getInt("y");
		poi.mCityCode = o.optString("citycode", null);
		poi.mCityName = o.optString("cityname", null);
		poi.mIconURL = o.optString("iconurl", null);
		JSONArray cp = o.optJSONArray("cpdata");
		if (cp != null) {
			// cpdata is handed over as JSON text for POI.readCpData to read.
			poi.readCpData(cp.toString());
		}
		return poi;
	}

	/**
	 * One bus line, in the keys that the saved routes use (RouteItemJsonUtils): name, key_name,
	 * startName, endName, start_time, end_time, length, coordS [{x, y}], stations [{name, x, y}].
	 */
	static Bus parseBus(JSONObject o) throws JSONException {
		Bus bus = new Bus();
		bus.name = o.getString("name");
		bus.key_name = o.optString("key_name");
		bus.startName = o.optString("startName");
		bus.endName = o.optString("endName");
		bus.start_time = o.optInt("start_time");
		bus.end_time = o.optInt("end_time");
		bus.length = o.optInt("length");
		// coordS and stations are required; an empty array gives a line with no points or no
		// stations.
		JSONArray ja = o.getJSONArray("coordS");
		bus.point_num = ja.length();
		bus.coordX = new int[bus.point_num];
		bus.coordY = new int[bus.point_num];
		for (int i = 0; i < bus.point_num; i++) {
			bus.coordX[i] = ja.getJSONObject(i).getInt("x");
			bus.coordY[i] = ja.getJSONObject(i).getInt("y");
		}
		ja = o.getJSONArray("stations");
		bus.station_num = ja.length();
		bus.stations = new String[bus.station_num];
		bus.stationX = new int[bus.station_num];
		bus.stationY = new int[bus.station_num];
		for (int i = 0; i < bus.station_num; i++) {
			JSONObject s = ja.getJSONObject(i);
			bus.stations[i] = s.getString("name");
			bus.stationX[i] = s.getInt("x");
			bus.stationY[i] = s.getInt("y");
		}
		return bus;
	}
}
