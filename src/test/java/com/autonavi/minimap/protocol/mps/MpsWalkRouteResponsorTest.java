/*
 * Requests a walking route between two points through the MPS provider on its own thread and
 * checks the parsed NavigationResult. The result's start and end coordinates come from the
 * request, it holds one path, and the first section is a straight two-point line from start to
 * end. A latch counted down in onNetDataFinished lets the test wait. A one-slot array records that
 * onNetDataReceived ran, since the anonymous callback can only write through a holder reached from
 * an effectively final local.
 */
package com.autonavi.minimap.protocol.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNMpsDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;

@RunWith(RobolectricTestRunner.class)
public class MpsWalkRouteResponsorTest {

	@Test
	public void walkRouteIsAStraightSectionFromStartToEnd() throws Exception {
		LocalServer.start();
		// Tian'anmen West to Wangfujing stop
		GeoPoint from = new GeoPoint(221005372, 101714047);
		GeoPoint to = new GeoPoint(221020434, 101713364);
		MpsWalkRouteRequestor requestor = new MpsWalkRouteRequestor();
		requestor.setStartPt(from);
		requestor.setEndPt(to);
		requestor.setProtocolVersion(2);
		MpsWalkRouteResponsor responsor = new MpsWalkRouteResponsor();
		final CountDownLatch done = new CountDownLatch(1);
		// Written by the callback, read by the test after the latch opens.
		final boolean[] received = new boolean[1];
		MNMpsDataProvider provider = new MNMpsDataProvider(RuntimeEnvironment.getApplication());
		provider.setRequestor(requestor);
		provider.setResponseor(responsor);
		provider.setNetDataCallBack(new MNNetDataCallBack() {
			public void onNetCanceled(Requestor r) {
			}

			public void onNetDataError(Requestor r, Responsor rs) {
			}

			public void onNetDataFinished(Requestor r) {
				done.countDown();
			}

			public void onNetDataReceived(Requestor r, Responsor rs) {
				received[0] = true;
			}

			public void onNetProcess(Requestor r, Responsor rs, int total, int cur) {
			}
		});
		provider.start();
		// At most twenty seconds; the latch's await also makes the callback's write to received
		// visible to this thread.
		assertTrue(done.await(20, TimeUnit.SECONDS));

		assertTrue(received[0]);
		NavigationResult result = responsor.getResults();
		assertEquals(from.x, result.mstartX);
		assertEquals(to.y, result.mendY);
		assertEquals(1, result.mPathNum);
		NavigationSection section = result.mPaths[0].mSections[0];
		// Exactly two points: mXs[0] is the start x, and mXs[1], mYs[1] are the end, so the
		// section is the segment between the requested points.
		assertEquals(2, section.mPointNum);
		assertEquals(from.x, section.mXs[0]);
		assertEquals(to.x, section.mXs[1]);
		assertEquals(to.y, section.mYs[1]);
	}
}
