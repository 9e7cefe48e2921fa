/*
 * A lazily created singleton. The synchronized getInstance makes the one instance on the first
 * call, and GetData reads a Hashtable keyed by grid name.
 */
package com.sydedex.minimap.map.gmap;

import java.util.Hashtable;

import unnamed.TileData;

/**
 * Offline cache of traffic (TMC) grids, by grid name.
 */
public class VTMCDataCache {
	private static VTMCDataCache instance = null;

	private Hashtable<String, TileData> tiles = new Hashtable<String, TileData>();

	public static synchronized VTMCDataCache getInstance() {
		if (instance == null) {
			instance = new VTMCDataCache();
		}
		return instance;
	}

	/** null when the grid is not cached */
	public TileData GetData(String gridName) {
		return tiles.get(gridName);
	}
}
