/*
 * Keeps traffic-topic markers on the map, each tagged with a tile id that is also recorded in
 * mTrafficSet so contains() can answer without scanning the list. In GL mode the constructor
 * registers a layer with the map view, and addItem then pushes each item to that layer through the
 * handle inst as well as to the inherited mOverlays list. Tapping an item shows the inherited tip
 * when its topic has several polys, and otherwise shows a reused ItemDialog. The removal methods
 * take matching items out of the list, the tile-id set, the map layer and the tip, then call
 * populate once if anything was removed.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.traffic.dialog.ItemDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 实时路况蚊须叠加层
 */
public class TrafficOverlay extends TipItemizedOverlay {

    /**
     * Created on the first tap of a single-poly item and then reused, with setData swapping in the
     * newly tapped item.
     */
    private ItemDialog mItemDialog;
    //标识图层上的TrafficOverlayItem数据对应着哪些tileId
    private Set<String> mTrafficSet;

    public TrafficOverlay(final Context context, final MapView mapView, final Drawable defaultMarker) {
        super(context, mapView, defaultMarker, -1);
        mTrafficSet = new HashSet<String>();
        // Only GL mode registers the layer here, and inst is set only by add2Native.
        if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
            add2Native(mapView);
        }

        mLayoutID = R.layout.overlay_poly_tip;
    }

    public void add2Native(final MapView mapView) {
        final int code = hashCode();
        setCode(code);
        // The object's hashCode is kept through setCode as this layer's code, and the handle
        // returned by AddOverlay is what every later AddPointOverlayItem and removeOverlayItem
        // call is given.
        inst = mapView.AddOverlay(2, 0, code);
    }

    public void addItem(final OverlayItem item) {
        mOverlays.add(item);
        //标志该图层上的TrafficOverlayItem对应的TileId
        final TrafficOverlayItem overlayItem = (TrafficOverlayItem) item;
        mTrafficSet.add(overlayItem.mTileId);
        populate();
        int marker = item.markerID;
        // A markerID of -1 means the item set no marker of its own, so the overlay's
        // defaultMarkerID is sent instead.
        if(marker == -1){//未指定Marker时使用默认Marker
            marker = defaultMarkerID;
        }
        // The item's hashCode is its id on the map layer, and the removal methods pass the same
        // value to removeOverlayItem and hideTip.
        mMapView.AddPointOverlayItem(inst, item.hashCode(), item.mPoint.x, item
                .mPoint.y, marker, true);
    }

    @Override
    public boolean onTap(final int i) {
        // An index outside the list does nothing, but the method still returns true, so the tap
        // counts as handled.
        if (i >= 0 && i <= mOverlays.size() - 1) {
            final TrafficOverlayItem item = (TrafficOverlayItem) mOverlays.get(i);
            // With more than one poly, drawTip is set before super.onTap so the inherited tip is
            // drawn; a single poly opens the dialog instead.
            if (item.mTopic.getPolyCount() > 1) {
                drawTip = true;
                super.onTap(i);
            } else {
                // Any open tip is hidden first, so the tip and the dialog are not shown together.
                if (mTipOverlayView != null) {
                    mTipOverlayView.setVisibility(View.GONE);
                }

                if (mItemDialog == null) {
                    mItemDialog = new ItemDialog(mContext, item);
                } else {
                    mItemDialog.setData(item);
                }
                mItemDialog.show();
            }
        }
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        // Also empties the tile-id set, so contains() agrees with the now empty list.
        mTrafficSet.clear();
    }

    /**
     * 根据tileId长度去除Item：tileId长度大于length+1的Item被删除
     */
    public void removeSpecificItems(final int length) {
        boolean bRemoved = false;
        final Iterator<OverlayItem> it = mOverlays.iterator();
        while (it.hasNext()) {
            final TrafficOverlayItem trafficOverlayItem = (TrafficOverlayItem) it.next();
            // For example, with length 3, an item with tile id "12345" (5 chars) is removed and
            // one with "1234" (4 chars) stays.
            if (trafficOverlayItem.mTileId.length() > length + 1) {
                mTrafficSet.remove(trafficOverlayItem.mTileId);
                mMapView.removeOverlayItem(inst, trafficOverlayItem.hashCode());
                hideTip(trafficOverlayItem.hashCode());
                // Removing through the iterator keeps the loop going; removing from mOverlays
                // directly inside it would fail.
                it.remove();
                bRemoved = true;
            }
        }
        if (bRemoved) {
            populate();
        }
    }

    /**
     * 根据sTileId去除Item：
     * 当缓存的item的tileId包含目标tileId，或目标tileId包含缓存的item的tileId时删除。
     */
    public void removeSpecificItems(final ArrayList<String> sTileId) {
        boolean bRemoved = false;
        for (String tileId : sTileId) {
            final Iterator<OverlayItem> it = mOverlays.iterator();
            while (it.hasNext()) {
                final TrafficOverlayItem trafficOverlayItem = (TrafficOverlayItem) it.next();
                // Matches by substring in either direction: for target "123", items with tile ids
                // "1234" and "12" are both removed, and "124" stays.
                if (trafficOverlayItem.mTileId.contains(tileId) || tileId.contains(trafficOverlayItem.mTileId)) {
                    mTrafficSet.remove(trafficOverlayItem.mTileId);
                    mMapView.removeOverlayItem(inst, trafficOverlayItem.hashCode());
                    hideTip(trafficOverlayItem.hashCode());
                    it.remove();
                    bRemoved = true;
                }
            }
        }
        if (bRemoved) {
            populate();
        }
    }

    /**
     * 类似removeSpecificItems(ArrayList<String> sTileId)
     */
    public void removeSpecificItem(final String sTileId) {
        boolean bRemoved = false;
        final Iterator<OverlayItem> it = mOverlays.iterator();
        while (it.hasNext()) {
            final TrafficOverlayItem trafficOverlayItem = (TrafficOverlayItem) it.next();
            if (trafficOverlayItem.mTileId.contains(sTileId) || sTileId.contains(trafficOverlayItem.mTileId)) {
                mTrafficSet.remove(trafficOverlayItem.mTileId);
                mMapView.removeOverlayItem(inst, trafficOverlayItem.hashCode());
                hideTip(trafficOverlayItem.hashCode());
                it.remove();
                bRemoved = true;
            }
        }
        if (bRemoved) {
            populate();
        }
    }

    /**
     * 该实时路况蚊须叠加层是否包含此tileId对应的TrafficOverlayItem
     */
    public boolean contains(final String sTileId) {
        // An exact match against the recorded ids, unlike the substring matching used by the
        // removal methods.
        return mTrafficSet.contains(sTileId);
    }

}
