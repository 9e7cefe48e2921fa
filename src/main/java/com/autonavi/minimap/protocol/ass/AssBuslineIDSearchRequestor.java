/*
 * Builds the query that asks for one bus line by its id: the tag, then the id as URL-encoded by
 * setId.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssBuslineIDSearchRequestor
 * @description 按编号查询一条公交线路
 */
public class AssBuslineIDSearchRequestor extends Requestor {
    private final String mTag = "t=buslineid";

    private String mId = "";

    @Override
    public String getURL() {
        return mTag + "&id=" + mId;
    }

    public void setId(String id) {
        // The one-argument URLEncoder.encode encodes with the platform's default charset.
        mId = URLEncoder.encode(id);
    }
}
