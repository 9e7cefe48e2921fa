/*
 * Java mirror of a native map projection object, reached through an int handle. Callers set the
 * public camera fields, call recalProjection to push them to native code, and then use the
 * conversion methods. Those methods write results between screen, P20 and G coordinates into the
 * FPoint or GeoPoint the caller supplies. recycle frees the native object and sets the handle to
 * 0.
 */
package com.sydedex.minimap.map.gmap;

import com.autonavi.minimap.map.FPoint;
import com.autonavi.minimap.map.GeoPoint;

public class GLMapState {
	
	public int centerX;
	public int centerY;
	public int cameraDegree;
	public int cameraRouteDegree;
	public int width;
	public int heigth;
	public float zoomer;
	public float zoomScale;
	
	/**
	 * Holds the value nativeCreate returned. After recycle it is 0, and every later call, finalize
	 * included, passes that 0 to native code.
	 */
	int nativeHandle = 0;
	
	public GLMapState () {
		nativeHandle = nativeCreate();
	}
	
	public void recycle () {
		nativeDestroy(nativeHandle);
		nativeHandle = 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		nativeDestroy(nativeHandle);
	}
	
	public void recalProjection ()
	{
		// The fields are read only here, so changes to them do not affect any conversion until
		// this runs again.
		nativeRecal(nativeHandle, centerX, centerY, cameraDegree, cameraRouteDegree, width, heigth, zoomer, zoomScale);
	}
	
	public void screenToMapGPoint(float x, float y, FPoint pt)
	{
		nativeScreenToMapGPoint(nativeHandle, x, y, pt);
	}
	
	public void p20ToGPoint(int x, int y, FPoint pt) 
	{
		nativeP20ToGPoint(nativeHandle, x, y, pt);
	}
	
	public void  p20ToScreenPoint(int x, int y, FPoint pt) 
	{
		nativeP20ToScreenPoint(nativeHandle, x, y, pt);
	}
	
	public void gToScreenPoint(float x, float y, FPoint pt) 
	{
		nativeGToScreenPoint(nativeHandle, x, y, pt);
	}
	
	public void gToP20Point(float x, float y, GeoPoint pt) 
	{
		nativeGToP20Point(nativeHandle, x, y, pt);
	}	

	/**
	 * Writes the scale straight to native code without updating zoomScale. The next
	 * recalProjection passes the zoomScale field to native code again.
	 */
	public void setMapScale(float scale) {
		nativeSetMapZoomScale(nativeHandle, scale);
	}
	
	public void screenToP20Point(float x, float y, GeoPoint geoPoint)
	{
		nativeScreenToP20Point(nativeHandle, x, y, geoPoint);
	}
	
	public float getGLUnitWithWin(int win) 
	{
		return nativeGetGLUnitWithWin(nativeHandle, win);
	}

	public float getGLUnitWithWinByY(int srcY, int dstY) 
	{
		return nativeGetGLUnitWithWinByY(nativeHandle, srcY, dstY);
	}

///////////////////////////////JNI/////////////////////////////////////////////////////////////

	public static native int nativeCreate();
	
	public static native void nativeRecal(int nativeHandle, int centerX, int centerY, int cameraDegree,
			int cameraRouteDegree, int width, int heigth, float zoomer, float zoomScale);
	
	public static native void nativeDestroy(int nativeHandle);
	
	public static native void nativeScreenToMapGPoint(int nativeHandle, float x, float y, FPoint pt);
	
	public static native void nativeP20ToGPoint(int nativeHandle, int x, int y, FPoint pt);
	
	public static native void nativeP20ToScreenPoint(int nativeHandle, int x, int y, FPoint pt);
	
	public static native void nativeGToScreenPoint(int nativeHandle, float x, float y, FPoint pt);
	
	public static native void nativeGToP20Point(int nativeHandle, float x, float y, GeoPoint pt);
	
	public static native void nativeSetMapZoomScale(int nativeHandle, float scale);
	
	public static native void nativeScreenToP20Point(int nativeHandle, float x, float y, GeoPoint geoPoint);

	public static native float nativeGetGLUnitWithWin(int nativeHandle, int win);

	public static native float nativeGetGLUnitWithWinByY(int nativeHandle, int srcY, int dstY);

}
