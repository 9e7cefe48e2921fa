/*
 * Receives MBSConnection results for floor-list requests and writes them into the given
 * SingletonFloorManager's fields. A parsed Document is run through FloorListParser, and the floor
 * list is replaced only when parsing succeeds. Every registered FloorDataUpdatedCallback is then
 * told of success or failure. The failure, Document and file-path paths all clear the manager's
 * loading flag.
 */
package com.melridex.mbsmap;

import java.io.InputStream;
import java.util.Iterator;

import org.w3c.dom.Document;

public final class FloorManagerCallback implements MBSConnectionAsycCallbackListener {
	private SingletonFloorManager floorManager;
	
	public FloorManagerCallback(SingletonFloorManager sFloorManager) {
		this.floorManager = sFloorManager;
	}
	
	/**
	 * Every listener is told of the failure with the request key before loading is cleared.
	 */
	@Override
	public final void onFailure(String key) {
		if (floorManager.floorDataListeners != null && floorManager.floorDataListeners.size() > 0) {
			Iterator iterator = floorManager.floorDataListeners.iterator();
			while (iterator.hasNext()) {
				FloorDataUpdatedCallback fdUpdatedCallback = (FloorDataUpdatedCallback) iterator.next();
				fdUpdatedCallback.onFloorDataUpdateFailure(key);
			}
		}
		floorManager.loading = false;
	}
	
	@Override
	public final void onSuccess(InputStream inputStream, String key) {
	}
	
	@Override
	public final void onSuccess(String key) {		
	}
	
	/**
	 * This path only clears loading; it neither parses nor notifies listeners.
	 */
	@Override
	public final void onSuccess(String filePath, String key) {
		floorManager.loading = false;
	}
	
	/**
	 * The parser object is created once and reused across loads.
	 */
	@Override
	public final void onSuccess(Document document, String key) {
		if (document != null) {
			if (floorManager.floorData == null) {
				floorManager.floorData = new FloorListParser();
			}
			// When parsing fails the old floorList is kept, yet listeners still receive the
			// success notice below.
			if (floorManager.floorData.parseFloors(document, floorManager.withImages)) {
				floorManager.floorList = floorManager.floorData.floors;
			}
			
			if (floorManager.floorDataListeners != null && floorManager.floorDataListeners.size() > 0) {
				Iterator iterator;
				iterator = floorManager.floorDataListeners.iterator();
				while (iterator.hasNext()) {
					FloorDataUpdatedCallback fdUpdatedCallback = (FloorDataUpdatedCallback) iterator.next();
					fdUpdatedCallback.onFloorDataUpdateSucess(key);
				}
			}
			floorManager.loading = false;
		} else {
			// A null document is reported exactly like a network failure.
			onFailure(key);
		}
	}
}
