/*
 * Hands the slice of the binary payload that the data provider passes in to a NetResultParse set
 * beforehand, and does nothing if none has been set.
 */
package com.autonavi.minimap.protocol.ass;

import com.autonavi.amap.mapdata.NetResultParse;
import com.autonavi.minimap.protocol.ASSResponsor;

import java.io.Serializable;

public class AssCarRouteResponsor extends ASSResponsor implements Serializable {

    private static final long serialVersionUID = 3801032028031263128L;
    private NetResultParse net_parse;

    public void setNetResultParse(NetResultParse netParse) {
        this.net_parse = netParse;
    }

    @Override
    public void parseData(byte[] data, int startIndex, int size) {
        if (net_parse != null)
            net_parse.parseData(data, startIndex, size);

    }
}
