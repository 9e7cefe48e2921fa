/*
 * Builds the search query for bus lines or stops in a city. The setters store each value, and only
 * the keyword is URL-encoded. getURL writes the values after the tag in a fixed order. The
 * defaults ask for the first page of 10 results of type 0.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssBuslineSearchRequestor
 * @description 公交线路、站点查询协议
 */
public class AssBuslineSearchRequestor extends Requestor {
    private final String mTag = "t=busline";

    // [IN] 城市编码
    private String mCityCode;
    // [IN] 关键字
    private String mName = "";
    // [IN] 每页条数
    private int mSize = 10;
    // [IN] 分页码
    private int mPage = 1;
    // [IN] 0 线路, 1 站点, 2 线路和站点
    private int mType = 0;

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        sb.append("&citycode=" + mCityCode);
        sb.append("&keywords=" + mName);
        // mSize goes out as page_num and mPage as page.
        sb.append("&page_num=" + mSize);
        sb.append("&page=" + mPage);
        sb.append("&type=" + mType);
        return sb.toString();
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    /**
     * Encoded here, so getURL appends it verbatim.
     */
    public void setName(String sName) {
        mName = URLEncoder.encode(sName);
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setType(int type) {
        mType = type;
    }
}
