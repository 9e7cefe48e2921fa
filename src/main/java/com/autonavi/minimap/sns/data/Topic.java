/*
 * Serializable bean for one map topic. It offers plain getters and setters over the position,
 * title, picture URL, tag and flag ints, the nearby place name and the tile id, plus a list of
 * user ids.
 */
package com.autonavi.minimap.sns.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地图上的一个话题点: 位置、标题、图片、参与用户及其所在的tile
 */
public class Topic implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved or transferred objects readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 2941170351830420265L;

    private int mX;
    private int mY;
    private String mTitle;
    private String mPicUrl;
    /**
     * Starts empty and is never reassigned. getUids returns this same list, so callers change it
     * in place.
     */
    private ArrayList<String> mUids = new ArrayList<String>();
    /**
     * Defaults to 1 until setPolyCount changes it.
     */
    private int mPolyCount = 1;
    private int mTagId;
    private int mLocal;
    private int mIsPhysic;
    private String mAroundName;
    private String mTileId;

    public Topic() {
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public ArrayList<String> getUids() {
        return mUids;
    }

    /**
     * Inserts at index and shifts the later ids along. An index above the list size throws
     * IndexOutOfBoundsException.
     */
    public void addUids(int index, String uid) {
        mUids.add(index, uid);
    }

    public int getPolyCount() {
        return mPolyCount;
    }

    public void setPolyCount(int count) {
        mPolyCount = count;
    }

    public int getTagId() {
        return mTagId;
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public int getLocal() {
        return mLocal;
    }

    public void setLocal(int local) {
        mLocal = local;
    }

    public int getIsPhysic() {
        return mIsPhysic;
    }

    public void setIsPhysic(int isPhysic) {
        mIsPhysic = isPhysic;
    }

    /**
     * The name is read back only through getSnippet.
     */
    public void setAroundName(String name) {
        mAroundName = name;
    }

    public String getTileId() {
        return mTileId;
    }

    public void setTileId(String tileId) {
        mTileId = tileId;
    }

    /** 提示框的第二行: 话题附近的地名 */
    public String getSnippet() {
        return mAroundName;
    }
}
