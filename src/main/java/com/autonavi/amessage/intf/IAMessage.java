/*
 * Describes one outgoing message: the tag it is sent under, whether it is text or a file, the file
 * path, and a response slot that is filled once the server answers.
 */
package com.autonavi.amessage.intf;

/**
 * 消息: a text or a file, sent under a tag; the server's answer is kept as its response
 */
public interface IAMessage {
	public String tag();

	public boolean isText();

	/** the path of the file for a file message */
	public String FileName();

	/** null until the server has answered */
	public String response();

	public void setResponse(String response);
}
