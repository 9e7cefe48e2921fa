/*
 * Base class for listeners that name the tags they handle. supports does an exact, case-sensitive
 * match, and CallbackManager calls one of the four outcome methods for each finished message with
 * one of those tags.
 */
package com.autonavi.amessage.worker;

import com.autonavi.amessage.intf.IAMessage;

/**
 * 状态回调: told how the messages of its tags ended, and given the pushes of its tags
 */
public abstract class AMStatusHandler {
	private String[] mSupportTags;

	public AMStatusHandler(String[] supportTags) {
		mSupportTags = supportTags;
	}

	public boolean supports(String tag) {
		for (int i = 0; i < mSupportTags.length; i++) {
			if (mSupportTags[i].equals(tag))
				return true;
		}
		return false;
	}

	public abstract void onSendingSucceed(IAMessage msg);

	public abstract void onTtlPassed(IAMessage msg);

	public abstract void onProcessingModuleNotExist(IAMessage msg);

	public abstract void onTryTooMuchTime(IAMessage msg);
}
