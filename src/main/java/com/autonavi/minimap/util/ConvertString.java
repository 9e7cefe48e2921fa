/*
 * Pairs a string with its length in bytes.
 */
package com.autonavi.minimap.util;

public class ConvertString {
	public String value;
	public int  byteLength;
}
