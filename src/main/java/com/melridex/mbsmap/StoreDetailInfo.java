/*
 * A data holder returned by StoreDetailParser.getStoreInfo and read by
 * StoreDetailActivity.showDetail. Every field starts null, and lat and lng stay text.
 */
package com.melridex.mbsmap;

/**
 * One store's details as the store detail XML gives them, all kept as strings.
 */
public class StoreDetailInfo {
	public String id = null;
	public String mPos = null;
	public String mTel = null;
	public String mBrandNm = null;
	public String mLogo = null;
	public String mBrandBrief = null;
	public String mMallNm = null;
	public String mMallAddr = null;
	public String lat = null;
	public String lng = null;
}
