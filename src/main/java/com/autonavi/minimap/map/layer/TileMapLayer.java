/*
 * Abstract base for a map layer drawn onto a Canvas, bound to a Base2DMapView whose context the
 * constructor copies, so that view must be non-null. Subclasses supply init, paint, destroy,
 * zoom-tile preloading and GPS coordinate translation.
 */
package com.autonavi.minimap.map.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.autonavi.minimap.map.Base2DMapView;
import com.autonavi.minimap.map.GeoPoint;

public abstract class TileMapLayer {
	
	//普通图
	public final static int LAYERTYPE_BASE 		= 0;
	
	//路况时间轴图
	public final static int LAYERTYPE_TRAFFIC 	= 1;
	
	public Paint paint = new Paint();
	
	public int layerType = TileMapLayer.LAYERTYPE_BASE;

	public Context mContext;
	
	public Base2DMapView mapView;
	
	/**
	 * Starts true and is changed only through setVisiable.
	 */
	protected boolean visiable = true;
	
	public TileMapLayer(Base2DMapView mapView) {
		this.mapView 	= mapView;
		this.mContext 	= mapView.mContext;
	}
	
	public void setVisiable(boolean vis){
		visiable = vis;
	}
	
	public boolean getVisiable() {
		return visiable;
	}

	public abstract void init();
	
	public abstract void paint(Canvas canvas);

	public abstract void destroy();
	
	public abstract void loadPreZoomtile();
	
	public abstract boolean translateGPSOffset(int longitude, int latitude, GeoPoint point);
	
}
