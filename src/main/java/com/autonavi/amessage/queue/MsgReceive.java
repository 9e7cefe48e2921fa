/*
 * An immutable answer entry that holds the id of the send it answers, its tag, and the response
 * text, as built by Decode.
 */
package com.autonavi.amessage.queue;

/**
 * 接收的消息: the answer to the sent message with this id, or a push when the id is <= 0
 */
public class MsgReceive {
	private Long mId;
	private String mTag;
	private String mResponse;

	public MsgReceive(Long id, String tag, String response) {
		mId = id;
		mTag = tag;
		mResponse = response;
	}

	public Long getId() {
		return mId;
	}

	public String getTag() {
		return mTag;
	}

	public String getResponse() {
		return mResponse;
	}
}
