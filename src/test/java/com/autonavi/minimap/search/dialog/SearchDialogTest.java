/*
 * Covers the ways into search from the map: the header box with its voice button, suggestions and
 * history; the category screen; a from-to phrase that becomes a bus route query; and a keyword
 * that finds one bus line. Each test opens the map and fills the box or taps. It then lets AppHost
 * run 1000 ms for the server's replies and checks the dialog type and the visible texts.
 */
package com.autonavi.minimap.search.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.busline.BusLineDetailDlg;
import com.autonavi.minimap.fromtodialog.BusListResultDlg;

import host.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

	/**
	 * The header box. With no text its button is the voice input, which ends with the speech
	 * stand-in's error and leaves the box empty; typed text brings suggestions from the server, and
	 * a picked one is searched, shown on the map and kept in the history.
	 */
	@Test
	public void aKeywordTypedInTheHeaderIsSuggestedSearchedAndKept() {
		MapActivity map = MapScreen.open();
		EditText box = (EditText) map.findViewById(R.id.search_text);
		// With the box empty, submit starts the voice input; afterwards no dialog is open and the
		// box is still empty.
		MapScreen.tap(R.id.search_submit);
		assertNull(AppHost.dialog());
		assertEquals("", box.getText().toString());
		// Focus comes before the text, so the typed text brings up the suggestion popup after the
		// run.
		box.requestFocus();
		box.setText("王府");
		AppHost.run(1000);
		assertNotNull(AppHost.popup());
		assertTrue(AppHost.texts().contains("王府井(公交站)"));
		MapScreen.tap("王府井百货大楼");
		AppHost.run(1000);
		assertTrue(AppHost.texts().contains("东城区王府井大街255号"));
		// The picked name is the first entry of the keyword history read back from a new
		// HistoryCookie.
		assertEquals("王府井百货大楼", new HistoryCookie(map).getHistoryList(HistoryCookie.KeyWord_HistoryCookieTag)[0]);
	}

	/** A category and its kind picked in the search screen list the places around the map's centre. */
	@Test
	public void aCategoryPickedInTheSearchScreenListsThePlacesAround() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_search);
		assertTrue(AppHost.dialog() instanceof SearchDialog);
		MapScreen.tap("交通");
		// Category first, then kind; the results come from around the map centre, so a nearby stop
		// is listed.
		MapScreen.tap("公交站");
		AppHost.run(1000);
		assertTrue(AppHost.dialog() instanceof SearchResultDialog);
		assertTrue(AppHost.texts().contains("天安门西(公交站)"));
	}

	/** "A到B" asks for the start among the places that match A, then lists the bus routes to B. */
	@Test
	public void fromAToBInTheBoxPicksTheStartThenListsTheBusRoutes() {
		MapActivity map = MapScreen.open();
		((EditText) map.findViewById(R.id.search_text)).setText("北京站到西单大悦城");
		MapScreen.tap(R.id.search_submit);
		AppHost.run(1000);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("设置起点", "北京站", "北京站口东(公交站)")));
		// Picking a start lists the bus routes between the two places, with both names shown.
		MapScreen.tap("北京站");
		AppHost.run(1000);
		assertTrue(AppHost.dialog() instanceof BusListResultDlg);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("北京站", "西单大悦城", "2路(西单-北京站)")));
	}

	/** A keyword that finds one bus line alone opens that line stop by stop. */
	@Test
	public void aKeywordThatFindsOneLineOpensIt() {
		MapActivity map = MapScreen.open();
		((EditText) map.findViewById(R.id.search_text)).setText("57路");
		MapScreen.tap(R.id.search_submit);
		AppHost.run(1000);
		assertTrue(AppHost.dialog() instanceof BusLineDetailDlg);
		// Stops are numbered from 1 in the line's detail.
		assertTrue(AppHost.texts().containsAll(Arrays.asList("1. 西单(公交站)", "4. 王府井(公交站)")));
	}
}
