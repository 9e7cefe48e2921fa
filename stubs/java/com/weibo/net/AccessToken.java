/*
 * Stand-in for the microblog SDK's AccessToken (outside SDK): a token, its secret and expiry, which
 * nothing here reads.
 */
package com.weibo.net;

public class AccessToken {
	/**
	 * This stub keeps neither argument, unlike the SDK's AccessToken, which holds the token and
	 * its secret.
	 */
	public AccessToken(String token, String secret) {
	}

	public void setExpiresTime(String expiresTime) {
	}
}
