/*
 * Checks whether an error code is one of -50 through -54, held in the public, mutable errArray, by
 * scanning the array linearly.
 */
package com.autonavi.minimap.sns.setting;

public class SnsUtil {

	public static int[] errArray = { -50, -51, -52, -53, -54 };

	/**
	 * 通过传入的错误码,判断是否是需要的错误码
	 * 
	 * @param errCode
	 *            : 错误码
	 */
	public static boolean containsError(final int errCode) {
		boolean isExist = false;
		for (int i = 0; i < errArray.length; i++) {
			if (errArray[i] == errCode) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

}
