/*
 * Sends a keyword search to the local server and checks how PositionSearchResult holds the answer.
 * The search helper builds the requestor, points the responsor at the shared result, and runs
 * MNAssDataProvider. The provider's callback is turned into one boolean through a queue, so the
 * test thread can wait for the provider's background work.
 */
package com.autonavi.amap.mapdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import com.autonavi.minimap.data.CitySuggestion;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssPositionSearchRequestor;
import com.autonavi.minimap.protocol.ass.AssPositionSearchResponsor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.Data;
import localserver.LocalServer;

/**
 * A search goes to the local server as SearchPositionModule sends it; the branches that the
 * map screen's tests don't take.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSearchResultTest {
	private Activity activity;
	/**
	 * One result object serves every search in a test; search() hands it to each new responsor, so
	 * each answer is parsed into this instance.
	 */
	private final PositionSearchResult result = new PositionSearchResult();
	/**
	 * A zero-size rectangle whose two corners are the same point, built with Data's px/py
	 * conversions from a longitude and latitude.
	 */
	private final Rect tiananmen = new Rect(Data.px(116.3975), Data.py(39.9087), Data.px(116.3975), Data.py(39.9087));

	@Before
	public void setUp() {
		// The local server must be running before any provider call; the plain Activity only gives
		// the provider its Context.
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Sends one search and returns whether it came back as data (true) or as an error. */
	private boolean search(String keywords, String cityCode, int page) throws Exception {
		AssPositionSearchRequestor requestor = new AssPositionSearchRequestor();
		requestor.setName(keywords);
		requestor.setGeoobj(tiananmen);
		// A null cityCode leaves the city unset and suggestions at their default, which is the
		// path that can offer other cities; a given code also turns suggestions off.
		if (cityCode != null) {
			requestor.setCityCode(cityCode);
			requestor.setCitySuggestionEnable(false);
		}
		requestor.setSize(10);
		requestor.setPage(page);
		// The result is told which page it is parsing, matching the page requested above.
		result.setCurPoiPage(page);
		AssPositionSearchResponsor responsor = new AssPositionSearchResponsor();
		responsor.setNetResultParse(result);
		// The callback may run on another thread; the blocking queue hands its single true or
		// false to the waiting test thread.
		final LinkedBlockingQueue<Boolean> outcome = new LinkedBlockingQueue<Boolean>();
		MNAssDataProvider provider = new MNAssDataProvider(activity);
		provider.setRequestor(requestor);
		provider.setResponseor(responsor);
		provider.setNetDataCallBack(new MNNetDataCallBack() {
			public void onNetCanceled(Requestor r) {
			}

			// Only the error and received callbacks add a value; canceled, finished and progress
			// add nothing, so only those two outcomes end the wait.
			public void onNetDataError(Requestor r, Responsor rsp) {
				outcome.add(false);
			}

			public void onNetDataFinished(Requestor r) {
			}

			public void onNetDataReceived(Requestor r, Responsor rsp) {
				outcome.add(true);
			}

			public void onNetProcess(Requestor r, Responsor rsp, int total, int pos) {
			}
		});
		provider.start();
		// After ten seconds with no callback, poll returns null, and unboxing it into the boolean
		// return throws NullPointerException, which fails the test.
		return outcome.poll(10, TimeUnit.SECONDS);
	}

	/** Nothing in the map's city: the cities that have results are offered with their counts. */
	@Test
	public void offersOtherCitiesWhenTheMapsCityHasNone() throws Exception {
		// No city code is sent, so the search runs around the map point. The keyword has no hits
		// there, so the total is 0 and the POI array is null, while the first suggestion carries
		// city code 021 with one result.
		assertTrue(search("外滩", null, 1));
		assertEquals(0, result.getPoiTotalSize());
		assertNull(result.getPoiResultsArray());
		CitySuggestion shanghai = result.getCitySuggestion().get(0);
		assertEquals("021", shanghai.citycode);
		assertEquals(1, shanghai.resultnum);
	}
}
