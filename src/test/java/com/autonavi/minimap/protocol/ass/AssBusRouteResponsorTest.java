/*
 * Drives a two-point bus route query through the data provider against the local server, and
 * checks the error code and text the responsor ends with for a trip too short to ride. The helper
 * builds the requestor and responsor and hands both to the provider. Its callback's only live hook
 * counts a latch down when the provider finishes. The helper then starts the provider and blocks
 * until that hook fires, so the responsor is read only after the reply was parsed into it.
 */
package com.autonavi.minimap.protocol.ass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;

@RunWith(RobolectricTestRunner.class)
public class AssBusRouteResponsorTest {

	/** Sends a bus route request; the responsor holds what the reply ended in. */
	private AssBusRouteResponsor route(GeoPoint from, GeoPoint to) throws Exception {
		AssBusRouteRequestor requestor = new AssBusRouteRequestor();
		requestor.setStartPt(from);
		requestor.setEndPt(to);
		requestor.setProtocolVersion(2);
		final AssBusRouteResponsor responsor = new AssBusRouteResponsor();
		// One count, released only by onNetDataFinished; the error and cancel hooks leave it
		// alone, so a run that never finishes fails the 20-second await instead of hanging.
		final CountDownLatch done = new CountDownLatch(1);
		MNAssDataProvider provider = new MNAssDataProvider(RuntimeEnvironment.getApplication());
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
			}

			public void onNetProcess(Requestor r, Responsor rs, int total, int cur) {
			}
		});
		// start hands the work off this thread, unlike run in the weather test, so the responsor
		// may only be read once the latch opens.
		provider.start();
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return responsor;
	}

	/** The server's code for a short trip comes back with the app's own advice. */
	@Test
	public void aShortTripGetsTheAdviceToWalk() throws Exception {
		LocalServer.start();
		// Tian'anmen West to Tian'anmen East stop, under 1 km apart
		AssBusRouteResponsor near = route(new GeoPoint(221005372, 101714047), new GeoPoint(221013126, 101714047));
		// The two points share y and differ by 7754 in x (221013126 - 221005372); the reply's code
		// and text come back through the responsor's getters.
		assertEquals(2, near.getErrorCode());
		assertEquals("起终点距离不足1公里,建议步行前往", near.getErrorDesc());
	}
}
