/*
 * Pairs a resource number with an id set at creation from the current millisecond time, cut to an
 * int.
 */
package com.autonavi.minimap.base;

import java.util.Date;

public class LayoutItem {
    public int res = 0;
    public int id = getTimeStamp();

    private int getTimeStamp() {
        Date dt = new Date();
        long time = dt.getTime();
        return (int) time;
    }
}
