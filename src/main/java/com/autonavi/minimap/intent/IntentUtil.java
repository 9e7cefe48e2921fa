/*
 * Offers the incoming intent to each known handler in turn and keeps the first one that accepts
 * it; the suspend-task methods then forward to that handler. startSuspendTask and
 * cancelSuspendTask assume processIntent has returned true, because handler is null otherwise.
 */
package com.autonavi.minimap.intent;

import android.app.Activity;
import android.content.Intent;

/**
 * 外部命令的分发: 交给第一个认得它的处理者(目前只有短信分享的链接), 挂起的任务由地图在免责声明之后启动
 */
public class IntentUtil extends BaseIntent {
	private BaseIntent handler = null;

	public IntentUtil(Activity context, Intent intent) {
		super(context, intent);
	}

	@Override
	public boolean processIntent() {
		BaseIntent[] handlers = { new MsgSharedIntent(context_, intent_) };
		for (BaseIntent h : handlers) {
			// Each handler gets the map callback before it is asked to process the intent.
			h.setMapCallBack(map_callback_);
			if (h.processIntent()) {
				handler = h;
				return true;
			}
		}
		return false;
	}

	public boolean haveSuspendTask() {
		return handler != null && handler.haveWorkTask();
	}

	/** 启动挂起的任务; 分享的链接先要还原成长链接 */
	public void startSuspendTask() {
		if (!handler.startSusPendTask() && handler instanceof MsgSharedIntent) {
			((MsgSharedIntent) handler).startAssNetWork();
		}
	}

	public void cancelSuspendTask() {
		handler.cancelNetWork();
	}
}
