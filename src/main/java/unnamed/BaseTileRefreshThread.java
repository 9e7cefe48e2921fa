/*
 * Polls every 50 ms. While loadMode is positive and more than 300 ms have passed since the last
 * touch(), it asks the tile layer to reload its current screen grid. Beside this loop it keeps a
 * set of pending tile keys, stored in a Hashtable whose values are empty strings, so only key
 * membership matters. Setting running to false ends the loop.
 */
package unnamed;

import com.autonavi.minimap.map.bmap.BaseMapTileMapLayer;

import java.util.Hashtable;

public class BaseTileRefreshThread extends Thread {

    public int loadMode = 0;
    public boolean running = true;
    long lastUpdateTime;
    BaseMapTileMapLayer tileLayer;

    private Hashtable pendingTiles = new Hashtable();

    public BaseTileRefreshThread(BaseMapTileMapLayer layer) {
        tileLayer = layer;
        // Starting the clock here means the first reload waits at least 300 ms after construction.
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
                // Once the 300 ms gap is reached, the reload repeats on every 50 ms pass until
                // touch() is called again.
                if ((timeNow - lastUpdateTime) > 300)
                    tileLayer.loadBMtilesData2(tileLayer.getCurScreenGridList(), true);
            }
            try {
                sleep(50);
            } catch (Exception ex) {
            }
        }
    }
}
