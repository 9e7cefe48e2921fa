/*
 * Holds one report's map position, layer, direction, way, text, address, picture path,
 * surroundings and face URL as a plain Serializable bean. Each field has one getter and one
 * setter, and the long constructor fills all of them except the type in one call.
 */
package com.autonavi.minimap.sns.data;

import java.io.Serializable;

public class DelayedReport implements Serializable {

    /**
     * The fixed serialVersionUID keeps saved reports readable after compatible field changes;
     * changing it makes earlier serialized reports fail to load.
     */
    private static final long serialVersionUID = -5607022266374911838L;

    private int mX;
    private int mY;
    private int mLayerId;
    private int mLayerTag;
    private int mDirect;
    private int mWay;
    private String mAddress;
    private String mContent;
    private String mPicturePath;
	private String aroundInfo;
	private String aroundName;
    private String mFaceUrl;
    private int type;

    /**
     * Leaves every int at 0 and every String at null, so callers must fill the fields through the
     * setters.
     */
    public DelayedReport() {

    }

    /**
     * The argument order differs from the field order: content comes before strPoi, which is
     * stored as the address. type is not set here, so it stays 0 until setType is called.
     */
    public DelayedReport(int x, int y, int layerId, int layerTag,
            int direction, int way, String content, String strPoi, String path,String around,String aName,String faceurl) {
        mX = x;
        mY = y;
        mLayerId = layerId;
        mLayerTag = layerTag;
        mDirect = direction;
        mWay = way;
        mContent = content;
        mAddress = strPoi;
        mPicturePath = path;
		aroundInfo = around;
		aroundName = aName;
        mFaceUrl = faceurl;
        
    }

    public void setContent(String s) {
        mContent = s;
    }

    public String getContent() {
        return mContent;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getX() {
        return mX;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getY() {
        return mY;
    }

    public void setLayerId(int id) {
        mLayerId = id;
    }

    public int getLayerId() {
        return mLayerId;
    }

    public void setLayerTag(int id) {
        mLayerTag = id;
    }

    public int getLayerTag() {
        return mLayerTag;
    }

    public void setDirect(int direct) {
        mDirect = direct;
    }

    public int getDirect() {
        return mDirect;
    }

    public void setWay(int way) {
        mWay = way;
    }

    public int getWay() {
        return mWay;
    }

    public void setAddress(String strPoi) {
        mAddress = strPoi;
    }

    public String getAddress() {
        return mAddress;
    }


    public String getPicturePath() {
        return mPicturePath;
    }
    
    public void setPicturePath(String picturePath) {
        mPicturePath = picturePath;
    }

	public String getAroundInfo(){
		return aroundInfo;
	}
	public void setAroundInfo(String s){
		aroundInfo = s;
	}
	public String getAroundName(){
		return aroundName;
	}
	public void setAroundName(String s){
		aroundName = s;
	}

    public void setFaceUrl(String faceUrl) {
        mFaceUrl = faceUrl;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

	
	public int getType() {
		return type;
	}

	
	public void setType(int type) {
		this.type = type;
	}

}
