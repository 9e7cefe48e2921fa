/*
 * Holds one map layer's tiles parsed from a JSON object with a "layerid" and a "tile" array,
 * adding each tile to a synchronized map keyed by tile id.
 */
package com.autonavi.minimap.layer.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layer implements Serializable {
    private static final long serialVersionUID = -6827541378048820895L;

    public int mLayerId;
    /**
     * Kept across parses, so tiles from earlier responses stay, and a tile whose id is already
     * present replaces the old one.
     */
    public Map<String, Tile> mTileMap = Collections.synchronizedMap(new HashMap<String, Tile>());;
    public ArrayList<String> mRequestedTileIds;

    public Layer(JSONObject object) {
        super();
        parse(object);
    }

    public Layer parse(JSONObject object) {
        // Reset before parsing, so this list holds only the ids from this call while mTileMap
        // still holds older tiles; duplicates in one response appear twice here but once in the
        // map.
        if (mRequestedTileIds == null) {
            mRequestedTileIds = new ArrayList<String>();
        } else {
            mRequestedTileIds.clear();
        }

        try {
            // parse layer id
            mLayerId = object.getInt("layerid");
            // parse data
            JSONArray items = object.getJSONArray("tile");
            for (int i = 0; i < items.length(); ++i) {
                Tile item = new Tile(items.getJSONObject(i));
                mTileMap.put(item.mTileId, item);
                mRequestedTileIds.add(item.mTileId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
