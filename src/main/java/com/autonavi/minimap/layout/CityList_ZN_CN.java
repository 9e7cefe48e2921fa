package com.autonavi.minimap.layout;

/**
 * The simplified Chinese city table of CityList: CityCode's tables, which list the municipalities
 * by district, followed by one table holding the municipalities' own codes.
 */
public class CityList_ZN_CN {
	public static final String[][] AT_CITY_LIST_MUNICIPALITY = { new String[] { "北京", "北京", "010" },
			new String[] { "上海", "上海", "021" }, new String[] { "天津", "天津", "022" },
			new String[] { "重庆", "重庆", "023" } };

	public static final Object[] AT_AREA_CITY_LIST = new Object[CityCode.AT_AREA_CITY_LIST.length + 1];

	static {
		System.arraycopy(CityCode.AT_AREA_CITY_LIST, 0, AT_AREA_CITY_LIST, 0, CityCode.AT_AREA_CITY_LIST.length);
		AT_AREA_CITY_LIST[CityCode.AT_AREA_CITY_LIST.length] = AT_CITY_LIST_MUNICIPALITY;
	}
}
