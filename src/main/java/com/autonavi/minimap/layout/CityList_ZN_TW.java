package com.autonavi.minimap.layout;

/**
 * The traditional Chinese city table of CityList: the same rows as the simplified one.
 */
public class CityList_ZN_TW {
	public static final Object[] AT_AREA_CITY_LIST = CityList_ZN_CN.AT_AREA_CITY_LIST;
}
