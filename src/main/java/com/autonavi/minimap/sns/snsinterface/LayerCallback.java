/*
 * A MessageCallback registered for the single tag SnsWithMessage.TAG_LAYER.
 */
package com.autonavi.minimap.sns.snsinterface;

import android.content.Context;

/**
 * 图层话题的回调(消息通道的layer tag)
 */
public class LayerCallback extends MessageCallback {
	public LayerCallback(Context context) {
		super(context, new String[] { SnsWithMessage.TAG_LAYER });
	}
}
