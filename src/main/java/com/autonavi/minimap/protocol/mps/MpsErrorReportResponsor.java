/*
 * parseData reads nothing from the bytes, so this reply carries no data beyond its base class.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.MPSResponsor;

/**
 * 纠错上报应答: the reply carries no data; result code 0 means the report was taken.
 */
public class MpsErrorReportResponsor extends MPSResponsor {

    private static final long serialVersionUID = 1L;

    @Override
    public void parseData(byte[] data, int index, int size) {
    }
}
