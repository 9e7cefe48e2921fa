/*
 * Maps an area code to city data using a locale-specific table: simplified Chinese, traditional
 * Chinese, or English for every other locale. Each table is an array of provinces, and each
 * province is a String[][] whose rows hold the name at index 1 and the code at index 2. Lookups
 * scan the rows linearly and return the first row whose code matches.
 */
package com.autonavi.minimap.layout;

import android.content.Context;

import com.autonavi.amap.R;

import java.util.Locale;

public class CityList {
	
	public static Object[] getArea_city_list(Context context){
		Object[] AT_AREA_CITY_LIST = null;
		Locale locale = context.getResources().getConfiguration().locale; 
		// Locale.equals compares language, country and variant exactly, so zh_CN selects the
		// simplified table, while plain "zh" or zh_HK falls through to the English one.
		if(locale.equals(Locale.SIMPLIFIED_CHINESE)){
			AT_AREA_CITY_LIST = CityList_ZN_CN.AT_AREA_CITY_LIST;
		}else if(locale.equals(Locale.TRADITIONAL_CHINESE)){
			AT_AREA_CITY_LIST = CityList_ZN_TW.AT_AREA_CITY_LIST;
		}else{
			AT_AREA_CITY_LIST = CityList_EN.AT_AREA_CITY_LIST;
		}
		return AT_AREA_CITY_LIST;
	}
	
	public static String[] getCityDesc(Context context,	String at_code){
		String city_desc[] = null;

		if (at_code != null) {
			Object AT_AREA_CITY_LIST[] = getArea_city_list(context);
			Object provinces[];
			// Each province entry is cast to String[][]; if two rows share a code, the one met
			// first in province order is returned.
			int provinceCount = (provinces = AT_AREA_CITY_LIST).length;
			for (int j = 0; j < provinceCount; j++) {
				Object o = provinces[j];
				String cityList[][] = (String[][]) o;
				int cityCount = cityList.length;
				for (int cityIndex = 0; cityIndex < cityCount; cityIndex++) {
					String cityListInfo[] = cityList[cityIndex];
					if (at_code.equals(cityListInfo[2])) {
						return city_desc = cityListInfo;
					}
				}
			}
		}
		
		// Reached when at_code is null or matches no row; an empty code is still searched.
		return null;
	}

	public static String getCityName(Context context,	String at_code){
		String city_name = "";

		if (at_code != null && !at_code.equals("")) {
			Object AT_AREA_CITY_LIST[] = getArea_city_list(context);
			Object provinces[];
			int provinceCount = (provinces = AT_AREA_CITY_LIST).length;
			for (int j = 0; j < provinceCount; j++) {
				Object o = provinces[j];
				String cityList[][] = (String[][]) o;
				int cityCount = cityList.length;
				for (int cityIndex = 0; cityIndex < cityCount; cityIndex++) {
					String cityListInfo[] = cityList[cityIndex];
					if (at_code.equals(cityListInfo[2])) 
						return cityListInfo[1];
				}
			}
			// An empty or null code returns "", but a non-empty code that matches no row returns
			// the countrywide resource text.
			city_name = context.getResources().getText(R.string.ic_countrywide).toString();
		}
		return city_name;
	}
	
	public static String getDefaultCityName(Context context){
		// Every branch yields the same literal, so the locale checks do not change the result.
		String city_name = "北京";
		Locale locale = context.getResources().getConfiguration().locale; 
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)){
			city_name = "北京";
		}else if(locale.equals(Locale.TRADITIONAL_CHINESE)){
			city_name = "北京";
		}
		return city_name;
	}
}
