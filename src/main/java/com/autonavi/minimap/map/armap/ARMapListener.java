package com.autonavi.minimap.map.armap;

/**
 * Essay:armapview增强现实的一个监听器
 */
public interface ARMapListener {
    /**
     * Declares the one callback, onMapSizeChange, that implementers receive.
     */
    public void onMapSizeChange();
}
