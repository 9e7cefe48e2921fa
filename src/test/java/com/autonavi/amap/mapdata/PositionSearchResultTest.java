package com.autonavi.amap.mapdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import com.autonavi.minimap.data.CitySuggestion;
import com.autonavi.minimap.data.POI;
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
 * J15-J17: a search goes to the local server and its pages are kept, as SearchPositionModule
 * sends it (that module needs MapStatic, which is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSearchResultTest {
	private Activity activity;
	private final PositionSearchResult result = new PositionSearchResult();
	private final Rect tiananmen = new Rect(Data.px(116.3975), Data.py(39.9087), Data.px(116.3975), Data.py(39.9087));

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Sends one search and returns whether it came back as data (true) or as an error. */
	private boolean search(String keywords, String cityCode, int page) throws Exception {
		AssPositionSearchRequestor requestor = new AssPositionSearchRequestor();
		requestor.setName(keywords);
		requestor.setGeoobj(tiananmen);
		if (cityCode != null) {
			requestor.setCityCode(cityCode);
			requestor.setCitySuggestionEnable(false);
		}
		requestor.setSize(10);
		requestor.setPage(page);
		result.setCurPoiPage(page);
		AssPositionSearchResponsor responsor = new AssPositionSearchResponsor();
		responsor.setNetResultParse(result);
		final LinkedBlockingQueue<Boolean> outcome = new LinkedBlockingQueue<Boolean>();
		MNAssDataProvider provider = new MNAssDataProvider(activity);
		provider.setRequestor(requestor);
		provider.setResponseor(responsor);
		provider.setNetDataCallBack(new MNNetDataCallBack() {
			public void onNetCanceled(Requestor r) {
			}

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
		return outcome.poll(10, TimeUnit.SECONDS);
	}

	/** Two pages of results: the second is kept after the first, and every POI has its index over all pages. */
	@Test
	public void keepsThePagesOfAKeywordSearch() throws Exception {
		assertTrue(search("东", "010", 1));
		assertEquals(5, result.getQueryType());
		assertEquals(13, result.getPoiTotalSize());
		assertEquals(2, result.mPoiPage);
		assertEquals(10, result.getPoiResults(1).length);
		assertEquals("天安门", result.getPoiResults(1)[0].getmName());
		assertNull(result.getPoiResults(2));

		assertTrue(search("东", "010", 2));
		assertEquals(2, result.getDownloadPoiPage());
		assertEquals(2, result.mCurPoiPage);
		POI[] second = result.getPoiResults(2);
		assertEquals(3, second.length);
		assertSame(second, result.getPoiResultsArray());
		assertSame(second[0], result.getPoiResults().get(10));
		assertEquals(13, result.getPoiResults().size());
		assertEquals("010", second[0].mCityCode);
	}

	/** Nothing in the map's city: the cities that have results are offered with their counts. */
	@Test
	public void offersOtherCitiesWhenTheMapsCityHasNone() throws Exception {
		assertTrue(search("外滩", null, 1));
		assertEquals(0, result.getPoiTotalSize());
		assertNull(result.getPoiResultsArray());
		CitySuggestion shanghai = result.getCitySuggestion().get(0);
		assertEquals("021", shanghai.citycode);
		assertEquals(1, shanghai.resultnum);
	}

	/** A search the server refuses (no keywords) comes back as an error. */
	@Test
	public void refusedSearchIsAnError() throws Exception {
		assertTrue(!search("", "010", 1));
	}
}
