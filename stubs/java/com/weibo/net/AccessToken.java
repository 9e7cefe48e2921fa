/*
 * Stand-in for the microblog SDK's AccessToken (outside SDK): a token, its secret and expiry.
 */
package com.weibo.net;

public class AccessToken {
	private String token;
	private String secret;
	private String expiresTime;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void setExpiresTime(String expiresTime) {
		this.expiresTime = expiresTime;
	}
}
