/*
 * Base state for a cached tile: an id used as the cache map key, a last-use time in milliseconds,
 * and a lazily created topic list, plus shared cache size and expiry constants.
 */
package com.autonavi.minimap.sns.cache;

import com.autonavi.minimap.sns.data.Topic;

import java.util.ArrayList;

public abstract class BaseTile {
    public long getLastActiveTime() {
        return mLastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        mLastActiveTime = lastActiveTime;
    }

    public String getTileId() {
        return mTileId;
    }

    public ArrayList<Topic> getTopicList() {
        if (mTopicList == null) {
            mTopicList = new ArrayList<Topic>();
        }
        return mTopicList;
    }
    
    protected long mLastActiveTime = 0;   // 当前tile被使用的时间 毫秒
    protected String mTileId;                // 当做 缓存Tile Map中的key
    protected ArrayList<Topic> mTopicList;
    
    protected static final int CACHE_SIZE = 64;

    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final long CACHED_TIME = 60 * 60 * 1000;
}
