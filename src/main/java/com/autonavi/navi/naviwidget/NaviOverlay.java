/*
 * Map overlay for navigation with two drawing paths. The canvas path (draw) fetches the driven and
 * remaining routes as Path objects from the engine singleton, strokes them, and draws a car arrow
 * at the engine's map center, rotated by the car direction when not in map mode. The native path
 * (draw_v2) relies on the registration that add2Native performs at construction: it passes route
 * point arrays, colors, line width and car pose to SetNaviOverlay using the handle inst, then sets
 * the end point once a route exists. recyclyNaviArrow clears the native overlay and drops the
 * bitmaps and paints.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.Overlay;
import com.autonavi.minimap.map.OverlayMarker;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.navi.AutoNaviEngine;

import java.util.ArrayList;

public class NaviOverlay extends Overlay {

	/**
	 * ARGB color of the already-driven part of the route, used by both drawing paths.
	 */
	private int overRouteColor = 0xDD9A0368;
	/**
	 * ARGB color of the route still ahead, used by both drawing paths.
	 */
	private int nextRouteColor = 0xAA097DFF;	

	private int nextRouteColorBorder = 0xFF6C0550;

	/**
	 * Reused screen-point buffer for the car position; drawNaviCar is synchronized, so writes to
	 * it happen one at a time.
	 */
	private Point carPos = new Point();
	private Bitmap naviArrow;
	private Bitmap endImg;
	
	private Context mContext;
	private Paint paint;
	private Paint drovePaint;
	
	private MapView mapView;
	
	private int naviArrowWidth;
	private int naviArrowHeight;
	
	/**
	 * Decodes both markers and caches the arrow size before registering natively, so the overlay
	 * is attached to the map as soon as it is constructed.
	 */
	public NaviOverlay(Context context, MapView mapview) {
		naviArrow = BitmapFactory.decodeResource(context.getResources(),R.drawable.marker_gpstracker);
		endImg = BitmapFactory.decodeResource(context.getResources(),R.drawable.v3_icon_zhongdian);
		
		mapView = mapview;
		this.mContext = context;
		
		naviArrowWidth = naviArrow.getWidth();
		naviArrowHeight = naviArrow.getHeight();
		initPaint();
		add2Native(mapview);
	}
	
	public void add2Native(MapView mapview)
	{
		// The object's hashCode serves as its code; AddOverlay returns the handle kept in inst,
		// and every later native call on this overlay goes through it.
		int code = this.hashCode();
		setCode(code);
		inst = mapview.AddOverlay(3, 0, code);
		
		int tex1 = 1007;
		int tex2 = 1004;
		int tex3 = 0x0f;
		
		// 先加载纹理图标,再设置导航纹理
		OverlayMarker.getIconDrawable(mContext, tex1);
		OverlayMarker.getIconDrawable(mContext, tex2);
		OverlayMarker.getIconDrawable(mContext, tex3);
		
		mapview.SetNaviTexture(inst, tex1, tex2, tex3);
	}
	
	public void setMapView(MapView mapview)
	{
		mapView = mapview;
	}
	
	public int getNaviArrowWidth()
	{
		return naviArrowWidth;
	}

	public int getNaviArrowHeight()
	{
		return naviArrowHeight;
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);

		drovePaint = new Paint();
		drovePaint.setAntiAlias(true);

		drovePaint.setStyle(Paint.Style.STROKE);
		drovePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void drawNaviLine(Canvas canvas) {
		// The engine rebuilds its paths before the getters are read; if either path is null, no
		// line is drawn.
		AutoNaviEngine.getInstance().setNaviPathLine2();
		Path drovePath = AutoNaviEngine.getInstance().getDrovePath();
		Path drivePath = AutoNaviEngine.getInstance().getDrivePath();
		if (drivePath != null && drovePath != null) {

			// The remaining route is drawn 11 pixels wide first, then the 10-pixel driven route on
			// top of it.
			paint.setColor(nextRouteColor);
			paint.setStrokeWidth(11f);
			canvas.drawPath(drivePath, paint);

			drovePaint.setColor(overRouteColor);
			drovePaint.setStrokeWidth(10f);
			canvas.drawPath(drovePath, drovePaint);
		}
	}
	
	private boolean  drawNaviLine_v2(MapView mapview,GeoPoint center,Point screen) 
	{
		// Asks the engine to refresh its point lists, then copies them into arrays for the native
		// call.
		AutoNaviEngine.getInstance().setNaviPathLineV2();
		ArrayList<GeoPoint> drovePath = AutoNaviEngine.getInstance().getDrovePath_v2();
		ArrayList<GeoPoint> drivePath_v2 = AutoNaviEngine.getInstance().getDrivePath_v2();
		
		try {
			if (drivePath_v2 != null && drovePath != null) 
			{
				int c1 = drovePath.size();
				int c2 = drivePath_v2.size();
				GeoPoint[] pnts_over = new GeoPoint[c1];
				for (int i = c1 - 1; i >= 0; i--) {
					pnts_over[i] = drovePath.get(i);
				}
				GeoPoint[] pnts_next = new GeoPoint[c2];
				for (int i = 0; i < c2; i++) {
					pnts_next[i] = drivePath_v2.get(i);
				}
				
				GeoPoint carPos = AutoNaviEngine.getInstance()
						.getAutoNaviMapCenter();
				
				int naviLineWidth = 14;//需要动态获取屏幕尺寸
				
				// This runs even when both lists are empty; the return value is true only if
				// either list has points, which decides whether draw_v2 sets the end point.
				mapView.SetNaviOverlay(inst, pnts_over, pnts_next, null,
						overRouteColor, nextRouteColor, naviLineWidth, carPos,
						AutoNaviEngine.getInstance().getCarDir(), center,
						screen);
				
				if(c1>0  || c2>0)
				{
					return true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	private synchronized void drawNaviCar(Canvas canvas,	MapView mapView) {
		GeoPoint gp = AutoNaviEngine.getInstance().getAutoNaviMapCenter();

		mapView.getProjection().toPixels(gp, carPos);
		canvas.save();
		// Adds anti-aliasing and bitmap filtering for the rotated arrow; save and restore keep the
		// rotation and filter out of later drawing.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// Both branches rotate exactly when getMapNaviMode() is false, whatever isNaviView()
		// returns; in map mode the arrow is drawn unrotated.
		if (AutoNaviEngine.getInstance().isNaviView()
				&& !AutoNaviEngine.getInstance().getMapNaviMode()) {
			canvas.rotate(AutoNaviEngine.getInstance().getCarDir(),
					carPos.x, carPos.y);
		} else {
			if (!AutoNaviEngine.getInstance().getMapNaviMode()) {
				canvas.rotate(AutoNaviEngine.getInstance().getCarDir(),
						carPos.x, carPos.y);

			}
		}
		// Halving the bitmap size centers the arrow on the car point; for example, a 40x40 arrow
		// at (200,300) is drawn from (180,280).
		canvas.drawBitmap(naviArrow, carPos.x - (naviArrowWidth >> 1),
				carPos.y - (naviArrowHeight >> 1), null);
		canvas.restore();
	}
	
	private void drawStartEndIcon(Canvas canvas) {
	}
	
	private void drawStartEndIcon_v2(MapView mapview) {
		GeoPoint endPoistion = AutoNaviEngine.getInstance()
				.getEndPoistion();
		// Reads the end position directly; draw_v2 calls this only after a route line was sent.
		mapview.SetNaviEndPoint(inst,endPoistion.x,endPoistion.y);
	}
	
	public void draw_v2(MapView mapview,GeoPoint center,Point screen) 
	{
		boolean hasLine = drawNaviLine_v2(mapview, center, screen);
		
		if(hasLine)
		{
			drawStartEndIcon_v2(mapview);
		}
		
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		drawNaviLine(canvas);
		drawNaviCar(canvas, mapView);
		drawStartEndIcon(canvas);
	}
	
	/**
	 * Afterward inst still holds the cleared handle and both paints are null, so the canvas draw
	 * path would throw NullPointerException.
	 */
	public void recyclyNaviArrow() {
		mapView.ClearOverlay(inst);
		
		if (naviArrow != null) {
			naviArrow.recycle();
			naviArrow = null;
		}
		
		if (endImg != null) {
			endImg.recycle();
			endImg = null;
		}
		
		if(paint != null) {
			paint = null;
		}
		
		if(drovePaint != null) {
			drovePaint = null;
		}
	}
	
	public void setNaviMode(MapView mapview, int navi_mode)
	{
		mapview.SetNaviMode(inst, navi_mode);
	}
}
