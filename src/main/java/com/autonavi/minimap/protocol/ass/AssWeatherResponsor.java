/*
 * Parses the weather reply into one WeatherInfo per day. For a reply that did not come from the
 * cache, it also writes the raw JSON to a file named by the city code. For that write to happen,
 * callers must set mCityCode and the directory before parseData. They must set isLocalData when
 * parsing cached text, so that the text is not written back.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.ASSResponsor;
import com.autonavi.minimap.weather.WeatherInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssWeatherResponsor
 * @description 天气预报应答: "list" holds one object per day, today first, whose keys are the
 *              WeatherInfo field names (a missing key leaves the field null). A reply from the
 *              network is also kept as the city's cache file in the local data directory.
 */
public class AssWeatherResponsor extends ASSResponsor {
    private static final long serialVersionUID = 1L;

    public ArrayList<WeatherInfo> list;
    public String mCityCode;
    public boolean isLocalData = false;
    private String mLocalDataDir;

    public void setLocalDataDir(String dir) {
        mLocalDataDir = dir;
    }

    @Override
    public void parseData(JSONObject root) {
        list = new ArrayList<WeatherInfo>();
        JSONArray days = root.optJSONArray("list");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            WeatherInfo wi = new WeatherInfo();
            // Only public fields are matched, by exact name, and each is set from the value as a
            // string. On a field that is not a String this fails, and the failure is only printed.
            for (Field f : WeatherInfo.class.getFields()) {
                if (day.has(f.getName())) {
                    try {
                        f.set(wi, day.getString(f.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            list.add(wi);
        }
        // For example, city code c with directory D gives the file D/c, which each network reply
        // overwrites. A failed write only prints a trace and keeps the parsed list.
        if (!isLocalData && mLocalDataDir != null && mCityCode != null) {
            try {
                File dir = new File(mLocalDataDir);
                dir.mkdirs();
                FileOutputStream out = new FileOutputStream(new File(dir, mCityCode));
                out.write(root.toString().getBytes("UTF-8"));
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
