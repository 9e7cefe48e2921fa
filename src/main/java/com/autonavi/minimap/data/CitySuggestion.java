/*
 * Plain holder for a suggested city's names, codes and result count.
 */
package com.autonavi.minimap.data;

public class CitySuggestion {
	public String name;
	public String ename;
	public int resultnum;
	public String citycode;
	public String adcode;
}
