/*
 * Position search reply: it holds shared constants for search, query and location types, and
 * passes its JSON payload to a NetResultParse set beforehand.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.amap.mapdata.NetResultParse;
import com.autonavi.minimap.protocol.ASSResponsor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位结果查询
 * 
 */
public class AssPositionSearchResponsor extends ASSResponsor implements
        Serializable {
    public static final int SEARCHTYPE_STATION = 1;
    public static final int SEARCHTYPE_BUS = 2;
    public static final int QUERYTYPE_LOCATE = 1;
    public static final int QUERYTYPE_AROUND_SEARCH = 2;
    public static final int QUERYTYPE_BUS_SEARCH = 3;
    public static final int QUERYTYPE_ROUTE = 4;
    public static final int QUERYTYPE_POI_SEARCH = 5;
    public static final int LOCTYPE_CITYS = 0;
    public static final int LOCTYPE_SELF = 1;
    public static final int ROUTE_POS_POI = 0;
    public static final int ROUTE_POS_SELF = 1;
    public static final int SHOW_NUM_ONCE = 10;// 每次展示的数量
    private static final long serialVersionUID = 3626127409933761931L;
    private NetResultParse net_parse;

    public void setNetResultParse(NetResultParse netParse) {
        this.net_parse = netParse;
    }

    /**
     * When no NetResultParse has been set the JSON is ignored, and a JSONException is only
     * printed; resultCode and resultDesc are left as they are.
     */
    @Override
    public void parseData(JSONObject jsonObject) {
        if (net_parse != null)
            try {
                net_parse.parseData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

}
