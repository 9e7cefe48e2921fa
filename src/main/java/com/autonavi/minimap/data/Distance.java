/*
 * Holds a distance as two strings, a number and a unit, set through the constructor or the
 * setters; nothing is parsed or checked.
 */
package com.autonavi.minimap.data;

public class Distance {

	public Distance() {
	}
 
	public Distance(String num, String unit) {
  
		mNUM = num;
		mUNIT = unit;
	}

	String mNUM;

	public String getmNUM() {
		return mNUM;
	}

	public void setmNUM(String mNUM) {
		this.mNUM = mNUM;
	}

	public String getmUNIT() {
		return mUNIT;
	}

	public void setmUNIT(String mUNIT) {
		this.mUNIT = mUNIT;
	}

	String mUNIT;

}
