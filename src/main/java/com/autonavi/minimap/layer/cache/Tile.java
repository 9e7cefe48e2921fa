/*
 * Parses one map tile: its id, the time it was parsed and up to five topics from an optional
 * "topic" array.
 */
package com.autonavi.minimap.layer.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tile implements Serializable {
    private static final long serialVersionUID = 6429225400930348443L;

    public String mTileId;
    public List<Topic> mTopicList;
    public long mLastActiveTime = 0;

    public Tile(JSONObject object) {
        super();
        parse(object);
    }

    public Tile parse(JSONObject object) {
        try {
            // Stamped at parse time; LayerList compares its age against one hour to decide whether
            // the tile is queued for refetch.
            mLastActiveTime = System.currentTimeMillis();

            // parse data
            mTileId = object.getString("tileid");
            // 数据不保证存在
            JSONArray items = object.optJSONArray("topic");
            if (items != null) {
                // Left null when "topic" is absent, so readers must check for null rather than an
                // empty list; with eight topics only the first five are kept.
                mTopicList = new ArrayList<Topic>();
                // 最多5条
                for (int i = 0; i < items.length() && i < 5; ++i) {
                    Topic item = new Topic(items.getJSONObject(i));
                    mTopicList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
