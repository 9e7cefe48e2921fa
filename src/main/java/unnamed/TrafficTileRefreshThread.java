/*
 * Polls every 50 ms. Once loadMode is positive and more than 300 ms have passed since touch(), it
 * reloads the traffic layer's current screen grid, repeating on each pass until touch() is called
 * again. Pending tile keys are kept in a synchronized Hashtable with empty-string values. Setting
 * running to false ends the loop after the current sleep.
 */
package unnamed;

import com.autonavi.minimap.map.traffic.TrafficMapTileLayer;

import java.util.Hashtable;

public class TrafficTileRefreshThread extends Thread {

	public int loadMode = 0;
	public boolean running = true;
	long lastUpdateTime;
	TrafficMapTileLayer tileLayer;

	private Hashtable pendingTiles = new Hashtable();

	public TrafficTileRefreshThread(TrafficMapTileLayer layer) {
		tileLayer = layer;
		touch();
	}

	public synchronized void removePending(String key) {
		pendingTiles.remove(key);
	}

	public synchronized boolean isPending(String key) {
		return pendingTiles.get(key) != null;
	}

	public synchronized void addPending(String key) {
		pendingTiles.put(key, "");
	}

	public synchronized void clearPending() {
		pendingTiles.clear();
	}

	public void touch() {
		lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		while (running) {
			if (loadMode > 0) {
				long timeNow = System.currentTimeMillis();
				if ((timeNow - lastUpdateTime) > 300)
					tileLayer.loadBMtilesData2(tileLayer.getCurScreenGridList(),
							true);
			}
			try {
				sleep(50);
			} catch (Exception ex) {
			}
		}
	}
}
