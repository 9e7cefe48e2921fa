/*
 * Parses one tag's id, name and icon from JSON, then passes the icon value to an AsynImageLoader's
 * loadBitmapSync.
 */
package com.autonavi.minimap.layer.cache;

import android.content.Context;

import com.autonavi.minimap.util.AsynImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItem implements Serializable {
    private static final long serialVersionUID = 1417554118721233742L;

    public int mTagId;
    public String mName;
    public String mTagIcon;

    public TagItem(JSONObject object, Context context) {
        super();
        parse(object, context);
    }

    public TagItem parse(JSONObject object, Context context) {
        try {
            // All three keys are required; a missing one ends the parse, leaving later fields at
            // their defaults and skipping the icon load.
            mTagId = object.getInt("tagid");
            mName = object.getString("name");
            mTagIcon = object.getString("tagIcon");

            AsynImageLoader mImageLoader = new AsynImageLoader(context);
            mImageLoader.loadBitmapSync(mTagIcon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
