package com.autonavi.minimap.map.bmap;

import android.graphics.Canvas;
import android.graphics.Point;

import com.autonavi.minimap.map.Base2DMapView;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.layer.TileMapLayer;
import com.autonavi.minimap.map.vmap.Projection;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;

import java.util.ArrayList;

/**
 * The satellite (bitmap base map) tiles of a 2-D map view. No satellite tile source exists
 * here, so there are no tiles to load or draw.
 */
public class BaseMapTileMapLayer extends TileMapLayer {

	public BaseMapTileMapLayer(Base2DMapView mapView) {
		super(mapView);
	}

	public ArrayList getCurScreenGridList() {
		return mapView.getCurScreenGridList();
	}

	public void loadBMtilesData2(ArrayList grids, boolean refresh) {
	}

	@Override
	public void init() {
	}

	@Override
	public void paint(Canvas canvas) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void loadPreZoomtile() {
	}

	/** longitude and latitude in 1/3600000 degree, to the map's level-20 pixels */
	@Override
	public boolean translateGPSOffset(int longitude, int latitude, GeoPoint point) {
		Point p = VirtualEarthProjection.LatLongToPixels(longitude, latitude, 20);
		GeoPoint offset = Projection.offsetCoordinat(p.x, p.y);
		point.x = offset.x;
		point.y = offset.y;
		return true;
	}
}
