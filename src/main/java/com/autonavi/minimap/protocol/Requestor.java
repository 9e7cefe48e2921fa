/*
 * Base class for request protocols. It holds device and client values, which the data provider
 * fills in through the setters, and builds shared query fragments from them, while each subclass
 * supplies its own query through getURL. It also carries two pieces of mutable state, the gzip
 * flag and the encode method, that a getURL implementation may switch as a side effect. Because of
 * this, the data provider reads the zip flag only after calling getURL.
 */
package com.autonavi.minimap.protocol;

import java.io.Serializable;

/**
 * <p>
 * Title: <code>Requestor</code>
 * </p>
 * <p>
 * Description: 所有请求协议的抽象类,规定所有协议的基本数据类型.
 * </p>
 */
public abstract class Requestor implements Serializable {
    /**
     * 服务地址
     */
    private String ServiceURL;

    private String dic;
    /**
     * 唯一标识码
     */
    private String diu;

    private String dip;
    /**
     * 版本号
     */
    private String div;

    private String ci;

    private String sa;

    /**
     * Starts at 1. getCommParam sends it as "&v=", and subclasses send it from their own getURL,
     * for example as "&Vers=" for car routes.
     */
    private int protocolVersion = 1;
    private static final long serialVersionUID = -1046966732876958348L;

    /**
     * Appended by the data provider directly after the getURL query whenever isZIPData is true.
     */
    private static final String ZIP_FLAG = "&encoding=gzip";

    /**
     * Only setZipEncode changes this flag here, and it only sets it to true. The same flag also
     * tells the data provider to gunzip the reply payload.
     */
    protected boolean isZIPData = false;

    public void setServiceURL(String url) {
        ServiceURL = url;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getDiu() {
        return diu;
    }

    public void setDiu(String diu) {
        this.diu = diu;
    }

    public String getDip() {
        return dip;
    }

    public void setDip(String dip) {
        this.dip = dip;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getSa() {
        return sa;
    }

    public void setSa(String sa) {
        this.sa = sa;
    }

    /**
     * Values are appended without URL encoding, and a null field is written as the text "null".
     * For example, with only diu set to "A" and version 1, the result is
     * "&diu=A&dic=null&dip=null&div=null&ci=null&v=1"; sa is left out when it is null.
     */
    public String getCommParam() {
        StringBuffer sb = new StringBuffer();
        sb.append("&diu=" + diu);
        sb.append("&dic=" + dic);
        sb.append("&dip=" + dip);
        sb.append("&div=" + div);
        sb.append("&ci=" + ci);
        sb.append("&v=" + protocolVersion);
        if (sa != null) {
            sb.append("&sa=" + sa);
        }
        return sb.toString();
    }

    /**
     * Returns the query part without a leading '?', because the data provider inserts the '?'
     * after baseURL.
     */
    abstract public String getURL();

    public String getServiceURL() {
        return ServiceURL;
    }

    public boolean isZipData() {
        return this.isZIPData;
    }

    public void setZipEncode() {
        this.isZIPData = true;
    }

    public String getZipFlag() {
        return this.isZIPData ? ZIP_FLAG : "";
    }

    public static final int ENCODE_METHOD_JSON = 0;
    public static final int ENCODE_METHOD_XML = 1;
    public static final int ENCODE_METHOD_BINARY = 3;

    /**
     * JSON is the default until a subclass calls setEncodeMethod; the car route requestor switches
     * to binary inside its getURL.
     */
    private int mEncodeMethod = ENCODE_METHOD_JSON;

    public int getEncodeMethod() {
        return mEncodeMethod;
    }

    public void setEncodeMethod(int mEncodeMethod) {
        this.mEncodeMethod = mEncodeMethod;
    }

}
