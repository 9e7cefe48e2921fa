/*
 * Forwards map commands to a MapView. Setting the center, zoom and angle is done by posting
 * messages with what 0, 1 and 2 to a MapControllerHandler built with this controller.
 * animateTo(GeoPoint) instead sets the center directly and invalidates.
 */
package com.autonavi.minimap.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;

import unnamed.MapControllerHandler;

public class MapController {

	private MapView mMapView;

	public MapController(final MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Static accessor that returns the private map view of the given controller.
	 */
	public static MapView getMapView(MapController controller) {
		return controller.mMapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point.x, point.y);
		mMapView.postInvalidate();
	}

	public void animateTo(GeoPoint gp, Message message) {
		this.setCenter(gp);
		mMapView.postInvalidate();
	}

	public void animateTo(GeoPoint gp, Runnable action) {
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	public void scrollBy(int x, int y) {
	}

	public void stopAnimation(boolean jumpToFinish) {
	}

	public void stopPanning() {
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
	}

	public void setCenter(GeoPoint point) {
		// 0: 移动中心点
		Message msg = mHandler.obtainMessage(0);
		msg.obj = point;
		mHandler.sendMessage(msg);
	}

	public void setCenterE6(GeoPoint p) {

		// p.y and p.x are divided by 1e6 and passed as latitude and longitude (for example
		// 39900000 becomes 39.9) to get pixel coordinates at level 20.
		Point px = VirtualEarthProjection.LatLongToPixels(p.y / 1e6, p.x / 1e6,
				20);
		setCenter(new GeoPoint(px.x, px.y));

	}

	public int setZoom(int level) {
		// 1: 设置缩放级别
		Message msg = mHandler.obtainMessage(1);
		msg.arg1 = level;
		mHandler.sendMessage(msg);
		// sendMessage only enqueues the message, so the value returned is the zoom level before
		// the requested change.
		return mMapView.getZoomLevel();
	}

	public boolean zoomInFixing(int xPixel, int yPixel) {
		return true;
	}

	public boolean zoomIn() {
		return true;
	}

	public boolean zoomOutFixing(int xPixel, int yPixel) {
		return true;
	}

	public boolean zoomOut() {
		return true;
	}

	/**
	 * 翻转地图，方位
	 * 
	 * @param angle
	 *            设置成某度
	 * @return 当前地图角度
	 */
	public int setAngle(int angle) {

		// 2: 设置地图角度
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = angle;
		mHandler.sendMessage(msg);
		// As with setZoom, this returns the angle from before the queued change.
		return mMapView.getMapAngle();

	}


	/**
	 * A field initializer runs before the constructor body, so the handler exists before any
	 * method can send to it.
	 */
	private Handler mHandler = new MapControllerHandler(this);
}
