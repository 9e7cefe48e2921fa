/*
 * Builds the login query: the "t=login" tag, an optional type, then the protocol version. For
 * example, with no type and version 1 it yields "t=login&v=1".
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.protocol.Requestor;

/**
 * @namespace com.autonavi.minimap.protocol.ass
 * @name AssLoginRequestor
 * @description 用户登录请求协议数据
 */
public class AssLoginRequestor extends Requestor {
    private final String mTag = "t=login";

    private String mType = null;

    public AssLoginRequestor() {

    }

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        if (mType != null) {
            sb.append("&type=" + mType);
        }
        sb.append("&v=" + getProtocolVersion());
        return sb.toString();
    }

    public void setType(String type) {
        mType = type;
    }
}
