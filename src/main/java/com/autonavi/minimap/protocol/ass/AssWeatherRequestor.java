/*
 * Builds the weather query from a city code and a day count, both passed through without encoding.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.Requestor;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssWeatherRequestor
 * @description 天气预报查询: the forecast of one city, at most maxcount days from today
 */
public class AssWeatherRequestor extends Requestor {
    private final String mTag = "t=weather";

    private String mCityCode = "";
    private String mMaxcount = "";

    @Override
    public String getURL() {
        // Unset values leave empty parameters, as in t=weather&citycode=&maxcount= for a fresh
        // object.
        return mTag + "&citycode=" + mCityCode + "&maxcount=" + mMaxcount;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public void setMaxcount(String maxcount) {
        mMaxcount = maxcount;
    }
}
