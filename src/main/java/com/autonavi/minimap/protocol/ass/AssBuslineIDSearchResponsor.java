/*
 * Reads the reply to a bus-line-by-id lookup. parseData takes the "busline" object, rebuilds it as
 * a saved route item through RouteItemJsonUtils, and keeps that item's route data as a Bus.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.protocol.ASSResponsor;
import com.autonavi.minimap.save.helper.RouteItemJsonUtils;

import org.json.JSONObject;

/**
 * 按编号查询公交线路的应答: {"busline": bus line in the form of a saved one (RouteItemJsonUtils)}.
 */
public class AssBuslineIDSearchResponsor extends ASSResponsor {

    private static final long serialVersionUID = 1L;
    private Bus mBus = null;

    /**
     * Null when the reply holds no bus line.
     */
    public Bus getResults() {
        return mBus;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        JSONObject busline = jsonObject.optJSONObject("busline");
        if (busline != null) {
            // The cast requires that the rebuilt item's route_data is a Bus; anything else throws
            // ClassCastException.
            mBus = (Bus) RouteItemJsonUtils.getRouteItemFromJson(busline).route_data;
        }
    }
}
