/*
 * Holds the bus line or station results of a bus search, page by page, and draws the focused line
 * or station page on the map. parseData stores each reply's page under its page number, while
 * addBusLine builds pages locally one line at a time; both feed the same page maps that getBusLine
 * and getStation index into. The focus indices set by callers decide what the overlay methods
 * draw, and addPoiToOverlay moves cur_page to the focused station's page.
 */
package com.autonavi.amap.mapdata;

import android.content.Context;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.POIOverlay;
import com.autonavi.minimap.util.ConfigerHelper;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交线路、站点查询结果. The pages already loaded are kept, 10 results a page; a result is found
 * by its index over all pages, (page - 1) * 10 + index on the page.
 */
public class BusLineSearchResult implements NetResultParse, AddDataToOverlay, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int PAGE_SIZE = 10;
	private String city_code;
	private String search_name;
	private int total_size = 0;
	private int result_type = 0;// 1 站点, 2 线路
	private int cur_page = 1;
	private int total_page = 0;
	private int focus_busline_index = 0;
	private int focus_station_index = 0;
	/**
	 * Keyed by page number; pages need not be contiguous, and a missing key reads as not loaded.
	 */
	private HashMap<Integer, Bus[]> bus_pages = new HashMap<Integer, Bus[]>();
	private HashMap<Integer, POI[]> station_pages = new HashMap<Integer, POI[]>();

	/**
	 * Returns to a new object's state but keeps city_code and search_name, which describe the
	 * query rather than its results.
	 */
	public void reset() {
		bus_pages.clear();
		station_pages.clear();
		total_size = 0;
		result_type = 0;
		cur_page = 1;
		total_page = 0;
		focus_busline_index = 0;
		focus_station_index = 0;
	}

	public void setCityCode(String cityCode) {
		city_code = cityCode;
	}

	public String getCityCode() {
		return city_code;
	}

	public void setSearchName(String name) {
		search_name = name;
	}

	public String getSearchName() {
		return search_name;
	}

	public int getTotalSize() {
		return total_size;
	}

	public int getResultType() {
		return result_type;
	}

	public int getCurPage() {
		return cur_page;
	}

	public int getTotalPage() {
		return total_page;
	}

	/**
	 * The bus lines of a page, or null when that page is not loaded.
	 */
	public Bus[] getBusLineArray(int page) {
		return bus_pages.get(page);
	}

	public POI[] getStationArray(int page) {
		return station_pages.get(page);
	}

	/**
	 * Splits an overall index into page and row, e.g. index 23 reads row 3 of page 3; a negative
	 * index, a missing page or a row past a short page gives null.
	 */
	public Bus getBusLine(int index) {
		Bus[] page = index < 0 ? null : bus_pages.get(index / PAGE_SIZE + 1);
		return page != null && index % PAGE_SIZE < page.length ? page[index % PAGE_SIZE] : null;
	}

	public POI getStation(int index) {
		POI[] page = index < 0 ? null : station_pages.get(index / PAGE_SIZE + 1);
		return page != null && index % PAGE_SIZE < page.length ? page[index % PAGE_SIZE] : null;
	}

	/**
	 * Appends one bus line after the results held, after clearing them first when clear is set.
	 */
	public void addBusLine(Bus bus, boolean clear) {
		if (clear) {
			reset();
		}
		// The last page is the one total_size falls on: with 10 lines held, 10 / 10 + 1 = 2, so
		// the 11th line opens page 2 as a one-element array.
		int page = total_size / PAGE_SIZE + 1;
		Bus[] old = bus_pages.get(page);
		// Each append copies the page into an array one longer, so a page never holds spare null
		// slots.
		Bus[] lines = new Bus[old == null ? 1 : old.length + 1];
		if (old != null) {
			System.arraycopy(old, 0, lines, 0, old.length);
		}
		lines[lines.length - 1] = bus;
		bus_pages.put(page, lines);
		total_size++;
		// A locally built result is always a line result, so addLineToOverlay draws the focused
		// line rather than a station page.
		result_type = 2;
		total_page = page;
	}

	public void setFocusBusLineIndex(int index) {
		focus_busline_index = index;
	}

	public int getFocusBusLineIndex() {
		return focus_busline_index;
	}

	public void setFocusStationIndex(int index) {
		focus_station_index = index;
	}

	/**
	 * {"total","page","totalpage","resulttype","buslines":[bus line],"stations":[POI]}, the bus
	 * lines and POIs in the form of the position search. The page read becomes the current page.
	 */
	@Override
	public void parseData(JSONObject jo) throws JSONException {
		// These four keys are required and getInt throws when one is missing, leaving the fields
		// read before it already overwritten.
		total_size = jo.getInt("total");
		result_type = jo.getInt("resulttype");
		cur_page = jo.getInt("page");
		total_page = jo.getInt("totalpage");
		JSONArray lines = jo.optJSONArray("buslines");
		if (lines != null) {
			Bus[] buses = new Bus[lines.length()];
			for (int i = 0; i < buses.length; i++) {
				buses[i] = PositionSearchResult.parseBus(lines.getJSONObject(i));
			}
			// A reply's page replaces any page of the same number; the other pages already held
			// stay.
			bus_pages.put(cur_page, buses);
		}
		JSONArray stations = jo.optJSONArray("stations");
		if (stations != null) {
			POI[] pois = new POI[stations.length()];
			for (int i = 0; i < pois.length; i++) {
				pois[i] = PositionSearchResult.parsePoi(stations.getJSONObject(i));
			}
			station_pages.put(cur_page, pois);
		}
	}

	@Override
	public void parseData(byte[] data, int start, int size) {
	}

	/**
	 * Shows the page of the focused station, which becomes the current page, and focuses it.
	 */
	@Override
	public void addPoiToOverlay(Context context, POIOverlay poiOverlay) {
		poiOverlay.clear();
		if (focus_station_index >= 0) {
			// E.g. focus 14 shows page 2 and focuses row 4.
			cur_page = focus_station_index / PAGE_SIZE + 1;
		}
		POI[] stations = station_pages.get(cur_page);
		if (stations != null) {
			for (int i = 0; i < stations.length; i++) {
				poiOverlay.addPoi(stations[i], i);
			}
			poiOverlay.setFocusPOI(focus_station_index % PAGE_SIZE);
		}
	}

	/**
	 * Draws the focused bus line and its stations, focusing focus station; a station result is
	 * shown as its page of stations.
	 */
	@Override
	public void addLineToOverlay(Context context, POIOverlay poiOverlay, LinerOverlay lineOverlay) {
		lineOverlay.clear();
		if (result_type == 1) {
			// A station result draws through addPoiToOverlay, which clears the POI overlay itself,
			// so the clear below only serves line results.
			addPoiToOverlay(context, poiOverlay);
			return;
		}
		poiOverlay.clear();
		// An overall index across pages; a focus on an unloaded page draws nothing.
		Bus bus = getBusLine(focus_busline_index);
		if (bus == null) {
			return;
		}
		lineOverlay.addLine(bus.coordX, bus.coordY, ConfigerHelper.BUS_LINE_WIDTH, ConfigerHelper.BUS_LINE_COLOR);
		int count = bus.stations.length;
		for (int i = 0; i < count; i++) {
			// First station gets 12, last 13, the rest 1004; a one-station line gets 12 because
			// the first test wins.
			int icon = i == 0 ? 12 : (i == count - 1 ? 13 : 1004);
			addStation(poiOverlay, bus.stationX[i], bus.stationY[i], icon, bus.stations[i]);
		}
		// Here the focus is a station's position within the line, not an overall paged index as in
		// addPoiToOverlay.
		poiOverlay.setFocusPOI(focus_station_index);
	}

	/**
	 * A station marker that answers a tap, as BusPathSearchResult.addStation adds them (that
	 * class needs the bus detail dialog, so the line and car results keep this copy).
	 */
	static void addStation(POIOverlay poiOverlay, int x, int y, int iconID, String name) {
		POI station = new POI();
		station.setmName(name, true);
		station.mPoint.x = x;
		station.mPoint.y = y;
		station.mIconId = iconID;
		station.mResponseTap = true;
		poiOverlay.addPoi(station, 0);
	}
}
