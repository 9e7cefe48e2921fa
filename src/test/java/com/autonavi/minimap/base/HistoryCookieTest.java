/*
 * Checks HistoryCookie's search history through separate instances on the same application, so
 * what one instance saves must be readable and deletable through another.
 */
package com.autonavi.minimap.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryCookieTest {

	@Test
	public void searchHistoryIsNewestFirstWithoutRepeatsAndKept() {
		HistoryCookie cookie = new HistoryCookie(RuntimeEnvironment.getApplication());
		// A null tag selects the plain keyword history; the bus-line tag keeps a list of its own.
		cookie.saveHistory("park", null);
		cookie.saveHistory("bank", null);
		// Saving park again moves it to the front without a second copy, giving park, bank.
		cookie.saveHistory("park", null);
		cookie.saveHistory("line 1", HistoryCookie.Busline_HistoryCookieTag);

		HistoryCookie later = new HistoryCookie(RuntimeEnvironment.getApplication());
		assertArrayEquals(new String[] { "park", "bank" }, later.getHistoryList(null));
		for (int i = 0; i < 40; i++) {
			later.saveHistory("q" + i, null);
		}
		// Forty saves on top of two leave only 30 entries, with the newest, q39, first.
		assertEquals(30, later.getHistoryList(null).length);
		assertEquals("q39", later.getHistoryList(null)[0]);

		// Deleting through one instance clears the tagged lists too, as the other instance's empty
		// bus-line list shows.
		later.delHistoryCookie();
		assertEquals(0, cookie.getHistoryList(HistoryCookie.Busline_HistoryCookieTag).length);
	}
}
