/*
 * Keeps pending tile keys in a Hashtable, mapping each one to a fresh TileEntry with load count 0.
 * It also records the time of the last touch(), which is first set at construction. The
 * Hashtable's own synchronization covers these unsynchronized methods.
 */
package unnamed;

import com.sydedex.minimap.map.gmap.GLMapView;

import java.util.Hashtable;

/**
 * Tracks tile keys that are waiting to be loaded.
 */
public class TileLoadTracker {
	long lastUpdateTime;

	GLMapView mapView;

	private Hashtable pendingTiles = new Hashtable();
	int loadMode = 0;
	public boolean enabled = true;
	

	public TileLoadTracker(GLMapView view) {
		mapView = view;
		touch();
	}

	public void removePending(String key) {
		pendingTiles.remove(key);
	}

	public boolean isPending(String key) {
		return pendingTiles.get(key) != null;
	}

	public void addPending(String key) {
		pendingTiles.put(key, new TileEntry(key, 0));
	}

	public void touch() {
		lastUpdateTime = System.currentTimeMillis();
	}

}
