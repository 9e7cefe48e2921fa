/*
 * A polling worker. insertConntionTask appends to a Vector from any thread, and run takes tasks
 * from the front one at a time on this thread. While the queue is empty it sleeps 50 ms between
 * checks.
 */
package com.sydedex.minimap.map.gmap;

import java.util.Vector;

/**
 * Runs the map's tile requests (MapLoader) one after another on its own thread, until running is
 * cleared.
 */
public class ConnectionManager extends Thread {
	public GLMapView mapView;
	public boolean running = true;

	private Vector<MapLoader> tasks = new Vector<MapLoader>();

	public ConnectionManager() {
		super("ConnectionManager");
	}

	public void insertConntionTask(MapLoader task) {
		tasks.add(task);
	}

	@Override
	public void run() {
		while (running) {
			if (tasks.isEmpty()) {
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}
			} else {
				// Index 0 is the oldest task, so tasks run in the order they were inserted, each
				// to completion before the next.
				tasks.remove(0).run();
			}
		}
	}
}
