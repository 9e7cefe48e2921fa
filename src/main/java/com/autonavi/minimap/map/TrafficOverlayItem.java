/*
 * An overlay item for one traffic topic that stores the topic and its tile id. The constructor
 * picks the marker from the topic's layer id: three layer ids get a single stock icon each. Layer
 * 1040 gets a stacked LayerDrawable, and the icon on top of the stack depends on the topic's poly
 * count.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.TrafficTopic;

public class TrafficOverlayItem extends TipItemizedOverlayItem {

    public String mTileId;

    public TrafficTopic mTopic;

    /**
     * Create an item by specified coordinate and id.
     */
    public TrafficOverlayItem(final Context context, final TrafficTopic topic, final GeoPoint geoPoint,
            final String sTileId){
        super(geoPoint);
        mTileId = "";
        mTopic = topic;
        mTileId = sTileId;
        // Any layer id not listed in the switch leaves the marker unset.
        final int layerId = topic.getLayerId();
        int marker;
        switch (layerId) {
        case 1050: // 实时照片
            marker = 300;
            setMarker(OverlayMarker.getIconDrawable(context, marker), marker);
            break;
        case 1060:// 实时交通新闻
            marker = 301;
            setMarker(OverlayMarker.getIconDrawable(context, marker), marker);
            break;
        case 1055:// 实时公告
            marker = 302;
            setMarker(OverlayMarker.getIconDrawable(context, marker), marker);
            break;
        case 1040://路况
            setAnchor(6);
            marker = 400;
            Drawable[] layers;
            // Traced: a count of 1 gives marker 401 and only the base layer; 5 gives 405 with icon
            // 405 on top; 0 or 10 and up keep 400 with icon 400 on top.
            if (mTopic.getPolyCount() == 1) {
                layers = new Drawable[1];
                marker += mTopic.getPolyCount();
            } else {
                layers = new Drawable[2];
                if (mTopic.getPolyCount() < 10) {
                    marker += mTopic.getPolyCount();
                }
                layers[1] = OverlayMarker.getIconDrawable(context, marker); //数组的第一元素绘制在最底层
            }

            if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
                // layers[0] is the bottom layer and is always filled, which completes the
                // one-element array of the single-poly case.
                layers[0] = context.getResources().getDrawable(R.drawable.marker_mood);
            } else {
                layers[0] = OverlayMarker.getIconDrawable(context, 310);
            }
            final LayerDrawable layerDrawable = new LayerDrawable(layers);

            // Moves the id from the 400 range to the 310 range, e.g. 405 becomes 315 and 401
            // becomes 311.
            marker = 310 + marker - 400;
            // The built drawable is stored under that computed id before being set as this item's
            // marker.
            OverlayMarker.putIconDrawable(context, layerDrawable, marker);
            setMarker(layerDrawable, marker);
            break;
        default:
            break;
        }
    }
}
