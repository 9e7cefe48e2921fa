/*
 * Runs car route requests through CarRouteModule against the local server and checks the
 * NavigationResult each produces. The route helper builds a module, sends the request and waits
 * for one 1001 message. The tests cover sections of a route through a via point, per-method routes
 * stored in one CarPathSearchResult, a start equal to the destination, and a truncated reply given
 * to parseData.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.Data;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarRouteModuleTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a POI from the local server's data for the given id, copying name, coordinates and
	 * city code so the requests and the expected values use the same points.
	 */
	static POI poi(String id) {
		Data.Poi p = Data.poi(id);
		POI poi = new POI();
		poi.setmName(p.name, true);
		poi.mPoint.x = p.x;
		poi.mPoint.y = p.y;
		poi.mCityCode = p.code;
		return poi;
	}

	/**
	 * Passing an existing result lets the request fill that CarPathSearchResult; passing null
	 * leaves the module to make a new one.
	 */
	private CarPathSearchResult route(POI from, POI mid, POI to, int method, CarPathSearchResult result) throws Exception {
		CarRouteModule module = new CarRouteModule(activity, from, to, method, result);
		module.setMidPOI(mid);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message reply = replies.await();
		assertEquals(1001, reply.what);
		return (CarPathSearchResult) reply.obj;
	}

	@Test
	public void aRouteThroughAViaPointComesInSections() throws Exception {
		POI from = poi("B0001"), via = poi("B0003"), to = poi("B0006");
		NavigationResult result = route(from, via, to, 0, null).getCarPathResult();
		assertEquals(from.mPoint.x, result.mstartX);
		assertEquals(to.mPoint.y, result.mendY);
		NavigationPath path = result.mPaths[0];
		assertEquals(4, path.mSectionNum);
		int length = 0;
		for (NavigationSection section : path.mSections) {
			length += section.mPathlength;
		}
		assertEquals(path.mPathlength, length);
		// the second section ends at the via point and says so; then comes a turn into the next leg
		NavigationSection atVia = path.mSections[1];
		assertEquals(35, atVia.mNaviAssiAction);
		assertEquals(via.mPoint.x, atVia.mXs[atVia.mPointNum - 1]);
		assertEquals(via.mPoint.y, atVia.mYs[atVia.mPointNum - 1]);
		assertEquals(0, path.mSections[3].mNavigtionAction);
	}

	@Test
	public void eachMethodKeepsItsOwnRoute() throws Exception {
		POI from = poi("B0001"), to = poi("B0006");
		CarPathSearchResult result = route(from, null, to, CarRouteModule.Carroute_fast, null);
		NavigationResult fast = result.getCarPathResult();
		// The second method's request returns the same result object, which from then on holds the
		// routes of both methods.
		assertSame(result, route(from, null, to, CarRouteModule.Carroute_fee, result));
		NavigationResult fee = result.getCarPathResult();
		// going back to a method already asked for takes its stored route and makes it current
		assertSame(fast, result.getCarPathResult(CarRouteModule.Carroute_fast));
		assertEquals(CarRouteModule.Carroute_fast, result.getMethod());
		// Asking for a method never requested gives null and leaves the current method as it was.
		assertNull(result.getCarPathResult(CarRouteModule.Carroute_dist));
		assertEquals(CarRouteModule.Carroute_fast, result.getMethod());
		assertSame(fee, result.getCarPathResult(CarRouteModule.Carroute_fee));
	}

	@Test
	public void aRouteToItsOwnStartIsAnError() throws Exception {
		POI from = poi("B0001");
		// getCopy gives a second object at the same point as the start.
		CarRouteModule module = new CarRouteModule(activity, from, from.getCopy(), 0);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message reply = replies.await();
		assertEquals(1002, reply.what);
		assertEquals(activity.getString(R.string.ic_net_error_tipinfo), reply.obj);
	}

	@Test
	public void aCutReplyKeepsTheRouteBefore() throws Exception {
		CarPathSearchResult result = route(poi("B0001"), null, poi("B0006"), 0, null);
		NavigationResult before = result.getCarPathResult();
		// one path announced, its body cut after the first int
		byte[] reply = { 40, 0, 0, 0, 0, 36, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0, 1, 0, 0, 0, 20, 0, 0, 0 };
		// After the parse of the truncated reply, the result still hands back the same
		// NavigationResult as before.
		result.parseData(reply, 0, reply.length);
		assertSame(before, result.getCarPathResult());
	}
}
