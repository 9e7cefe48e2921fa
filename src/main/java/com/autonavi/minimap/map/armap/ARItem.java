/*
 * Holds one POI for the augmented-reality layer: its map point, a 3D position, a bitmap, a scale
 * and a touch rectangle. setPoiItem must run before getName, which reads the stored POI.
 */
package com.autonavi.minimap.map.armap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;

/**
 * Essay:增强现实图层管理item 
 */
class ARItem {
    GeoPoint mPoint; 
    Point3D mpoint3d = new Point3D();
    Bitmap mBitmap;
    float scale;
    Rect mTouchRect = new Rect();
    
    POI mPOI;
    public void setPoiItem(final POI poi) {
        this.mPOI = poi;
        mPoint = poi.mPoint;
    }
    
    public String getName() {
        return mPOI.getmName();
    }
}
