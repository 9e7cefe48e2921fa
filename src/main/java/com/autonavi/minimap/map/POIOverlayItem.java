/*
 * Map item for one POI. It adds an id, address, city code and name, and an indoor-map flag to the
 * tip text and phone held by the base item. itemCopy layers the address and city fields over the
 * base copy.
 */
package com.autonavi.minimap.map;

public class POIOverlayItem extends TipItemizedOverlayItem {
	
	private String mAddress;
	private String mPoiID;
	private String mCityCode;
	private String mCityName;
	private boolean haveIndoorMap = false;
	
	public POIOverlayItem(String id, GeoPoint point, String title, String snippet, String address, String phonenum, int icon, boolean _haveIndoorMap) {
		super(point);
		setHaveIndoorMap(_haveIndoorMap);
		// Icons below 1000 or above 10000 get anchor 6; icons in 1000..10000 keep the base anchor.
		if(icon < 1000 || icon > 10000) {
			setAnchor( 6 );
		}
		mAddress = address;
		setPhone(phonenum);
		setTipContent(title);
		// A null or empty snippet falls back to the address, which may itself be null.
		if ( snippet != null && snippet.length() > 0 ) {
			mSnippet = snippet; 
		} else {
			mSnippet = mAddress;
		}
		mPoiID = id;
	}

	public void setPOIID(String id){
		mPoiID = id;
	}
	
	public String getPoiID(){
		return mPoiID;
	}
	
	public void setAddress(String address){
		mAddress = address;
	}
	
	public String getAddress(){
		return mAddress;
	}
	
	public void setCityCode(String citycode){
		mCityCode = citycode;
	}
	
	public String getCityCode(){
		return mCityCode;
	}
	
	public void setCityName(String cityname){
		mCityName = cityname;
	}
	
	public String getCityName(){
		return mCityName;
	}
	
	/**
	 * Only the address and city fields are copied beyond the base fields, and only when the source
	 * is a POIOverlayItem; the POI id and indoor flag stay as they were.
	 */
	@Override
	public void itemCopy(TipItemizedOverlayItem item){
		super.itemCopy(item);
		if(item instanceof POIOverlayItem){
			POIOverlayItem poiItem = (POIOverlayItem)item;
			mAddress = poiItem.getAddress();
			mCityName = poiItem.getCityName();
			mCityCode = poiItem.getCityCode();
		}
	}

	public boolean isHaveIndoorMap() {
		return haveIndoorMap;
	}

	public void setHaveIndoorMap(boolean haveIndoorMap) {
		this.haveIndoorMap = haveIndoorMap;
	}
}
