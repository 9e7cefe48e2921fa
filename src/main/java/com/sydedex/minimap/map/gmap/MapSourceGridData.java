/*
 * Holds a grid's name, level and source type, plus an existence flag that starts at DATA_NOTEXIT.
 * The fields are package-private, so only code in this package sets the flag.
 */
package com.sydedex.minimap.map.gmap;

/**
 * One grid (tile) of map data that the engine shows, as read from its grid buffer.
 */
public class MapSourceGridData {
	String gridName;
	byte level;
	/** GLMapEngine.MAPDATA_SOURCE_* */
	int sourceType;
	/** GLMapEngine.DATA_NOTEXIT, DATA_IN_DISK or DATA_IN_MEMORY */
	int exitFlag = GLMapEngine.DATA_NOTEXIT;

	public MapSourceGridData(String gridName, byte level, int sourceType) {
		this.gridName = gridName;
		this.level = level;
		this.sourceType = sourceType;
	}

	public String getGridName() {
		return gridName;
	}

	/** The key of a pending request: the same grid name differs by source. */
	public String getKeyGridName() {
		// For example, source 2 and grid "abc" give "2_abc", so the same grid from two sources
		// yields two separate keys.
		return sourceType + "_" + gridName;
	}

	public int getExitFlag() {
		return exitFlag;
	}
}
