/*
 * Holds polylines as LineItems of GeoPoints with color, pixel width and style, and shows them in
 * two ways. In GL map mode it registers a native overlay at construction and hands each line of
 * two or more points to the MapView. It also strokes every line on the canvas in the non-shadow
 * draw pass. It can compute the bounding box of all points, either to zoom the map or to return it
 * as a Rect.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;

import com.autonavi.minimap.data.LineItem;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ResUtil;

import java.util.ArrayList;

public class LinerOverlay extends Overlay {
	ArrayList<LineItem> lines;
	Context mContext;
	MapView mMapView;

	public LinerOverlay(Context context, MapView mapView) {
		lines = new ArrayList<LineItem>();
		lines.clear();
		mContext = context;
		mMapView = mapView;
		
		if (MapContainer.mMode == MapContainer.MODE_GLMAP){
			add2Native(mapView);
		}
	}
	
	public void setMapView(MapView aMap)
	{
		mMapView = aMap;
	}
	/**
	 * Uses this object's hash code as the overlay code and keeps the returned handle in inst,
	 * which the later native calls need.
	 */
	public void add2Native(MapView mapView) {
		int code = hashCode();
		setCode(code);
		inst = mapView.AddOverlay(1, 0, code);
	}
	/**
	 * Every line is kept for canvas drawing, but only lines with at least two points reach the
	 * native overlay.
	 */
	public void addLineItem(LineItem lineItem) {
		lines.add(lineItem);
		if (lineItem.points.length > 1) {
			mMapView.AddLineOverlayItem(inst,lineItem.hashCode(),
						lineItem.points,lineItem.color,lineItem.width,lineItem.styleId);
		}
	}

	public void addLine(int[] x, int[] y, int width, int color) {
		addLine(x, y, width, color, 0);
	}

	/**
	 * Width is given in dp and stored in pixels; y must have at least as many entries as x.
	 */
	public void addLine(int[] x, int[] y, int width, int color, int styleId) {
		int lenWidth = ResUtil.dipToPixel(mContext, width);
		

		LineItem lineItem = new LineItem();
		lineItem.points = new GeoPoint[x.length];
		for (int i = 0; i < x.length; i++) {
			lineItem.points[i] = new GeoPoint();
			lineItem.points[i].x = x[i];
			lineItem.points[i].y = y[i];
		}
		lineItem.width = lenWidth;
		lineItem.color = color;
		lineItem.styleId = styleId;
		addLineItem(lineItem);
	}

	protected void paintLines(Canvas canvas) {
		for (int i = 0; i < lines.size(); i++) {
			LineItem line = lines.get(i);
			paintLine(canvas, line);
		}
	}
	
	@Override
	public int getSize() {
		return lines != null ? lines.size() : 0;
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		// Lines are drawn only in the non-shadow pass, after the base overlay has drawn.
		if (!shadow) {

			super.draw(c, mapView, shadow);

			for (int i = 0; i < lines.size(); i++) {
				LineItem line = lines.get(i);
				paintLine(c, line);
			}

		}
	}

	/**
	 * Builds one path through the projected points. styleId 0 draws a solid line, 1 draws 5-pixel
	 * dashes and gaps with phase 1, and any other value draws nothing.
	 */
	protected void paintLine(Canvas canvas, LineItem line) {
		Paint paint = new Paint();
		paint.setColor(line.color);
		paint.setStrokeWidth(line.width);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Path path = new Path();

		int pntCount = line.points.length;

		Point pnt = new Point();
		Projection projection = mMapView.getProjection();
		for (int i = 0; i < pntCount; i++) {
			projection.toPixels(line.points[i], pnt);
			if (i == 0) {
				path.moveTo(pnt.x, pnt.y);
			} else {
				path.lineTo(pnt.x, pnt.y);
			}
		}
		if (line.styleId == 0) {
			canvas.drawPath(path, paint);
		} else if (line.styleId == 1) {
			PathEffect pEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 },
					1);
			paint.setPathEffect(pEffect);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Zooms the map to the minimum and maximum x and y over all points; with no points the
	 * starting extremes are passed unchanged.
	 */
	public void setMapWithLines() {
		int minX = 999999999;
		int maxX = -999999999;
		int minY = 999999999;
		int maxY = -999999999;
		for (int i = 0; i < lines.size(); i++) {
			LineItem line = lines.get(i);
			for (int j = 0; j < line.points.length; j++) {
				GeoPoint gp = line.points[j];
				minX = Math.min(minX, gp.x);
				minY = Math.min(minY, gp.y);
				maxX = Math.max(maxX, gp.x);
				maxY = Math.max(maxY, gp.y);
			}
		}
		
		mMapView.setMapZoom(minX, minY, maxX, maxY);
	}
	
	/**
	 * The Rect's left and top hold the minimum x and y, and its right and bottom the maximum;
	 * returns null when there are no lines.
	 */
	public Rect getBound() {
		if (lines.size() != 0) {
            int minX = 999999999;
            int maxX = -999999999;
            int minY = 999999999;
            int maxY = -999999999;
            for (int i = 0; i < lines.size(); i++) {
                LineItem lineItem = lines.get(i);
                for (int j = 0; j < lineItem.points.length; j++) {
                	minX = Math.min(minX, lineItem.points[j].x);
                	minY = Math.min(minY, lineItem.points[j].y);
                	maxX = Math.max(maxX, lineItem.points[j].x);
                	maxY = Math.max(maxY, lineItem.points[j].y);
                }
            }   
            Rect rect = new Rect();
            rect.set(minX, minY, maxX, maxY);
            return rect;
		}
		return null;
	}
	
	/**
	 * The native overlay is cleared only when lines exist, while the Java list is cleared every
	 * time.
	 */
	public void clear() {
		if (lines.size() > 0){
			mMapView.ClearOverlay(inst);
		}
		lines.clear();
	}

}
