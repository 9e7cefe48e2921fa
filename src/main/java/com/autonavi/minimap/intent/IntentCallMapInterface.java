/*
 * The callback through which intent commands add POIs to the base map, report network status and
 * pass on invitation info.
 */
package com.autonavi.minimap.intent;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.PoiList;
import com.autonavi.minimap.group.InviteInfo;

/**
 * 命令与底图交互接口
 * 
 */
public interface IntentCallMapInterface {

    /** 添加单个poi */
    void addPoi(final POI poi, int zoom);

    /** 添加pois */
    void addPois(final PoiList poilist);

    /** 网络状态 */
    void onNetStatInfo(int type/* 0：错误 1:正确 */);

    void locationInvite(InviteInfo inviteInfo);
}
