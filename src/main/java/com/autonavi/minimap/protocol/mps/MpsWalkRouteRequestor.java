/*
 * Builds the query string for a walking-route request. It holds the start and end points, the
 * method and an optional offset, then adds the protocol version. Both points must be set before
 * getURL is called, because getURL reads their coordinates directly.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.Requestor;

public class MpsWalkRouteRequestor extends Requestor {

    private GeoPoint mStartPt;
    private GeoPoint mEndPt;
    private int mMethod;
    private int mOff;

    private final String mTag = "t=walkroute";
    
    public MpsWalkRouteRequestor()
    {
        this.mMethod = 0;
        this.mOff = 0;
    }

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        sb.append("&sx="+mStartPt.x);
        sb.append("&sy="+mStartPt.y);
        sb.append("&ex="+mEndPt.x);
        sb.append("&ey="+mEndPt.y);
        sb.append("&method="+mMethod);
        // The offset is added only when nonzero, so with the constructor's default of 0 the
        // "&off=" parameter is left out.
        if( mOff != 0 )
        sb.append("&off="+mOff);
        // The same version value decides how the response parser reads the header.
        sb.append("&v="+this.getProtocolVersion());
        return sb.toString();
    }

    public void setStartPt(GeoPoint startPt)
    {
    	mStartPt = startPt;
    }
    
    public void setEndPt(GeoPoint endPt)
    {
    	mEndPt = endPt;
    }
    
    public void setMethod(int nMethod)
    {
    	mMethod = nMethod;
    }

    public void setOff(int off)
    {
        mOff = off;
    }
}
