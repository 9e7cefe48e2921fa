/*
 * Builds the error-report query from a type and six text fields. Each setter encodes its value
 * once, and getURL joins the values in a fixed order.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * 纠错上报协议: type 0 is a POI, 2 a bus line. Text fields are sent URL-encoded, empty when not
 * set.
 */
public class MpsErrorReportRequestor extends Requestor {
    private final String mTag = "t=errorreport";

    private int mType = 0;
    private String mName = "";
    private String mID = "";
    private String mCityCode = "";
    private String mAddr = "";
    private String mTel = "";
    private String mDesc = "";

    @Override
    public String getURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(mTag);
        // Every parameter is always sent, even when empty: a fresh object gives
        // t=errorreport&type=0&name=&id=&citycode=&addr=&tel=&desc=.
        sb.append("&type=" + mType);
        sb.append("&name=" + mName);
        sb.append("&id=" + mID);
        sb.append("&citycode=" + mCityCode);
        sb.append("&addr=" + mAddr);
        sb.append("&tel=" + mTel);
        sb.append("&desc=" + mDesc);
        return sb.toString();
    }

    private static String encode(String s) {
        // null becomes an empty parameter rather than an error. The one-argument URLEncoder.encode
        // uses the platform default charset.
        return s == null ? "" : URLEncoder.encode(s);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setName(String name) {
        mName = encode(name);
    }

    public void setID(String id) {
        mID = encode(id);
    }

    public void setCityCode(String cityCode) {
        mCityCode = encode(cityCode);
    }

    public void setAddr(String addr) {
        mAddr = encode(addr);
    }

    public void setTel(String tel) {
        mTel = encode(tel);
    }

    public void setDesc(String desc) {
        mDesc = encode(desc);
    }
}
