/*
 * Turns a yyyy-MM-dd birth date into an age counted against the device clock, plus the Chinese
 * star sign. Both are looked up with the two tables below.
 */
package com.autonavi.minimap.util;

import java.util.Calendar;

public class AgeAndConstellation {
	/** The first day of each month's second sign, January first. */
	private static final int[] STAR_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** The sign a month starts with. */
	private static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };

	/**
	 * For a birth date "yyyy-MM-dd": the age written with ageFormat (such as "%d岁"), a space and
	 * the star sign. Any other text is returned as it is.
	 */
	public static String getAgeAndStar(String birth, String ageFormat) {
		try {
			String[] p = birth.split("-");
			int year = Integer.parseInt(p[0]);
			int month = Integer.parseInt(p[1]);
			int day = Integer.parseInt(p[2]);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - year;
			int nowMonth = now.get(Calendar.MONTH) + 1;
			// The birthday is not yet reached this year. Born on day 15 of month 6 and checked on
			// day 1 of month 3, the year difference drops by one.
			if (nowMonth < month || nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day) {
				age--;
			}
			// Month 1 day 15 is before the 20th, so it takes index 0, 摩羯座. Day 25 takes index 1,
			// 水瓶座. Month 12 day 25 wraps through 12 % 12 back to 摩羯座.
			String star = STARS[day < STAR_START[month - 1] ? month - 1 : month % 12];
			return String.format(ageFormat, age) + " " + star;
		} catch (Exception e) {
			return birth;
		}
	}
}
