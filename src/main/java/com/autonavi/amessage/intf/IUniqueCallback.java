/*
 * Converts an object into request text, either as one string or as an array, and is handed the
 * server's answer.
 */
package com.autonavi.amessage.intf;

/**
 * 唯一消息的回调: turns the object of SendUnique into the text to send and takes the answer
 */
public interface IUniqueCallback {
	public boolean isMulti();

	public String[] AskParams(Object obj);

	public String AskParam(Object obj);

	public void Callback(String response);
}
