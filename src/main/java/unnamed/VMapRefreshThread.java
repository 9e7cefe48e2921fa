/*
 * Polls every 50 ms and, while loadMode is positive and more than 300 ms have passed since the
 * last touch(), asks the map view to reload its current screen grid. Pending tile keys are held in
 * a Hashtable with empty-string values, managed through synchronized methods. The constructor
 * calls touch(), so the first reload waits at least 300 ms.
 */
package unnamed;

import com.autonavi.minimap.map.vmap.VMapView;

import java.util.Hashtable;

public class VMapRefreshThread extends Thread {

    public int loadMode = 0;
    public boolean running = true;
    long lastUpdateTime;
    VMapView mapView;

    private Hashtable pendingTiles = new Hashtable();

    public VMapRefreshThread(VMapView view) {
        mapView = view;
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
                // The reload fires again on every 50 ms pass until touch() resets the timer.
                if ((timeNow - lastUpdateTime) > 300)
                    mapView.loadBMtilesData2(mapView.getCurScreenGridList(), true);
            }
            // An interrupt only cuts the current sleep short; the loop continues until running is
            // false.
            try {
                sleep(50);
            } catch (Exception ex) {
            }
        }
    }
}
