/*
 * Holds the one shared AccessTokenFetcher that MBSConnection.requestStream uses to renew an
 * expired token.
 */
package com.melridex.mbsmap;

final class AccessTokenHolder {
	static final AccessTokenFetcher accessTokenFetcher = new AccessTokenFetcher();
}
