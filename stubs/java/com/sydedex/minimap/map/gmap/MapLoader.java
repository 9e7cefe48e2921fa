package com.sydedex.minimap.map.gmap;

import java.util.ArrayList;

/**
 * Stand-in for the GL map's tile loader: the engine's grid data format and its server can't be
 * had, so a batch of grid requests is answered with no data. Running it only takes the grids off
 * the pending list. (The engine stand-in asks for no grids.)
 */
public class MapLoader {
	private GLMapView mapView;
	private ArrayList<MapSourceGridData> grids = new ArrayList<MapSourceGridData>();

	public MapLoader(GLMapView mapView, int layerType) {
		this.mapView = mapView;
	}

	public void addReuqestTiles(MapSourceGridData grid) {
		grids.add(grid);
	}

	void run() {
		for (int i = 0; i < grids.size(); i++) {
			mapView.tileProcessCtrl.removePending(grids.get(i).getKeyGridName());
		}
	}
}
