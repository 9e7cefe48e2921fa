/*
 * Supplies extra key-value pairs that go into each heartbeat request.
 */
package com.autonavi.amessage.intf;

import java.util.Map;

/**
 * 心跳参数: asked on every heartbeat; null adds nothing
 */
public interface IHeartParam {
	public Map<String, String> AskParam();
}
