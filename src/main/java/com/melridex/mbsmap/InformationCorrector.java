/*
 * Sends suggested corrections for mall or store records to the server. Both public methods build a
 * query from the id, an object type (1 for a mall, 4 for a store), the field and an optional
 * URL-encoded value. sendCorrectionRequest appends that query to the fixed API address and posts
 * it through MapHelper.postWithToken, returning whether that call reported success.
 */
package com.melridex.mbsmap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 向服务器发送商场、商铺信息的修改建议
 */
public class InformationCorrector {
	/**
	 * The base address is decoded here, not taken from ConnectionManager.getBaseUrl, so it does
	 * not depend on resolveBaseUrl having run; the second decoded piece sits directly before the
	 * caller's query text.
	 */
	private static boolean sendCorrectionRequest(String url) {
		boolean ok = false;

		if (url == null)
			ok = false;
		else
			ok = MapHelper.postWithToken(new StringBuilder(Base64Codec
					.decode("aHR0cDovL3d3dy53aWRpdHUuY24") + "/idm/api/")
					.append(Base64Codec.decode("Y29ycmVjdD8")).append(url)
					.toString());
		return ok;
	}

	/**
	 * @param mallId:商场Id
	 * @param field  :修改的字段
	 * @param valueStr:需要修改为的值
	 */
	public static boolean httpMallInformationCorrect(String mallId,
			String field, String valueStr) {
		final int objectType = 1; // 代表商场
		String url = "";
		if (valueStr != null) {
			try {
				// Only the value is encoded, so "a b" becomes "a+b"; the id and field are inserted
				// verbatim and must already be URL-safe.
				valueStr = URLEncoder.encode(valueStr, "UTF-8");
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				return false;
			}
			url = "id=" + mallId + "&object=" + objectType + "&field=" + field
					+ "&value=" + valueStr;
		} else {
			// A null value leaves out the value parameter entirely rather than sending an empty
			// one.
			url = "id=" + mallId + "&object=" + objectType + "&field=" + field;
		}
		return sendCorrectionRequest(url);
	}

	/**
	 * @param storeId:店铺Id
	 * @param field  :修改的字段
	 * @param valueStr:需要修改为的值
	 */
	public static boolean httpStoreInformationCorrect(String storeId,
			String field, String valueStr) {
		final int objectType = 4; // 代表店铺
		String url = "";
		if (valueStr != null) {
			try {
				valueStr = URLEncoder.encode(valueStr, "UTF-8");
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				return false;
			}
			url = "id=" + storeId + "&object=" + objectType + "&field=" + field
					+ "&value=" + valueStr;
		} else {
			url = "id=" + storeId + "&object=" + objectType + "&field=" + field;
		}
		return sendCorrectionRequest(url);
	}
}
