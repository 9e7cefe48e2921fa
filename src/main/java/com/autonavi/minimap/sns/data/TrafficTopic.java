/*
 * Extends Topic with a traffic report's address, layer, direction, way, timing, poster face URL
 * and nick name, plus named int codes for report kinds. The class itself only stores and returns
 * these values.
 */
package com.autonavi.minimap.sns.data;

import java.io.Serializable;

public class TrafficTopic extends Topic implements Serializable {

    /**
     * The fixed serialVersionUID keeps saved topics readable across compatible field changes.
     */
    private static final long serialVersionUID = 885331763454657434L;

    /**
     * The codes come in groups: a four-digit category followed by five-digit subtypes. Police
     * subtypes start with 1103, jam with 1102, accident with 1101 and mood with 1110.
     */
    public static final int POLICE = 1060;

    public static final int POLICE_DRUNK = 11030;

    public static final int POLICE_CONTROL = 11031;

    public static final int JAM = 1055;

    public static final int JAM_SLOW = 11020;

    public static final int JAM_CROWDED = 11021;

    public static final int JAM_STILL = 11022;

    public static final int ACCIDENT = 1050;

    public static final int ACCIDENT_CRASH = 11011;

    public static final int ACCIDENT_BARRIER = 11012;

    public static final int ACCIDENT_VEHICLE = 11010;

    public static final int MOOD = 1040;

    public static final int MOOD_HAPPY = 11100;

    public static final int MOOD_SAD = 11101;

    public static final int MOOD_ECSTASY = 11102;

    public static final int MOOD_DEPRESSED = 11103;

    public static final int MOOD_CRAZY = 11104;

    public static final int MOOD_BORED = 11105;

    public static final int MOOD_HELP = 11106;

    /**
     * The address starts as an empty string rather than null, while the face URL and nick name
     * start as null.
     */
    private String mAddress = "";

    private int mLayerId;

    private int mLayerTag;

    private int mDirection;

    private int mWay;

    /**
     * Both timing fields default to 0 until set, and the class never derives one from the other.
     */
    private int mDeltaSeconds = 0;

    private long mCreateTime = 0;

    private String mFaceUrl;

    private String mNickName;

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

    public void setDirection(int d) {
        mDirection = d;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setWay(int way) {
        mWay = way;
    }

    public int getWay() {
        return mWay;
    }

    public void setAddress(String s) {
        mAddress = s;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setDeltaSeconds(int s) {
        mDeltaSeconds = s;
    }

    public int getDeltaSeconds() {
        return mDeltaSeconds;
    }

    public void setCreateTime(long time) {
        mCreateTime = time;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setFaceUrl(String face) {
        mFaceUrl = face;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public void setNickName(String name) {
        mNickName = name;
    }

    public String getNickName() {
        return mNickName;
    }
}
