/*
 * Builds the relative request strings for the map service. Each endpoint path is a Base64 constant
 * decoded at call time, followed by query parameters appended in a fixed order, with city added
 * only when a code is given. Methods that need a key return null when it is missing, and token
 * handling goes through the shared AccessTokenFetcher.
 */
package com.melridex.mbsmap;

/**
 * 封装了与服务器交互的URL地址
 */
public class MBSNetDataDownload {
    
    /**
     * 如果access_token未过期（留480秒余量）则返回已有的值，否则调用getAccessToken()
     */
    public static String getServerUrl() {
        String ans;
        AccessTokenFetcher the = AccessTokenHolder.accessTokenFetcher;
        // -1 in either field means no token has been fetched yet. Otherwise a new token is
        // requested once fewer than 480 s of its lifetime remain: fetched at 1000 s with a 3600 s
        // lifetime, at 4200 s the span gives 3200 + 480 = 3680, which exceeds 3600, so
        // getAccessToken is called.
        if (the.expiredSeconds == -1 || the.fetchTime == -1)
        	ans = the.getAccessToken();
        else {
        	int curTimeSec = (int)(System.currentTimeMillis() / 1000L);
        	int spanTimeSec = curTimeSec - the.fetchTime;
        	if (spanTimeSec + 480 > the.expiredSeconds)
        		ans = the.getAccessToken();
        	else ans = the.accessToken;
        } return ans;
    }
    
    public static String getAccessTokenUrl(String token) {
        return Base64Codec.decode("YWNjZXNzX3Rva2VuP2NsaWVudF9pZD0") + token;
    }

    public static String getFloorMapUrl(String cityCode, String spid,
            String frno) {
        if (spid == null || frno == null)
            return null;

        // With spid S1, frno 2 and city 021, the result is the decoded path followed by
        // ?spid=S1&frno=2&city=021.
        StringBuilder buf = new StringBuilder(Base64Codec.decode("ZnJtYXA"));

        buf.append("?spid=");
        buf.append(spid);
        buf.append("&frno=");
        buf.append(frno);
        
        if (cityCode != null) {
            buf.append("&city=");
            buf.append(cityCode);
        }

        return buf.toString();
    }

    public static String getSpFloorUrl(String cityCode, String spid, boolean override) {
        //spid是必需的
        if (spid == null)
            return null;

        StringBuilder buf = new StringBuilder();
        
        // override selects a different decoded path; the query part is the same.
        buf.append(override ? Base64Codec.decode("c3BmbG9vcjI") : Base64Codec.decode("c3BmbG9vcg"));
        buf.append("?spid=");
        buf.append(spid);

        if (cityCode != null) {
            buf.append("&city=");
            buf.append(cityCode);
        }

        return buf.toString();
    }

    public static String getDefaultUrl() {
        // Calls getAccessToken directly, without the cache check that getServerUrl applies.
        return AccessTokenHolder.accessTokenFetcher.getAccessToken();
    }

    public static String getAllIconUrl() {
        return Base64Codec.decode("YWxsaWNvbg") + "?t=" + 11;
    }

    public static String getGroupedStoreListUrl(String cityCode, String spid) {
        // spid is appended straight after the decoded prefix, with no separator added here.
        StringBuilder buf = new StringBuilder(Base64Codec.decode("c3BzdG9yZT9zcGlkPQ"));
        buf.append(spid);
        if (cityCode != null) {
            buf.append("&city=");
            buf.append(cityCode);
        }

        return buf.toString();
    }

    public static String getStoreDetailUrl(String cityCode, String ntid) {
        if (ntid == null)
            return null;

        StringBuilder buf = new StringBuilder(Base64Codec.decode("c3RvcmVkZXRhaWw"));

        buf.append("?ntid=");
        buf.append(ntid);
        if (cityCode != null) {
            buf.append("&city=");
            buf.append(cityCode);
        }
        return buf.toString();
    }
}
