/*
 * Keeps a static, process-wide cache of layers keyed by layer id and decides which requested tiles
 * must be fetched again. getCachedTiles returns the tiles it can serve and appends the ids still
 * needed to the manager's mTileIdsQueried list.
 */
package com.autonavi.minimap.layer.cache;

import android.util.SparseArray;

import com.autonavi.minimap.traffic.TrafficManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayerList {
    public static SparseArray<Layer> mLayerMap = new SparseArray<Layer>();

    private static final long CACHED_TIME = 60 * 60 * 1000;

    public static SparseArray<Layer> getLayerMap() {
        return mLayerMap;
    }

    public static ArrayList<Tile> getCachedTiles(TrafficManager manager, int layerId,
            List<String> reQueryTileIds) {
        Layer layerInCache = mLayerMap.get(layerId);

        // 若该图层全部缓冲中无数据，需要全部请求
        if (layerInCache == null) {
            // With no cached layer the manager's query list is replaced by a copy of all requested
            // ids and null is returned, so callers must treat null as nothing cached.
            manager.mTileIdsQueried = (List) ((ArrayList) reQueryTileIds).clone();
            return null;
        }

        // 检查每一个请求的瓦片信息：缓冲中没有或超过60分钟的tile需要重新请求
        ArrayList<Tile> cachedTiles = new ArrayList<Tile>();
        if (reQueryTileIds != null && reQueryTileIds.size() > 0) {
            Iterator<String> iterator = reQueryTileIds.iterator();
            while (iterator.hasNext()) {
                String tileId = iterator.next();

                Tile tile = layerInCache.mTileMap.get(tileId);
                if (tile != null) {
                    // 60分钟以上的缓存数据需要重新刷新
                    if ((System.currentTimeMillis() - tile.mLastActiveTime) > CACHED_TIME) {
                        manager.mTileIdsQueried.add(tileId);
                    }

                    cachedTiles.add(tile);
                } else {
                    manager.mTileIdsQueried.add(tileId);
                }
            }
        }

        return cachedTiles;
    }

    public static void clear() {
        mLayerMap.clear();
    }
}
