/*
 * Builds the car route query. Start and end points must be set before getURL, because their
 * coordinates are read without a null check. A via point is added only when it is set and both of
 * its coordinates are positive, and "off" only when it is nonzero. Calling getURL also switches
 * the encode method to binary.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.Requestor;

public class AssCarRouteRequestor extends Requestor {
    // [IN] 起点经纬度
    private GeoPoint mStartPt;
    // [IN] 终点经纬度
    private GeoPoint mEndPt;
    // [IN] 途经点经纬度
    private GeoPoint mid_point;

    private final String mTag = "t=carroute&action=route&source=yes";

    // [IN] 算路方式
    private int mMethod = 0;

    private int mOff = 0;

    public void setStartPt(GeoPoint pt) {
        this.mStartPt = pt;

    }

    public void setEndPt(GeoPoint pt) {
        this.mEndPt = pt;
    }

    public void setMidPoint(GeoPoint mid_point){
    	this.mid_point = mid_point;
    }
    
    public void setMethod(int method) {
        this.mMethod = method;
    }

    public void setOff(int off) {
        this.mOff = off;
    }

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        sb.append("&X1=" + mStartPt.x);
        sb.append("&Y1=" + mStartPt.y);
        // A via point at (0, 50) is left out, while one at (10, 50) adds "&Tx=10&Ty=50" between
        // the start and end coordinates.
        if(null !=mid_point && 0 < mid_point.x && 0 < mid_point.y){
        	sb.append("&Tx=" + mid_point.x);
        	sb.append("&Ty=" + mid_point.y);
        }
        sb.append("&X2=" + mEndPt.x);
        sb.append("&Y2=" + mEndPt.y);
        sb.append("&Type=" + mMethod);
        if (mOff != 0) {
            sb.append("&off=" + mOff);
        }
        
        sb.append("&Vers=" + getProtocolVersion());
        // Set as a side effect on every call, so the encode method reads binary only after getURL
        // has run.
        setEncodeMethod(Requestor.ENCODE_METHOD_BINARY);
        return sb.toString();
    }

}
