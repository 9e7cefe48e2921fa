/*
 * Tip item that adds a success flag, set once a geocode reply arrives. reset clears the flag, and
 * itemCopy copies it only from another GeocodeOverlayItem.
 */
package com.autonavi.minimap.map;

/**
 * 用来显示反地理编码的结果,是GeocodeOverlay的内部元素
 *
 */
public class GeocodeOverlayItem extends TipItemizedOverlayItem{
	private boolean bSuccess = false;

	public GeocodeOverlayItem(GeoPoint point) {
		super(point);
		this.reset();
	}
	
	public void reset() {
		super.reset();
		bSuccess 	= false;
	}

	public void setSuccess(boolean bSuccess) {
		this.bSuccess = bSuccess;
	}
	
	public boolean isSuccess() {
		return this.bSuccess;
	}
		
	public void setNearDesc(String desc) {
		// A null or empty desc keeps the existing snippet.
		if( desc!=null && desc.length()>0 )
		{
			mSnippet = desc;
		}
	}
	
	@Override
	public void itemCopy(TipItemizedOverlayItem item) {
		super.itemCopy(item);
		if( item instanceof GeocodeOverlayItem )
		{
			GeocodeOverlayItem onitem = (GeocodeOverlayItem)item;
			bSuccess = onitem.isSuccess();
		}
		
	}
}
