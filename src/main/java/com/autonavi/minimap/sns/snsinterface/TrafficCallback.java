/*
 * A MessageCallback registered for two tags: SnsWithMessage.TAG_TRAFFIC and the literal
 * "location".
 */
package com.autonavi.minimap.sns.snsinterface;

import android.content.Context;

/**
 * 交通互动话题的回调(消息通道的traffic tag), 也接收好友位置的推送(location tag)
 */
public class TrafficCallback extends MessageCallback {
	public TrafficCallback(Context context) {
		super(context, new String[] { SnsWithMessage.TAG_TRAFFIC, "location" });
	}
}
