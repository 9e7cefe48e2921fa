/*
 * A text message is a tag with its text body. It is always text, its file name is empty, and its
 * response stays null until setResponse is called.
 */
package com.autonavi.amessage.msg;

import com.autonavi.amessage.intf.IAMessage;

public class TextMessage implements IAMessage {
	private String mTag;
	private String mText;
	private String mResponse = null;

	public TextMessage(String tag, String text) {
		mTag = tag;
		mText = text;
	}

	public String getText() {
		return mText;
	}

	public String tag() {
		return mTag;
	}

	public boolean isText() {
		return true;
	}

	public String FileName() {
		return "";
	}

	public String response() {
		return mResponse;
	}

	public void setResponse(String response) {
		mResponse = response;
	}
}
