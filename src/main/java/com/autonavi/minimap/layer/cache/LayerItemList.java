/*
 * Turns a JSON array of layer descriptions into a list of LayerItem objects, one per element that
 * is a JSON object.
 */
package com.autonavi.minimap.layer.cache;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LayerItemList implements Serializable {
    private static final long serialVersionUID = -5634510297893484068L;

    public int mCount;
    public ArrayList<LayerItem> mLayerItemList = new ArrayList<LayerItem>();

    public LayerItemList(JSONArray array, Context context) {
        super();
        parse(array, context);
    }

    public LayerItemList parse(JSONArray array, Context context) {
        // mCount is the array length, not the list size: an element that is not an object is
        // skipped by the catch below, so the list can be shorter.
        mCount = array.length();

        for (int i = 0; i < mCount; ++i) {
            try {
                LayerItem item = new LayerItem(array.getJSONObject(i), context);
                mLayerItemList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this;
    }
}
