/*
 * Builds a map from tag id to TagItem out of a JSON array of tag objects.
 */
package com.autonavi.minimap.layer.cache;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TagItemMap implements Serializable {
    private static final long serialVersionUID = 1417554118721233742L;

    public HashMap<Integer, TagItem> mTagItemMap = new HashMap<Integer, TagItem>();
    public int mCount;

    public TagItemMap(JSONArray array, Context context) {
        super();
        parse(array, context);
    }

    public TagItemMap parse(JSONArray array, Context context) {
        mCount = array.length();

        for (int i = 0; i < mCount; ++i) {
            try {
                TagItem item = new TagItem(array.getJSONObject(i), context);
                // A repeated tag id replaces the earlier entry, and a tag whose "tagid" was
                // missing keeps id 0, so it lands under key 0; mCount still counts every array
                // element.
                mTagItemMap.put(item.mTagId, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this;
    }
}
