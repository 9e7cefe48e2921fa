/*
 * Plain serializable holder of one city's string fields; only code can change after construction.
 */
package com.autonavi.minimap.layout;

import java.io.Serializable;

/**
 * One city of the built-in table: its group (province, or "直辖市"), name, code, centre (cx, cy),
 * zoom level, short letters and pinyin. Cities sort by pinyin, as the city lists show them.
 */
public class City implements Comparable<City>, Serializable {
	private static final long serialVersionUID = 1L;
	protected String province;
	protected String city;
	protected String code;
	/**
	 * Coordinates and level are kept as strings and are not parsed here.
	 */
	protected String cx;
	protected String cy;
	protected String level;
	protected String initial;
	protected String pinyin;

	public City(String province, String city, String code, String cx, String cy, String level,
			String initial, String pinyin) {
		this.province = province;
		this.city = city;
		this.code = code;
		this.cx = cx;
		this.cy = cy;
		this.level = level;
		this.initial = initial;
		this.pinyin = pinyin;
	}

	public int compareTo(City another) {
		// Ignores case, so "beijing" sorts before "Shanghai". A null pinyin on either side throws
		// here.
		return pinyin.compareToIgnoreCase(another.pinyin);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The only setter, so code is the one field that can change after construction.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getCx() {
		return cx;
	}

	public String getCy() {
		return cy;
	}

	public String getLevel() {
		return level;
	}

	public String getInitial() {
		return initial;
	}

	public String getPinyin() {
		return pinyin;
	}
}
