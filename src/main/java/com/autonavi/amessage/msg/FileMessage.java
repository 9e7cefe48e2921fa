/*
 * A file message holds a tag and a file path, always reports itself as not text, and stores the
 * server's answer once setResponse is called.
 */
package com.autonavi.amessage.msg;

import com.autonavi.amessage.intf.IAMessage;

public class FileMessage implements IAMessage {
	private String mTag;
	private String mPath;
	private String mResponse = null;

	public FileMessage(String tag, String path) {
		mTag = tag;
		mPath = path;
	}

	public String tag() {
		return mTag;
	}

	public boolean isText() {
		return false;
	}

	public String FileName() {
		return mPath;
	}

	public String response() {
		return mResponse;
	}

	public void setResponse(String response) {
		mResponse = response;
	}
}
