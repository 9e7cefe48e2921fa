package com.autonavi.minimap.layout;

/**
 * The city table of CityList for every other locale: the same rows as the simplified Chinese one.
 */
public class CityList_EN {
	public static final Object[] AT_AREA_CITY_LIST = CityList_ZN_CN.AT_AREA_CITY_LIST;
}
