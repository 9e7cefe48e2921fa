/*
 * Plain mutable record with public string fields, null by default, and an int onlyDynamic starting
 * at 0.
 */
package com.autonavi.minimap.data;

public class ThemeItem {
	public String id;
	public String addonIconURL;
	public String iconURL;
	public String toURL;
	public String desc;
	public String name;
	public int onlyDynamic = 0;
}
