/*
 * Builds the query for a keyword search within a map rectangle. Calling getURL always turns on
 * gzip, so the data provider adds the encoding flag and gunzips the reply. The keyword is
 * URL-encoded when it is set, and the rectangle is copied from an android Rect. The search type
 * adds bus or car filters, and the city code is sent only when city suggestion is off.
 */
package com.autonavi.minimap.protocol.ass;

import android.graphics.Rect;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssPositionSearchRequestor
 * @description 定位结果查询协议
 */
public class AssPositionSearchRequestor extends Requestor {

    private int searchType;
    public static int SEARCH_TYPE_POI = 0;
    public static int SEARCH_TYPE_BUS = 1;
    public static int SEARCH_TYPE_CAR = 2;
    private final String mTag = "t=search";

    private String mCityCode;
    // [IN] 城市编码

    private int mPage = 1; // [IN] 分页码
    /**
     * Sent as page_num, and stays 0 until setSize is called.
     */
    private int mSize = 0;
    // [IN] 每页展示的记录条数
    private String mName = "";
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private boolean citysuggestion = true;
    private boolean isVoiceSearch = false;

    public void setCitySuggestionEnable(boolean enable) {
        citysuggestion = enable;
    }

    public boolean getCitySuggestion() {
        return citysuggestion;
    }

    public void setSearchType(int type) {
        searchType = type;
    }

    public AssPositionSearchRequestor() {

    }

    @Override
    public String getURL() {
        // Must run before the data provider calls getZipFlag; the left-to-right concatenation in
        // getRequestUrl guarantees this.
        setZipEncode();
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        sb.append("&keywords=" + mName);
        sb.append("&page_num=" + mSize);
        if (isVoiceSearch) {
            sb.append("&source=voice");
        }
        sb.append("&page=" + mPage);
        // setGeoobj with left 10, top 20, right 30, bottom 40 gives "&geoobj=10;20;30;40"; without
        // it every value is 0.
        sb.append("&geoobj=" + x1 + ";" + y1 + ";" + x2 + ";" + y2);// [IN]
        // 设置搜索地图范围，划定一个搜索区域。格式：x1;y1;x2;y2
        if (searchType == SEARCH_TYPE_BUS) {
            sb.append("&onlypoi=poi&busorcar=bus");
        } else if (searchType == SEARCH_TYPE_CAR) {
            sb.append("&onlypoi=poi&busorcar=car");
        }

        // With citysuggestion true the city code is never sent, even if one has been set.
        if (!citysuggestion) {
            sb.append("&citycode=" + mCityCode);
        }
        sb.append("&citysuggestion=" + citysuggestion);

        return sb.toString();
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setName(String sName) {
        // Uses the single-argument URLEncoder.encode, which relies on the platform default
        // charset.
        mName = URLEncoder.encode(sName);
    }

    public void setGeoobj(Rect rect) {
        x1 = rect.left;
        y1 = rect.top;
        x2 = rect.right;
        y2 = rect.bottom;
    }

    public int getSize() {
        return mSize;
    }

    public boolean isVoiceSearch() {
        return isVoiceSearch;
    }

    public void setVoiceSearch(boolean isVoiceSearch) {
        this.isVoiceSearch = isVoiceSearch;
    }
}
