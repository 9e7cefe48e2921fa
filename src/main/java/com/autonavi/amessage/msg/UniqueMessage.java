/*
 * Pairs a unique tag with the IUniqueCallback that builds its request text and takes its answer;
 * both are fixed at construction.
 */
package com.autonavi.amessage.msg;

import com.autonavi.amessage.intf.IUniqueCallback;

/**
 * 唯一消息: a registered unique tag with its callback
 */
public class UniqueMessage {
	private String mTag;
	private IUniqueCallback mCallback;

	public UniqueMessage(String tag, IUniqueCallback callback) {
		mTag = tag;
		mCallback = callback;
	}

	public String getTag() {
		return mTag;
	}

	public IUniqueCallback getCallBack() {
		return mCallback;
	}
}
