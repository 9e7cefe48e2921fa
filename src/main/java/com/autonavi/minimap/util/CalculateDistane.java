/*
 * Measures distances by converting two level-20 VirtualEarthProjection pixel positions to CDPoints
 * and passing them to ProjectionUtil.ComputeFormCD. The overloads measure from the latest GPS
 * location and format the result with MapUtil.getLengDesc.
 */
package com.autonavi.minimap.util;

import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;

/**
 * 计算两点之间的距离
 */
public class CalculateDistane {
	
	public  static int calcDist(int xPos1,int yPos1,int xPos2,int yPos2){
		ProjectionUtil pUtil = new ProjectionUtil() ;
		CDPoint dPnt1 = VirtualEarthProjection.PixelsToLatLong(xPos1,yPos1,20) ;
		CDPoint dPnt2 = VirtualEarthProjection.PixelsToLatLong(xPos2,yPos2,20) ;
		// Passes each point's y before its x.
		int iD =   pUtil.ComputeFormCD(dPnt1.y, dPnt1.x,dPnt2.y, dPnt2.x);
		return iD ;
	}
	
	public static String calDistanceStr(int x, int y){
		int dis = 0;
		GeoPoint g = LocationActivity.mGpsController.getLatestLocation();
		if(g != null){
			dis = calcDist(g.x, g.y, x, y);
		}
		// Returns null instead of text when there is no location fix or the distance is not
		// positive.
		return dis > 0? MapUtil.getLengDesc(dis): null;
	}
	
	/**
	 * 计算当前位置到点的距离
	 * @param poi
	 * @return
	 */
	public static String calDistanceStr(POI poi){
		// 计算当前点的距离
		GeoPoint g = LocationActivity.mGpsController.getLatestLocation();
		// mDistance is reset first, so a POI keeps 0 rather than a stale value when there is no
		// fix.
		poi.mDistance = 0;
		if(g != null){
			poi.mDistance = calcDist(g.x, g.y, poi.getX(), poi.getY());
		}
		return poi.mDistance > 0? MapUtil.getLengDesc(poi.mDistance): null;
	}
}
