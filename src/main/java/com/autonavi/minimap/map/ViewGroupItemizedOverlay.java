/*
 * A tip overlay of topic items, each carrying a tile id that is also kept in tileIdSet for fast
 * contains() checks. Tapping a new item shows its tip, and tapping the same item again toggles the
 * tip. The shadow pass of drawing is skipped. getBound reports the box around all item points, and
 * removeSpecificItems drops items whose tile id exactly equals a given id.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 扩展ViewGroup显示图层，为sns模块定制
 *
 */
public class ViewGroupItemizedOverlay extends TipItemizedOverlay {

    /**
     * The index of the last tapped item, used to tell a repeat tap from a new one; -1 means no tap
     * yet.
     */
    protected int mLastFocusIndex = -1;

    private Set<String> tileIdSet = new HashSet<String>();

    public ViewGroupItemizedOverlay(final Context context, final MapView mapView, final int iconId,
            final Drawable defaultMarker) {
        super(context, mapView, defaultMarker, -1);
        mLayoutID = R.layout.sns_overlay_item;
    }

    @Override
    public boolean onTap(final int i) {
        boolean bret = false;
        if (i >= 0 && i < mOverlays.size()) {
            // A second tap on the same index flips drawTip, hiding a shown tip or showing a hidden
            // one; a tap on a different item always shows the tip.
            if (i == mLastFocusIndex) {
                drawTip = drawTip ? false : true;
            } else {
                drawTip = true;
            }
            mLastFocusIndex = i;

            super.onTap(i);
            bret = true;
        }
        return bret;
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Drawing is done only on the non-shadow pass.
        if (shadow == true) {
            return;
        }
        super.draw(canvas, mapView, shadow);
    }

    public void addItem(final OverlayItem item) {
        mOverlays.add(item);
        // The item must be a ViewGroupItemizedOverlayItem, or this cast throws.
        this.tileIdSet.add(((ViewGroupItemizedOverlayItem)item).getTileId());
        populate();
    }

    @Override
    public void clear() {
        super.clear();
        tileIdSet.clear();
    }

    public Rect getBound() {
        // Returns null when there are no items, so callers must check.
        if (size() == 0) {
            return null;
        }

        // Large starting values that the first point always replaces; e.g. points (10,5) and (3,8)
        // give Rect(3,5,10,8).
        int left = 999999999;
        int top = 999999999;
        int right = -999999999;
        int bottom = -999999999;

        for (int i = 0; i < size(); i++) {
            final com.autonavi.minimap.map.OverlayItem oItem = mOverlays.get(i);

            left = Math.min(left, oItem.mPoint.x);
            top = Math.min(top, oItem.mPoint.y);
            right = Math.max(right, oItem.mPoint.x);
            bottom = Math.max(bottom, oItem.mPoint.y);

        }

        final Rect rect = new Rect();
        rect.set(left, top, right, bottom);

        return rect;
    }

    public void removeSpecificItems(final ArrayList<String> sTileId) {
        for (String tileId : sTileId) {
            final Iterator<OverlayItem> it = mOverlays.iterator();
            while (it.hasNext()) {
                final ViewGroupItemizedOverlayItem snsOverlayItem = (ViewGroupItemizedOverlayItem) it.next();
                // Exact equality, unlike the substring match used in TrafficOverlay.
                if (snsOverlayItem.getTileId().equals(tileId)) {
                    it.remove();
                }
            }
            tileIdSet.remove(tileId);
        }
        // populate runs even when nothing was removed.
        populate();
    }

    public boolean contains(final String sTileId) {
        return tileIdSet.contains(sTileId);
    }
}
