/*
 * Checks GLMapEngine's per-frame message queue. Each drawFrame applies one queued zoom frame in
 * order, setMapZoomer drops the zoom frames still waiting, and GLMapMotion's rotation frames go
 * through the same queue.
 */
package com.sydedex.minimap.map.gmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLMapEngineTest {

	@Test
	public void queuedMessagesReachTheEngineOneAFrameInOrder() {
		GLMapEngine engine = new GLMapEngine(RuntimeEnvironment.getApplication());
		engine.setMapZoomer(10);
		engine.addZoomerAction(11);
		engine.addZoomerAction(12);
		// After the first frame, the zoom is still 10; 11 and 12 then come one frame each.
		engine.drawFrame(null);
		assertEquals(10, engine.getMapZoomer(), 0);
		engine.drawFrame(null);
		assertEquals(11, engine.getMapZoomer(), 0);
		engine.drawFrame(null);
		assertEquals(12, engine.getMapZoomer(), 0);

		// a posted command drops the frames of its kind still queued
		engine.addZoomerAction(5);
		engine.addZoomerAction(6);
		engine.setMapZoomer(16);
		engine.drawFrame(null);
		engine.drawFrame(null);
		assertEquals(16, engine.getMapZoomer(), 0);

		// GLMapMotion's rotation frames turn the map
		new GLMapMotion(engine).animateRotateTo(0, 80);
		// Eight frames are enough here for the rotation from 0 to 80 degrees to finish.
		for (int i = 0; i < 8; i++) {
			engine.drawFrame(null);
		}
		assertEquals(80, engine.getCameraRotateDegree());
		engine.destory();
	}
}
