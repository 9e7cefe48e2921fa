/*
 * Overlay item that adds popup data to OverlayItem: tip text, a phone number, the marker anchor, a
 * flag for whether its popup responds to taps, and list and page indexes. TipItemizedOverlay
 * refreshes a bound item in place with itemCopy instead of replacing it, and resets the tap flag
 * with reset.
 */
package com.autonavi.minimap.map;

/**
 * 带TIP的重叠物,可以用于多数据对象的PIN绘制
 *
 *
 */
public class TipItemizedOverlayItem extends OverlayItem
{

	/**
	 * 通用图标绘制原点：图标中心
	 */	
	public static final int ANCHOR_CENTER =5;

	/**
	 * 通用图标绘制原点：图标底部中心。适用于气泡
	 */	
	public static final int ANCHOR_BOTTOMCENTER =6;
	
	/**
	 * 图标绘制原点,缺省为图标中心
	 */	
	private int mDrawableAnchor = ANCHOR_CENTER;
	
	/**
	 * 气泡项显示文字
	 */
    private String	mTipContent =null;
    /*
     * 气泡数据项是否允许响应气泡单击
     */
    private boolean  bResponseOnTipTap =true;
    
    /*
     * 覆盖物电话
     */
    private String mPhoneNumber = "";
    
    /**
     * Stays -1 until setIndex is called; the page index starts at 0.
     */
    private int mIndex = -1;
    
    private int mPageIndex = 0;
    
    /**
	 * 构造器
	 * 
	 * 以指定的geopoint和默认的title和snippet做为参数
	 * @param  point 该marker在投影上的geopoint坐标
	 */
	public TipItemizedOverlayItem(GeoPoint point)	{

		// Every item starts with title "TIP" and an empty snippet, and reset turns the
		// tap-response flag on.
		super(point, "TIP", "");
		reset();
	}
	
	/**
	 * Restores only the tap-response flag; text, phone, anchor and position are left as they are.
	 */
	public void reset() {
		bResponseOnTipTap = true;
	}
	
	/**
	 * Copies anchor, tip text, tap flag, phone, coordinates, snippet and title, but not markerID,
	 * index or page index. Coordinates go into this item's own point object. A null argument
	 * throws.
	 */
	public void itemCopy(TipItemizedOverlayItem item) {
	    this.mDrawableAnchor = item.getAnchor();
	    this.mTipContent  = item.getTipContent();
	    this.bResponseOnTipTap = item.getResponseOnTipTap();
	    this.mPhoneNumber = item.getPhone();
	    this.mPoint.x = item.mPoint.x;
	    this.mPoint.y = item.mPoint.y;
	    this.mSnippet = item.mSnippet;
	    this.mTitle = item.mTitle;
	}

    /*
     * 设置气泡显示文字
     * tipContent 显示文字
     */
	public void setTipContent(String  tipContent){
		mTipContent=tipContent;
	}
	
    /*
     * 获得气泡显示文字
     */	
	public String getTipContent(){
		return mTipContent;	
	}
    /*
     * 设置说明文字
     * snippet 说明文字
     */
	public void setSnippet(String snippet) {
		mSnippet=snippet;
	}
	
    /*
     * 获得说明文字
     */
	public String getSnipper() {
		return mSnippet;
	}
    /*
     * 设置图标的绘制基点:通常默认是CENTER,在
     * 气泡时候可以设置为@ANCHOR_BOTTOMCENTER.
     */

	public void setAnchor(int  anchor) {
		mDrawableAnchor=anchor;
	}
	
    /*
     * 获得ICON的绘制锚点
     * @return  返回ICON的锚点@Anchor.
     */
	public int getAnchor() {
		return mDrawableAnchor;
	}
    /*
     * 设置覆盖物是否响应气泡单击
     * @param b 响应为True,其他为false  
     */
	public void setResponseOnTipTap(boolean b){
		this.bResponseOnTipTap=b;
	}
	
    /*
     * 获取覆盖物是否响应气泡单击
     */
	public boolean getResponseOnTipTap(){
		return this.bResponseOnTipTap ;
	}
	
    /*
     * 设置覆盖物电话
     * @param phonenumber 电话号码
     */
    public void setPhone(String phonenumber) {
    	mPhoneNumber=phonenumber;
    }
    
    /*
     * 获取覆盖物电话
     */
    public String getPhone() {
    	return mPhoneNumber;
    }
    
    /*
     * 设置覆盖物的markerID
     * markerid 图标的ID  
     */
    public void setMarkerID(int markerid) {
    	// TipOverlayView treats -1 here as "use the overlay's default marker id".
    	this.markerID=markerid;
    }
    
    /*
     * 获取覆盖物的markerID
     */
    public int getMarkerID() {
    	return this.markerID;
    }
    
    public void setIndex(int index) {
    	this.mIndex = index;
    }
    
    public int getIndex() {
    	return this.mIndex;
    }
    
    public void setPageIndex(int pageIndex) {
    	this.mPageIndex = pageIndex;
    }
    public int getPageIndex() {
    	return this.mPageIndex;
    }
};
