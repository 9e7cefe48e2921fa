/*
 * Tracks the delivery of one queued message: its state (IDEL, SENDING, WAIT or FAIL), how many
 * sends have failed, and whether handlers have been told its outcome.
 */
package com.autonavi.amessage.queue;

import com.autonavi.amessage.intf.IAMessage;

/**
 * 发送中的消息: its state in the queue; CreateTime is also its id
 */
public class MsgSend {
	static final int IDEL = 0;
	static final int SENDING = 1;
	static final int WAIT = 2;
	static final int FAIL = 3;

	public IAMessage AMessage;
	public Long CreateTime;

	int mState = IDEL;
	private int mTryCount = 0;
	private boolean mNotified = false;

	MsgSend(IAMessage message, Long id) {
		AMessage = message;
		CreateTime = id;
	}

	public void setIdel() {
		mState = IDEL;
	}

	/** sent, but the answer did not name it: it goes again */
	public void setWait() {
		mState = WAIT;
	}

	public void setResponse(String response) {
		// The answer is stored on the message itself, which is what CallbackManager checks to
		// report success.
		AMessage.setResponse(response);
	}

	/** after maxTry failed sends it is not sent again */
	public void SendFail(int maxTry) {
		mTryCount++;
		// Example: with maxTry 3, the first two failures return it to IDEL and the third marks it
		// FAIL.
		mState = mTryCount >= maxTry ? FAIL : IDEL;
	}

	public boolean isFail() {
		return mState == FAIL;
	}

	public void setNotified() {
		mNotified = true;
	}

	/** true once the handlers have been told how it ended */
	public boolean CanDelete() {
		return mNotified;
	}
}
