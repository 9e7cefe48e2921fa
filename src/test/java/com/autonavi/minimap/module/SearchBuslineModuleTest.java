/*
 * Pages through a bus line search with SearchBuslineModule, passing the first page's
 * BusLineSearchResult into the second request so both pages gather in one object. The search
 * helper always asks for lines and stations in city code 010, then waits for one 1001 message.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Message;

import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchBuslineModuleTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Searches as BusLineManager does: lines and stations, the given page into the given result. */
	private BusLineSearchResult search(String keyword, int page, BusLineSearchResult result) throws Exception {
		SearchBuslineModule module = new SearchBuslineModule(activity, keyword, "010", page, result);
		module.setType(SearchBuslineModule.Busline_both);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message reply = replies.await();
		assertEquals(1001, reply.what);
		return (BusLineSearchResult) reply.obj;
	}

	@Test
	public void linesComeAPageAtATimeAndEarlierPagesStay() throws Exception {
		BusLineSearchResult result = search("路", 1, null);
		assertEquals(2, result.getResultType());
		assertEquals(11, result.getTotalSize());
		assertEquals(2, result.getTotalPage());
		// 11 results at 10 per page give 2 pages: page 1 holds 10 lines, and page 2 stays null
		// until it is requested.
		assertEquals(10, result.getBusLineArray(1).length);
		assertNull(result.getBusLineArray(2));
		Bus tenth = result.getBusLine(9);

		assertSame(result, search("路", 2, result));
		assertEquals(2, result.getCurPage());
		assertEquals(1, result.getBusLineArray(2).length);
		// getBusLine indexes across pages. Index 10 is the first line of page 2, index 9 is still
		// the same object from page 1, and index 11 is past the end.
		assertSame(result.getBusLineArray(2)[0], result.getBusLine(10));
		assertSame(tenth, result.getBusLine(9));
		assertNull(result.getBusLine(11));
		assertEquals(result.getBusLine(10).stations.length, result.getBusLine(10).stationX.length);
	}
}
