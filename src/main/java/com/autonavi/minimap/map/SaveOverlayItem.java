/*
 * Saved-point item with an address, city, content, an id string and a record id that links it to
 * its stored record. The snippet starts as the address. itemCopy carries all these fields over
 * from another saved item.
 */
package com.autonavi.minimap.map;

public class SaveOverlayItem extends TipItemizedOverlayItem {
	/**
	 * Stays 0 until setRecordID; SaveOverlay compares it with PoiSaveFileCookie.mFocusRecordID to
	 * choose the focused item.
	 */
	private int recordID = 0;//默认记录id为0

	public SaveOverlayItem(GeoPoint point, String title, String snippet, String address, String phonenum, int icon) {
		super(point);
		setAnchor( 5 );
		
		mAddress = address;
		setPhone(phonenum);
		setTipContent(title);
		mSnippet = mAddress;
	}
	private String mAddress;
	private String mCityCode;
	private String mCityName;
    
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
	
	private String mId;
	private String mContent; 
	
	public void setContent(String content)
	{
		mContent = content;
	}
	
	public String getContent()
	{
		return mContent;
	}
	public String getMid() {
		return mId;
	}
	public void setMid(String id) {
		this.mId = id;
	}
	
	/**获取记录ID*/
	public int getRecordID() {
		return recordID;
	}
	/**设置记录ID*/
	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
	
	@Override
	public void itemCopy(TipItemizedOverlayItem item){
		super.itemCopy(item);
		// Besides the address and city fields, the copy also carries the content, record id and id
		// string, but only when the source is a SaveOverlayItem.
		if(item instanceof SaveOverlayItem){
			SaveOverlayItem oItem = (SaveOverlayItem)item;
			mAddress = oItem.getAddress();
			mCityName = oItem.getCityName();
			mCityCode = oItem.getCityCode();
			mContent = oItem.getContent();
			recordID = oItem.recordID;
			mId = oItem.getMid();
		}
	}
	
}
