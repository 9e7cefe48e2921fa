/*
 * Packs one byte of mnc and four little-endian ints into 17 bytes, then returns them as 34
 * uppercase hex characters.
 */
package com.autonavi.minimap.util;

import java.nio.ByteBuffer;

public class GetURL {
	public static String convert(int mnc, int lac, int cellid, int x, int y) {
		// Only the low 8 bits of mnc are kept, so 260 is written as 04.
		byte[] url = ByteBuffer.allocate(4 * 4 + 1)
				.put((byte) mnc)
				.put(convertInt(lac))
				.put(convertInt(cellid))
				.put(convertInt(x))
				.put(convertInt(y)).array();
		return bytesToHexString(url);
	}

	private static byte[] convertInt(int parValue) {
		byte[] intValue = new byte[4];
		// Low byte first: 0x12345678 becomes 78 56 34 12.
		intValue[0] = (byte) (parValue & 0xFF);
		intValue[1] = (byte) ((parValue >> 8) & 0xFF);
		intValue[2] = (byte) ((parValue >> 16) & 0xFF);
		intValue[3] = (byte) ((parValue >> 24) & 0xFF);
		return intValue;
	}

	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			// Pads single digits, so byte 0x0A prints as 0A.
			if (sTemp.length() < 2) {
				sb.append(0);
			}
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

}
