/*
 * Bus line search reply that passes its JSON payload to a NetResultParse set beforehand, and maps
 * result codes to its own error text.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.amap.mapdata.NetResultParse;
import com.autonavi.minimap.protocol.ASSResponsor;
import com.autonavi.minimap.protocol.Responsor;

import org.json.JSONException;
import org.json.JSONObject;

public class AssBuslineSearchResponsor extends ASSResponsor {

    private static final long serialVersionUID = 1L;
    private NetResultParse net_parse;

    public void setNetResultParse(NetResultParse netParse) {
        net_parse = netParse;
    }

    @Override
    public void setError(int code, String desc) {
        resultCode = code;
        resultDesc = getErrorDesc();
    }

    @Override
    public String getErrorDesc() {
        switch (resultCode) {
        case 1:
        case Responsor.ERROR_INVALIDFLAG:
            resultDesc = "数据加载失败，请检查网络设置";
            break;
        case 2:
            resultDesc = "该线路不存在";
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
