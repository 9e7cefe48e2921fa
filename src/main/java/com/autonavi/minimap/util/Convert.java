/*
 * Encodes and decodes the ints, shorts, longs, doubles and length-prefixed strings of the binary
 * files, always low byte first. It also maps list positions to car route methods and navigation
 * action codes to turn texts and icons.
 */
package com.autonavi.minimap.util;

import java.io.UnsupportedEncodingException;

import com.autonavi.amap.R;

/**
 * Byte helpers of the binary protocols and files, low byte first (as GetURL), and the route
 * method and turn tables.
 */
public class Convert {
	/** Car route method of each entry of the method lists; the fifth is the simulated drive. */
	private static final int[] CAR_ROUTE_METHODS = { 0, 1, 2, 3, 5 };

	/**
	 * Turn text by action code. Code 0 has no text.
	 */
	private static final String[] NAVI_ACTIONS = { "", "左转", "右转", "向左前方", "向右前方",
			"向左后方", "向右后方", "掉头", "直行", "靠左", "靠右", "进入环岛", "离开环岛" };

	/**
	 * Icon by action code. Code 0 and any code outside the table use action8, the same icon as
	 * code 8.
	 */
	private static final int[] NAVI_ACTION_ICONS = { R.drawable.action8, R.drawable.action1,
			R.drawable.action2, R.drawable.action3, R.drawable.action4, R.drawable.action5,
			R.drawable.action6, R.drawable.action7, R.drawable.action8, R.drawable.action9,
			R.drawable.action10, R.drawable.action11, R.drawable.action12 };

	public static byte[] convertInt(int v) {
		// The lowest byte comes first, so 0x12345678 becomes 78 56 34 12.
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] convertShort(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static byte[] covertBytes(byte v) {
		return new byte[] { v };
	}

	/** A 2-byte length, then the UTF-8 bytes. */
	public static byte[] get2BString(String s) throws UnsupportedEncodingException {
		byte[] str = s.getBytes("UTF-8");
		byte[] data = new byte[str.length + 2];
		// convertShort keeps only the low 16 bits of the byte length, and the reader takes them as
		// 0 to 65535.
		System.arraycopy(convertShort(str.length), 0, data, 0, 2);
		System.arraycopy(str, 0, data, 2, str.length);
		return data;
	}

	public static byte[] getDouble(Double d) {
		long v = Double.doubleToLongBits(d);
		byte[] data = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Writes the IEEE bits of the double in the same low-byte-first order.
			data[i] = (byte) (v >> (8 * i));
		}
		return data;
	}

	public static String bytesToHexString(byte[] b) {
		return GetURL.bytesToHexString(b);
	}

	public static int getInt(byte[] b, int off) {
		// Each byte is masked to 0-255 so that its sign does not spread into the higher bits.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16
				| (b[off + 3] & 0xFF) << 24;
	}

	public static short getShort(byte[] b, int off) {
		// The result is signed. Callers that need 0 to 65535 mask it with 0xFFFF, as DBLite does.
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	public static long getLong(byte[] b, int off) {
		// The low int is masked to 32 unsigned bits so that a set top bit does not fill the high
		// half with ones.
		return (getInt(b, off) & 0xFFFFFFFFL) | (long) getInt(b, off + 4) << 32;
	}

	public static byte[] getSubBytes(byte[] b, int off, int len) {
		byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
		return data;
	}

	public static int getCarRouteMethod(int index) {
		// Position 4 gives method 5. A position outside the table is returned unchanged as the
		// method.
		return index >= 0 && index < CAR_ROUTE_METHODS.length ? CAR_ROUTE_METHODS[index] : index;
	}

	/** The bus list entries are in the order of BusRouteModule's method values. */
	public static int getBusRouteMethod(int index) {
		return index;
	}

	public static String getNaviAction(byte action) {
		// A code of 0 or below, or past the table, gives the empty text.
		return action > 0 && action < NAVI_ACTIONS.length ? NAVI_ACTIONS[action] : "";
	}

	public static int getNaviActionIcon(byte action) {
		return action > 0 && action < NAVI_ACTION_ICONS.length ? NAVI_ACTION_ICONS[action]
				: R.drawable.action8;
	}
}
