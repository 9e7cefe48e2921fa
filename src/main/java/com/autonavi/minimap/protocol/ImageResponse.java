/*
 * Keeps the received array itself as imageData, without using offset or dataLen.
 */
package com.autonavi.minimap.protocol;

public class ImageResponse extends MPSResponsor {
    public byte[] imageData;

    @Override
    public void parseData(byte[] data, int offset, int dataLen) {
        imageData = data;
    }
}
