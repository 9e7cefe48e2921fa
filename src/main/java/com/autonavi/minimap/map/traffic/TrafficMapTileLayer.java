package com.autonavi.minimap.map.traffic;

import android.graphics.Canvas;
import android.graphics.Point;

import com.autonavi.minimap.map.Base2DMapView;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.layer.TileMapLayer;
import com.autonavi.minimap.map.vmap.Projection;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;

import java.io.File;
import java.util.ArrayList;

/**
 * The traffic tiles over the map: the screen's tiles are read from the disk cache into MapCache
 * (which drops them after ten minutes) and drawn where they lie.
 */
public class TrafficMapTileLayer extends TileMapLayer {
	MapCache mapCache = new MapCache();

	public TrafficMapTileLayer(Base2DMapView mapView) {
		super(mapView);
		layerType = LAYERTYPE_TRAFFIC;
	}

	@Override
	public void init() {
		mapCache.setCacheDir(new File(mContext.getCacheDir(), "traffic"));
	}

	public ArrayList getCurScreenGridList() {
		return mapView.getCurScreenGridList();
	}

	public boolean isGridInScreen(MapTile tile) {
		return getCurScreenGridList().contains(tile.name);
	}

	/** Brings the listed tiles that are on disk into memory. */
	public void loadBMtilesData2(ArrayList grids, boolean refresh) {
		for (int i = 0; i < grids.size(); i++) {
			String key = (String) grids.get(i);
			if (mapCache.getMapTile(key) == null) {
				MapTile tile = mapCache.getFileTile(key);
				if (tile != null) {
					mapCache.addMapTile(this, tile);
				}
			}
		}
		if (refresh) {
			mapView.postInvalidate();
		}
	}

	@Override
	public void paint(Canvas canvas) {
		if (!visiable) {
			return;
		}
		ArrayList grids = getCurScreenGridList();
		Point screen = new Point();
		for (int i = 0; i < grids.size(); i++) {
			String key = (String) grids.get(i);
			MapTile tile = mapCache.getMapTile(key);
			if (tile != null && tile.bitmap != null) {
				Point t = VirtualEarthProjection.QuadKeyToTile(key);
				int shift = 28 - key.length();
				mapView.toPixels(new GeoPoint(t.x << shift, t.y << shift), screen);
				canvas.drawBitmap(tile.bitmap, screen.x, screen.y, paint);
			}
		}
	}

	@Override
	public void destroy() {
		mapCache.clear();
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
