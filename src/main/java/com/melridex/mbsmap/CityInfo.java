/*
 * Holds a city's code, name, latitude and longitude as strings, with a factory that returns one
 * fixed default city.
 */
package com.melridex.mbsmap;

public final class CityInfo {
	/**
	 * 城市代码
	 */
	public String mCode = null;
	/**
	 * 城市名称
	 */
	public String mCity = null;
	public String mLat = null;
	public String mLng = null;

	/**
	 * 创建默认城市信息
	 */
	public static CityInfo createDefault() {
		CityInfo info = new CityInfo();
		info.mCode = "010";
		info.mCity = "北京";
		info.mLat = "39.9737";
		info.mLng = "116.3588";
		return info;
	}
}
