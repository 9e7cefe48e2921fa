/*
 * Mutable request result filled by MapHelper.fetchUrl: state, HTTP code and idmts.
 */
package com.melridex.mbsmap;

public final class RequestStatus {
	public static int STATE_SUCCESS = 1;
	public static int STATE_ERROR = 2;
	public static int STATE_PENDING = 3;
	
	public int status;
	public int httpCode;
	public int idmts;
}
