package com.autonavi.minimap.map;

/**
 * 功能：POI类覆盖物元素
 */
public class BannerOverlayItem extends TipItemizedOverlayItem {
	private String mAddress; 			//地址信息
	private String mPoiID;				//POI的ID
	private String mCityCode;			//城市代码
	private String mCityName;			//城市名称 
	
	/**
	 * 创建POI覆盖物元素
	 * 参数：poiID			POI标识	
	 * 参数：pt				POI的GeoPoint坐标
	 * 参数：poiName		POI的名称
	 * 参数：snippet		POI的简述
	 * 参数：address		POI的地址
	 * 参数：phoneNumber	POI的电话号码
	 * 参数：poiType		POI的图标类别
	 */
	public BannerOverlayItem(final String poiID,
			          	     final com.autonavi.minimap.map.GeoPoint pt,			          	    
					 		 final java.lang.String poiName,					 		
					 		 final java.lang.String snippet,
                             final String address,
                             final java.lang.String phoneNumber,
                             final int poiType)
	{
		super(pt);			
		// Types below 1000 use anchor 6. Other types keep the superclass anchor.
		if(poiType < 1000)
			setAnchor(6);
		this.mAddress = address;
		this.setPhone(phoneNumber);
		this.setTipContent(poiName);
		// A null or empty snippet falls back to the address, which may itself be null.
		if(snippet != null && snippet.length()>0)
			this.mSnippet = snippet;
		else
			this.mSnippet = this.mAddress;
		this.mPoiID = poiID;
	}
	/**
	 * 设置POI的ID
	 * 参数：poiid		POI的ID
	 */
	public void setPOIID(String poiid)
	{
		this.mPoiID = poiid;
	}
	/**
	 * 获得POI的ID
	 * 返回值：		POI的ID
	 */
	public String getPoiID()
	{
		return mPoiID;
	}
	/**
	 * 设置POI地址
	 * 参数：address		POI地址
	 */
	public void setAddress(String address)
	{		
		this.mAddress = address;
	} 
	/**
	 * 获得POI的地址
	 * 返回值：		POI地址
	 */
	public String getAddress()
	{
		return mAddress;
	}
	/**
	 * 设置城市代码
	 * 参数：citycode		城市代码
	 */

	public void setCityCode(String citycode)
	{
		mCityCode = citycode;
	}
	/**
	 * 获得城市代码
	 * 返回值：		城市代码
	 */
	public String getCityCode()
	{
		return mCityCode;
	}
	/**
	 * 设置城市名称
	 * 参数：cityname		城市名称
	 */
	public void setCityName(String cityname)
	{
		mCityName = cityname;
	}
	/**
	 * 获得城市名称
	 * 返回值：		城市名称
	 */
	public String getCityName()
	{
		return mCityName;
	}
	/**
	 * 执行ItemData数据的拷贝
	 * 参数：ItemData需要拷贝的数据
	 */
	@Override
	public void itemCopy(TipItemizedOverlayItem ItemData)
	{
		super.itemCopy(ItemData);
		
		// Address and city fields are copied only from a POIOverlayItem. Other sources leave them
		// unchanged, and the POI ID is never copied here.
		if(ItemData instanceof POIOverlayItem)
		{
			POIOverlayItem Item = (POIOverlayItem)ItemData;
			this.mAddress = Item.getAddress();
			this.mCityName= Item.getCityName();
			this.mCityCode= Item.getCityCode();		
		}
	}
}
