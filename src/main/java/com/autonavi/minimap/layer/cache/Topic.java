/*
 * Parses one point of interest from JSON: position, polygon flag and count, phone, title and
 * address, plus optional user-generated fields, with "miniid" used as the poi id when "poiid" is
 * empty.
 */
package com.autonavi.minimap.layer.cache;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Serializable {
    private static final long serialVersionUID = -6470361176762504314L;

    public int mIsPoly = 0;
    public String mPoiId = "";
    public String mTitle = "";
    public String mAddress = "";
    public int mX;
    public int mY;
    public String mTel = "";
    public int mPolyCount = 1;
    public int mLocal;
    public int mIconId;

    public int mCount;
    public String mUid = "";
    public String mUname = "";
    public String mContent = "";
    public String uImg = "";
    public String mMid = "";

    public Topic(JSONObject object) {
        super();
        parse(object);
    }

    public Topic parse(JSONObject object) {
        try {
            mX = object.getInt("x");
            mY = object.getInt("y");
            mPolyCount = object.getInt("polycount");
            mIsPoly = object.getInt("ispoly");
            // tel is read only when ispoly is 0, so for polygon entries it keeps its initial empty
            // string.
            if (mIsPoly == 0)
                mTel = object.getString("tel");
            mPoiId = object.optString("poiid");
            // title, address and local are required; a missing one ends the parse and every field
            // below stays at its prior value.
            mTitle = object.getString("title");
            mAddress = object.getString("address");
            mLocal = object.getInt("local");
            // A missing iconid is swallowed here so it cannot abort the remaining fields; mIconId
            // then keeps its prior value.
            try {
                mIconId = object.getInt("iconid");
            } catch (JSONException e) {
            }
            // 用户生成
            mUid = object.optString("uid");
            mUname = object.optString("uname");
            mContent = object.optString("content");
            uImg = object.optString("uimg");
            mMid = object.optString("miniid");
            if (!mMid.equals("") && mPoiId.equals(""))
                mPoiId = mMid;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
