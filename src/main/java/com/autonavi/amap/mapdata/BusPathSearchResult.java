/*
 * Stores public-transit route search results keyed by an integer method, builds them from a JSON
 * response, and draws the focused route onto map overlays. parseData files its result under the
 * current method_, so setMethod or addBusPathResult must set method_ before parsing.
 * getBusPathsResult and getFocusBusPath read method_ and focus_bus_path_index without changing
 * them, while getBusPatshResult and getOneBusPath also switch them as a side effect.
 * addLineToOverlay clears both overlays and then draws walking links, section lines and station
 * markers for the focused path. It recounts the markers into stations_count, which
 * getStationsCount reports.
 */
package com.autonavi.amap.mapdata;

import android.content.Context;
import android.util.SparseArray;

import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPathSection;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.Station;
import com.autonavi.minimap.fromtodialog.BusDetailBaseDlg;
import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.POIOverlay;
import com.autonavi.minimap.save.helper.JsonHelper;
import com.autonavi.minimap.util.ConfigerHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusPathSearchResult implements NetResultParse, AddDataToOverlay, Serializable {
    private static final long serialVersionUID = -5338769615178022830L;
    private String from_city_code;
    private POI from_poi = null;
    /**
     * Key into bus_paths_result_hash used by parseData and getBusPathsResult; starts at 0 and
     * returns to 0 on reset.
     */
    private int method_ = 0;
    private int suggesstion_view;
    private String to_city_code;
    private POI to_poi = null;
    /**
     * Index into the current method's mBusPaths; out-of-range values make getFocusBusPath return
     * null rather than throw.
     */
    private int focus_bus_path_index = 0;
    /**
     * Passed to POIOverlay.setFocusPOI after markers are drawn, unless it is -1.
     */
    private int focus_station_index = 0;
    /**
     * Recomputed from zero on each addLineToOverlay call that finds a focused path, so it reflects
     * only the last drawing.
     */
    private int stations_count = 0;
    /**
     * Holds at most one BusPaths per method key; a new result for the same key replaces the old
     * one.
     */
    SparseArray<BusPaths> bus_paths_result_hash = new SparseArray<>();

    /**
     * focus_bus_path_index and suggesstion_view are not touched here and keep their values.
     */
    public void reset() {
        if (this.bus_paths_result_hash != null) {
            this.bus_paths_result_hash.clear();
        }
        this.from_poi = null;
        this.to_poi = null;
        this.method_ = 0;
        this.from_city_code = null;
        this.to_city_code = null;
        this.focus_station_index = 0;
        this.stations_count = 0;
    }

    public int getStationsCount() {
        return this.stations_count;
    }

    public int getFocusStationIndex() {
        return this.focus_station_index;
    }

    public void setFocusStationIndex(int focus) {
        this.focus_station_index = focus;
    }

    /**
     * Falls back to the start POI's city code and caches it in from_city_code, so a later
     * setFromPOI does not change this value until setFromCityCode(null) or reset clears it.
     */
    public String getFromCityCode() {
        if (this.from_city_code == null && this.from_poi != null) {
            this.from_city_code = this.from_poi.mCityCode;
        }
        return this.from_city_code;
    }

    /**
     * Same lazy fallback and caching as getFromCityCode, using the end POI.
     */
    public String getToCityCode() {
        if (this.to_city_code == null && this.to_poi != null) {
            this.to_city_code = this.to_poi.mCityCode;
        }
        return this.to_city_code;
    }

    public void setFromCityCode(String cityCode) {
        this.from_city_code = cityCode;
    }

    public void setToCityCode(String cityCode) {
        this.to_city_code = cityCode;
    }

    public int getSuggestionView() {
        return this.suggesstion_view;
    }

    public void setFocusBusPathIndex(int index) {
        this.focus_bus_path_index = index;
    }

    public int getFocusBusPathIndex() {
        return this.focus_bus_path_index;
    }

    /**
     * indexOfKey is negative when method_ has no entry, so this returns null instead of reading a
     * missing key.
     */
    public BusPaths getBusPathsResult() {
        BusPaths tmp = null;
        if (this.bus_paths_result_hash.indexOfKey(this.method_) > -1) {
            tmp = this.bus_paths_result_hash.get(this.method_);
        }
        return tmp;
    }

    /**
     * Unlike getBusPathsResult, this makes the requested method current when it exists; a negative
     * or absent method leaves method_ unchanged and yields null.
     */
    public BusPaths getBusPatshResult(int method) {
        BusPaths paths = null;
        if (method >= 0 && this.bus_paths_result_hash.indexOfKey(method) > -1) {
            this.method_ = method;
            paths = this.bus_paths_result_hash.get(this.method_);
        }
        return paths;
    }

    /**
     * Returns null when there is no result for method_, no path array, or the focus index is
     * outside 0..length-1.
     */
    public BusPath getFocusBusPath() {
        BusPath path = null;
        BusPaths tmp = getBusPathsResult();
        if (tmp != null) {
            BusPath[] paths = tmp.mBusPaths;
            if (paths != null) {
                int len = paths.length;
                if (this.focus_bus_path_index >= 0 && this.focus_bus_path_index < len) {
                    path = paths[this.focus_bus_path_index];
                }
            }
        }
        return path;
    }

    /**
     * method_ switches as soon as the method exists, even when focusIndex is rejected: with 3
     * paths stored under method 1, calling (1, 5) sets method_ to 1, keeps the old focus index and
     * returns null.
     */
    public BusPath getOneBusPath(int method, int focusIndex) {
        BusPath path = null;
        BusPaths tmp = getBusPatshResult(method);
        if (tmp != null) {
            BusPath[] paths = tmp.mBusPaths;
            if (paths != null) {
                int len = paths.length;
                if (focusIndex >= 0 && focusIndex < len) {
                    this.focus_bus_path_index = focusIndex;
                    path = paths[this.focus_bus_path_index];
                }
            }
        }
        return path;
    }

    /**
     * A null result is ignored entirely, so the POIs and method also stay as they were. Otherwise
     * the focus goes back to 0 so an index from an earlier, longer result cannot point past the
     * new array.
     */
    public void addBusPathResult(POI fromPOI, POI toPOI, BusPaths result, int method) {
        if (result != null) {
            this.from_poi = fromPOI;
            this.to_poi = toPOI;
            this.method_ = method;
            this.focus_bus_path_index = 0;
            if (this.bus_paths_result_hash.indexOfKey(method) > -1) {
                this.bus_paths_result_hash.remove(method);
            }
            this.bus_paths_result_hash.put(method, result);
        }
    }

    public void setFromPOI(POI fromPOI) {
        this.from_poi = fromPOI;
    }

    public POI getFromPOI() {
        return this.from_poi;
    }

    public void setToPOI(POI toPOI) {
        this.to_poi = toPOI;
    }

    public POI getToPOI() {
        return this.to_poi;
    }

    public void setMethod(int m) {
        this.method_ = m;
    }

    public int getMethod() {
        return this.method_;
    }

    /**
     * Draws a straight two-point segment in the walking colour between the given map coordinates.
     */
    public static void addFeetPath(LinerOverlay lineOverlay, int x0, int y0, int x1, int y1, int lineW) {
        int[] xs = new int[2];
        int[] ys = new int[2];
        xs[0] = x0;
        xs[1] = x1;
        ys[0] = y0;
        ys[1] = y1;
        lineOverlay.addLine(xs, ys, lineW, ConfigerHelper.BUS_WALK_COLOR, 1);
    }

    /**
     * Builds a throwaway POI as a tappable marker carrying the given name, snippet and icon, and
     * adds it to the overlay.
     */
    public static void addStation(POIOverlay poiOverlay, int x, int y, int iconID, String stationName, String snippet) {
        POI station = new POI();
        station.setmName(stationName, true);
        station.mPoint.x = x;
        station.mPoint.y = y;
        station.mSinppet = snippet;
        station.mIconId = iconID;
        station.mResponseTap = true;
        poiOverlay.addPoi(station, 0);
    }

    @Override
    public void parseData(JSONObject jo) throws JSONException {
        if (jo != null) {
            if (jo.has("suggestionview")) {
                this.suggesstion_view = jo.getInt("suggestionview");
            }
            BusPaths busPathsResult = new BusPaths();
            busPathsResult.mstartX = jo.getInt("sx");
            busPathsResult.mstartY = jo.getInt("sy");
            busPathsResult.mendX = jo.getInt("ex");
            busPathsResult.mendY = jo.getInt("ey");
            busPathsResult.mtaxiPrice = jo.getInt("taxiPrice");
            JSONArray jbuspathArray = jo.getJSONArray("navis");
            // mPathNum and mSectionNum mirror the JSON array lengths, so loops over them in
            // addLineToOverlay stay inside the allocated arrays.
            busPathsResult.mPathNum = jbuspathArray.length();
            busPathsResult.mBusPaths = new BusPath[busPathsResult.mPathNum];
            for (int i = 0; i < jbuspathArray.length(); i++) {
                JSONObject jbuspath = jbuspathArray.getJSONObject(i);
                busPathsResult.mBusPaths[i] = new BusPath();
                // Every path copies the single response-level taxi price.
                busPathsResult.mBusPaths[i].mtaxiPrice = busPathsResult.mtaxiPrice;
                JSONArray jbuspathSectionArray = jbuspath.getJSONArray("buslines");
                busPathsResult.mBusPaths[i].mSectionNum = jbuspathSectionArray.length();
                busPathsResult.mBusPaths[i].mTotalLength = Integer.parseInt(jbuspath.getString("driveLength"));
                // Walk lengths are optional; when absent they keep whatever BusPath initializes
                // them to, which later decides whether boarding or alighting markers are drawn.
                if (jbuspath.has("footStartLength")) {
                    busPathsResult.mBusPaths[i].mStartWalkLength = Integer.parseInt(jbuspath.getString("footStartLength"));
                }
                if (jbuspath.has("footEndLength")) {
                    busPathsResult.mBusPaths[i].mEndWalkLength = Integer.parseInt(jbuspath.getString("footEndLength"));
                }
                busPathsResult.mBusPaths[i].mPathSections = new BusPathSection[busPathsResult.mBusPaths[i].mSectionNum];
                for (int j = 0; j < jbuspathSectionArray.length(); j++) {
                    JSONObject jbuspathSection = jbuspathSectionArray.getJSONObject(j);
                    busPathsResult.mBusPaths[i].mPathSections[j] = new BusPathSection();
                    busPathsResult.mBusPaths[i].mPathSections[j].mBusType = JsonHelper.getJsonInt(jbuspathSection, "busType");
                    busPathsResult.mBusPaths[i].mPathSections[j].mSectionName = jbuspathSection.getString("busName");
                    busPathsResult.mBusPaths[i].mPathSections[j].mStartName = jbuspathSection.getString("startName");
                    busPathsResult.mBusPaths[i].mPathSections[j].mEndName = jbuspathSection.getString("endName");
                    busPathsResult.mBusPaths[i].mPathSections[j].mPathLength = Integer.parseInt(jbuspathSection.getString("segDriveLength"));
                    busPathsResult.mBusPaths[i].mPathSections[j].mStationNum = Integer.parseInt(jbuspathSection.getString("passCount"));
                    JSONArray xs = jbuspathSection.getJSONArray("xs");
                    JSONArray ys = jbuspathSection.getJSONArray("ys");
                    // addLineToOverlay reads the first and last element of both coordinate arrays
                    // and indexes mYs with mXs.length, so empty or unequal arrays are rejected
                    // here.
                    if (xs.length() == 0 || xs.length() != ys.length()) {
                        throw new JSONException("Invalid section coordinates");
                    }
                    busPathsResult.mBusPaths[i].mPathSections[j].mXs = new int[xs.length()];
                    busPathsResult.mBusPaths[i].mPathSections[j].mYs = new int[ys.length()];
                    // mPointNum is taken from ys, which equals the xs length after the check
                    // above.
                    busPathsResult.mBusPaths[i].mPathSections[j].mPointNum = busPathsResult.mBusPaths[i].mPathSections[j].mYs.length;
                    for (int k = 0; k < xs.length(); k++) {
                        busPathsResult.mBusPaths[i].mPathSections[j].mXs[k] = xs.getInt(k);
                    }
                    for (int k = 0; k < ys.length(); k++) {
                        busPathsResult.mBusPaths[i].mPathSections[j].mYs[k] = ys.getInt(k);
                    }
                    JSONArray jstationArray = jbuspathSection.getJSONArray("stations");
                    busPathsResult.mBusPaths[i].mPathSections[j].mStations = new Station[jstationArray.length()];
                    for (int k = 0; k < jstationArray.length(); k++) {
                        JSONObject jstation = jstationArray.getJSONObject(k);
                        busPathsResult.mBusPaths[i].mPathSections[j].mStations[k] = new Station();
                        busPathsResult.mBusPaths[i].mPathSections[j].mStations[k].mName = jstation.getString("name");
                        busPathsResult.mBusPaths[i].mPathSections[j].mStations[k].mX = jstation.getInt("x");
                        busPathsResult.mBusPaths[i].mPathSections[j].mStations[k].mY = jstation.getInt("y");
                    }
                }
            }
            // The parsed result goes under the current method_, not a method read from the JSON.
            if (this.bus_paths_result_hash.indexOfKey(this.method_) > -1) {
                this.bus_paths_result_hash.remove(this.method_);
            }
            this.bus_paths_result_hash.put(this.method_, busPathsResult);
        }
    }

    @Override
    public void parseData(byte[] data, int index, int size) {
    }

    @Override
    public void addPoiToOverlay(Context context, POIOverlay poiOverlay) {
    }

    @Override
    public void addLineToOverlay(Context context, POIOverlay poiOverlay, LinerOverlay lineOverlay) {
        poiOverlay.clear();
        lineOverlay.clear();
        BusPaths result = getBusPathsResult();
        BusPath tBusPath = getFocusBusPath();
        if (tBusPath != null && result != null) {
            int lineWidth = ConfigerHelper.BUS_ROUTE_WIDTH;
            // These icon ids match the ones given to the start and end markers added further down.
            this.from_poi.mIconId = 12;
            this.to_poi.mIconId = 13;
            int startX = result.mstartX;
            int startY = result.mstartY;
            int endX = result.mendX;
            int endY = result.mendY;
            // Walking links join the overall start to the first section, each section's first
            // point to the previous section's last point, and the last section's last point to the
            // overall end. With 3 sections: i=0 draws start to s0[0], i=1 draws s0 last to s1[0],
            // i=2 draws s1 last to s2[0] and s2 last to end. A single section draws both end links
            // in one branch, and zero sections draw nothing.
            for (int i = 0; i < tBusPath.mSectionNum; i++) {
                int[] xs = tBusPath.mPathSections[i].mXs;
                int[] ys = tBusPath.mPathSections[i].mYs;
                if (tBusPath.mSectionNum == 1) {
                    addFeetPath(lineOverlay, startX, startY, xs[0], ys[0], lineWidth);
                    addFeetPath(lineOverlay, xs[xs.length - 1], ys[ys.length - 1], endX, endY, lineWidth);
                } else if (i == 0) {
                    addFeetPath(lineOverlay, startX, startY, xs[0], ys[0], lineWidth);
                } else {
                    addFeetPath(lineOverlay, tBusPath.mPathSections[i - 1].mXs[tBusPath.mPathSections[i - 1].mXs.length - 1], tBusPath.mPathSections[i - 1].mYs[tBusPath.mPathSections[i - 1].mYs.length - 1], xs[0], ys[0], lineWidth);
                    if (i == tBusPath.mSectionNum - 1) {
                        addFeetPath(lineOverlay, xs[xs.length - 1], ys[ys.length - 1], endX, endY, lineWidth);
                    }
                }
                // All three branches pass BUS_ROUTE_COLOR, so every section is drawn in the same
                // colour and width.
                switch (i % 3) {
                    case 0:
                        lineOverlay.addLine(xs, ys, lineWidth, ConfigerHelper.BUS_ROUTE_COLOR);
                        break;
                    case 1:
                        lineOverlay.addLine(xs, ys, lineWidth, ConfigerHelper.BUS_ROUTE_COLOR);
                        break;
                    case 2:
                        lineOverlay.addLine(xs, ys, lineWidth, ConfigerHelper.BUS_ROUTE_COLOR);
                        break;
                    default:
                        break;
                }
            }
            // Reset before markers are re-added so repeated calls do not accumulate the count.
            this.stations_count = 0;
            // The label list is consumed in marker order: index 0 for the start, then one label
            // per boarding or alighting marker via j, and the last entry for the end.
            String[] bus_section_text = BusDetailBaseDlg.getBusTxtList(tBusPath, this.from_poi.getmName(), this.to_poi.getmName());
            addStation(poiOverlay, startX, startY, 12, bus_section_text[0], null);
            this.stations_count++;
            // index of the next label in bus_section_text; 0 is the start point
            int j = 1;
            for (int i = 0; i < tBusPath.mSectionNum; i++) {
                BusPathSection aBusPathSection = tBusPath.mPathSections[i];
                // The first section's boarding marker is skipped when the start walk length is 0,
                // and j advances only when a marker is added. For 2 sections with both walk
                // lengths 0: start uses label 0, s0 alighting uses 1, s1 boarding uses 2, and the
                // end uses the last label.
                if (i != 0 || tBusPath.mStartWalkLength != 0) {
                    int x = aBusPathSection.mXs[0];
                    int y = aBusPathSection.mYs[0];
                    addStation(poiOverlay, x, y, 1004, bus_section_text[j], null);
                    this.stations_count++;
                    j++;
                }
                // Likewise the last section's alighting marker is skipped when the end walk length
                // is 0.
                if (i != tBusPath.mSectionNum - 1 || tBusPath.mEndWalkLength != 0) {
                    int x = aBusPathSection.mXs[aBusPathSection.mXs.length - 1];
                    // The y index uses mXs.length, which equals mYs.length because parseData
                    // rejects unequal arrays.
                    int y = aBusPathSection.mYs[aBusPathSection.mXs.length - 1];
                    addStation(poiOverlay, x, y, 1004, bus_section_text[j], null);
                    this.stations_count++;
                    j++;
                }
            }
            addStation(poiOverlay, endX, endY, 13, bus_section_text[bus_section_text.length - 1], null);
            this.stations_count++;
            // -1 leaves the overlay without a focused marker; any other value is handed to the
            // overlay as a marker index.
            if (this.focus_station_index != -1) {
                poiOverlay.setFocusPOI(this.focus_station_index);
            }
        }
    }
}
