/*
 * Builds the query for a bus transfer route between two points. getURL writes both points' x and
 * y, the transfer method and the protocol version after the tag. Both points must be set first,
 * because a null point makes getURL throw.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.Requestor;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssBusRouteRequestor
 * @description 公交换乘查询协议
 */
public class AssBusRouteRequestor extends Requestor {
    // [IN] 起点
    private GeoPoint mStartPt;
    // [IN] 终点
    private GeoPoint mEndPt;

    private final String mTag = "t=busroute";

    // [IN] 换乘方式: 0 最快捷 ... 4 最舒适
    private int mMethod = 0;

    public void setStartPt(GeoPoint pt) {
        this.mStartPt = pt;
    }

    public void setEndPt(GeoPoint pt) {
        this.mEndPt = pt;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        sb.append("&x1=" + mStartPt.x);
        sb.append("&y1=" + mStartPt.y);
        sb.append("&x2=" + mEndPt.x);
        sb.append("&y2=" + mEndPt.y);
        // Sent as type; it is 0 unless setMethod changes it.
        sb.append("&type=" + mMethod);
        sb.append("&v=" + getProtocolVersion());
        return sb.toString();
    }
}
