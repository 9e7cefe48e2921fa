/*
 * Stand-in for the microblog SDK's DialogError (outside SDK): an error of the sign-in page.
 */
package com.weibo.net;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
