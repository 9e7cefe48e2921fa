/*
 * Bus route reply that passes its JSON payload to a NetResultParse set beforehand, and maps result
 * codes to fixed bus route error text.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.amap.mapdata.NetResultParse;
import com.autonavi.minimap.protocol.ASSResponsor;
import com.autonavi.minimap.protocol.Responsor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AssBusRouteResponsor extends ASSResponsor implements Serializable {

    private static final long serialVersionUID = -1198594213469758238L;
    private NetResultParse net_parse;

    public void setNetResultParse(NetResultParse netParse) {
        net_parse = netParse;
    }

    /**
     * The desc argument is ignored, so the description always comes from getErrorDesc for the new
     * code.
     */
    @Override
    public void setError(int code, String desc) {
        resultCode = code;
        resultDesc = getErrorDesc();
    }

    @Override
    public String getErrorDesc() {
        switch (resultCode) {
        case 1:
        case 3:
        case 4:
        case 5:
            resultDesc = "未找到换乘结果";
            break;
        case 2:
            resultDesc = "起终点距离不足1公里,建议步行前往";
            break;
        case 6:
            resultDesc = "查询失败,请稍后再试...";
            break;
        case Responsor.ERROR_INVALIDFLAG:
            resultDesc = "网络数据错误";
            break;
        default:
        }
        return resultDesc;
    }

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
