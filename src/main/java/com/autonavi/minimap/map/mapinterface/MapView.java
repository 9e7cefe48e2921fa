/*
 * Declares the operations a map view offers its callers. These cover camera control (center, zoom
 * level, angle and camera degree, each with animated or destination variants) and conversion
 * between pixels and geographic points. They also cover overlays addressed by integer ids, holding
 * points, lines and GPS items with focus and visibility, plus drawing of navigation routes, cars
 * and end points. The rest are lifecycle pauses and resumes and Android view duties such as
 * invalidation, posting runnables and adding child views. The interface fixes no call order;
 * implementations define the behavior.
 */
package com.autonavi.minimap.map.mapinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.MapController;
import com.autonavi.minimap.map.MapLabelItem;
import com.autonavi.minimap.map.MapListener;
import com.autonavi.minimap.map.MapMotion;
import com.autonavi.minimap.map.Overlay;
import com.autonavi.minimap.map.Projection;
import com.autonavi.minimap.map.TipTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * @descr:地图MapView接口，定义了地图的各种操作方法
 */
public interface MapView {
	void addMarkerBitmap(int markerId, final Bitmap bm);
	
	void SetNaviCar(int type, int x, int y, int angle);

	void SetNaviOverlay(int NaviFlag, GeoPoint[] showPoint,
		GeoPoint[] greenPoint, GeoPoint[] redPoint, int colorBlue,
		int colorGreen, int colorRed, GeoPoint moveFlag, int moveColor,
		GeoPoint gpsPoint, Point car);

	void SetNaviEndPoint(int flag, int hotx, int hoty);

	void SetNaviTexture(int naviColor, int moveColor, int backGroundColor,
		int empty);

	void SetNaviMode(int mode, int type);

	/**
	 * Separate from onPause and onResume: renderPause and renderResume form a pair of their own.
	 */
	void renderPause();

	/**
	 * Returns an int, and the item, visibility, focus and clear methods below pick their overlay
	 * by an int id.
	 */
	int AddOverlay(int type, int flag, int bFront);

	void setMapListener(MapListener mapListener);

	void addView(final View v, MapContainer.LayoutParams lp);

	Context getContext();

	boolean isZooming();

	void animateTo(GeoPoint gp);

	Rect getPixel20Bound();

	int getMapZoom(int maxzoom, int minzoom, int maxangle, int minangle);

	Projection getProjection();

	int getCenterX();

	int getCenterY();

	float getScale();

	GeoPoint getMapCenter();

	GeoPoint fromPixels(int px, int py);

	int getVisibility();

	ViewGroup getContainer();

	void animateZoomTo(float zoomLevel);

	void animateRoateTo(int dst_angle);

	void setMapLevel(int level);

	void setCameraDegree(int degree);

	void setMapDstFlyoverAngle(int fangle);

	void postInvalidateDelayed(long delayMilliseconds);

	/**
	 * Takes an output Point and also returns a Point.
	 */
	Point toPixels(GeoPoint in, Point out);

	void postInvalidate();

	List<Overlay> getOverlays();

	void AddLineOverlayItem(int overlayID, int flag, GeoPoint[] points,
		int count, int color, int width);

	void zoomOut();

	void zoomIn();

	void destoryMap();

	void SetOverlayVisible(int overlayid, boolean visible);

	void onPause();

	void onResume();

	void setStiState(boolean visibilitystate);

	void renderResume();

	void setTrafficState(boolean bOpen);

	int getMaxZoomLevel();

	int getMinZoomLevel();

	float getGLUnitWithWinByY(int centerY, int i);

	void setMapCenter(int x, int y);

	void animateUnResoreMap(int stiHeight);

	Overlay getOverlay(int i);

	TipTrigger getTipTrigger();

	void AddPointOverlayItem(int overlayID, int pnt_uindex, int lon, int lat,
		int drawable, boolean visible);

	/**
	 * Unlike AddPointOverlayItem, visibility here is an int rather than a boolean, as is the
	 * center lock in SetGpsOverlayCenterLocked.
	 */
	void AddGpsOverlayItem(int overlayid, int pid, int lon, int lat, int angle,
		int type, int accuracy, int visible);

	void FocusOverlayItem(int overlayId, int itemId);

	void SetGpsOverlayCenterLocked(int overlayid, int bCenterLocked);

	void SetGpsOverlayAngle(int overlayId, int itemId, int angle);

	void ClearOverlay(int flagid);

	int getZoomLevel();

	void setMapCenterScreen(int x, int y);

	void ClearFocus(int overlayid);

	void setMapAngle(int angle);

	int getHeight();

	int getWidth();

	void setLogoBitmap(int resid);

	void setMapDstCenter(GeoPoint gp);

	/**
	 * Takes the current level and angle together with destination level and angle in one call,
	 * beside the separate setMapDstAngle and setMapDstCenter setters.
	 */
	void setMapZoom(int MapLevel, int MapAngle, int DstLevel, int DstAngle);

	int getMapAngle();

	int getCameraDegree();

	void setMapDstAngle(int dangle);

	void setZoomLevel(int level);

	void setSvrUrl(String SvrUrl);

	String getSvrUrl();

	boolean postDelayed(Runnable runnable, long delayMillis);

	MapMotion getMapMotion();

	void animateResoreMap();

	MapController getController();

	ArrayList<MapLabelItem> getLabelItems();
	
	ArrayList<String> getScreenTiles();
	
	void removeOverlayItem(int flagid, int index);

}
