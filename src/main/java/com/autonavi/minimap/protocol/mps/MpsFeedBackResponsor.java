/*
 * parseData ignores the bytes it is given, so this reply has no fields or getters of its own.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.MPSResponsor;

/**
 * 意见反馈应答: the reply carries no data; result code 0 means the feedback was taken.
 */
public class MpsFeedBackResponsor extends MPSResponsor {

    private static final long serialVersionUID = 1L;

    @Override
    public void parseData(byte[] data, int index, int size) {
    }
}
