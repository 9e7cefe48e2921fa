package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPathSection;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusRouteModuleTest {

	@Test
	public void busPathsComeForTheMethodAsked() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		POI from = CarRouteModuleTest.poi("B0007"), to = CarRouteModuleTest.poi("B0003");
		BusRouteModule module = new BusRouteModule(activity, from, to, BusRouteModule.Busroute_leastexchange);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message reply = replies.await();
		assertEquals(1001, reply.what);
		BusPathSearchResult result = (BusPathSearchResult) reply.obj;
		assertEquals(BusRouteModule.Busroute_leastexchange, result.getMethod());
		assertTrue(result.getBusPathsResult().mPathNum > 0);
		BusPath path = result.getFocusBusPath();
		BusPathSection ride = path.mPathSections[0];
		assertEquals(ride.mXs.length, ride.mYs.length);
		assertEquals(path.mTotalLength, path.mStartWalkLength + ride.mPathLength + path.mEndWalkLength);
	}
}
