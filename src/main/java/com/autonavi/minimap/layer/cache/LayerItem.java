/*
 * Parses one layer's description from JSON: title, icon id, zoom range, best zoom and position,
 * icon, link fields and type flags. After all fields are read it passes mLayerIcon to an
 * AsynImageLoader's loadBitmapSync.
 */
package com.autonavi.minimap.layer.cache;

import android.content.Context;

import com.autonavi.minimap.util.AsynImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerItem implements Serializable {
    private static final long serialVersionUID = -5634510297893484068L;
    public String mLayerId;
    public String mTitle;
    public int mIconId;
    public int mMaxZoom;
    public int mMinZoom;
    public int mBestZoom;
    public int mBestX;
    public int mBestY;
    public String mLayerIcon;
    public String mSingleUrl;
    public String mPolyUrl;
    public String mBannerUrl;
    public int mType = 0;
    public int mIconType = 0;
    public String mIconField;

    public LayerItem(JSONObject object, Context context) {
        super();
        parse(object, context);
    }

    public LayerItem parse(JSONObject object, Context context) {
        // getString and getInt throw on a missing key, so the first missing required field stops
        // the parse, leaving that field and every later one at its default and skipping the icon
        // load.
        try {
            // layer
            mLayerId = object.getString("layerid");
            mTitle = object.getString("title");
            mIconId = object.getInt("iconid");
            mMaxZoom = object.getInt("maxZoom");
            mMinZoom = object.getInt("minZoom");
            mBestZoom = object.getInt("bestZoom");
            mBestX = object.getInt("bestX");
            mBestY = object.getInt("bestY");
            mLayerIcon = object.getString("layerIcon");
            // optString yields an empty string and optInt zero when the key is absent, so these
            // fields never abort the parse.
            mSingleUrl = object.optString("singleurl");
            mPolyUrl = object.optString("polyurl");
            mBannerUrl = object.optString("bannerurl");
            mType = object.optInt("poitype");
            mIconType = object.optInt("icontype");
            mIconField = object.optString("iconfield");

            AsynImageLoader mImageLoader = new AsynImageLoader(context);
            mImageLoader.loadBitmapSync(mLayerIcon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
