/*
 * Holds a floor's id, name, brief text and coordinate strings, plus a float that starts at -1000.
 */
package com.melridex.mbsmap;

public final class FloorInfo {
	public String mId = null;
	public String mNm = null;
	public String mBrief = null;
	public String mX = null;
	public String mY = null;
	public String mCX = null;
	public String mCY = null;
	public float mNar = -1000.0F;

	/**
	 * The new instance gets the id, name and both coordinate pairs; its other fields keep their
	 * defaults.
	 */
	public final FloorInfo copyNew() {
		FloorInfo poi = new FloorInfo();
		poi.mId = this.mId;
		poi.mNm = this.mNm;
		poi.mX = this.mX;
		poi.mY = this.mY;
		poi.mCX = this.mCX;
		poi.mCY = this.mCY;
		return poi;
	}

}
