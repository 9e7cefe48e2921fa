/*
 * Pairs a layer id string with a list of tile-id lists; the constructor stores both references as
 * given.
 */
package com.autonavi.minimap.layer.net;

import java.util.ArrayList;
import java.util.List;

public class RequestBody {
    public List<ArrayList<String>> mTileIdsQueried = null;
    public String mLayerId;

    public RequestBody(List<ArrayList<String>> tileIds, String layerId) {
        super();
        this.mTileIdsQueried = tileIds;
        this.mLayerId = layerId;
    }
}
