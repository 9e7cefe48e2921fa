/*
 * Stand-in for the microblog SDK's WeiboException (outside SDK): an error with the service's code.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
