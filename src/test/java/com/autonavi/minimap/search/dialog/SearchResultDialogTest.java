/*
 * Drives a search through the map screen and checks the result page, the map tip and the detail
 * dialog in turn. The GPS fix must be set before searching so that the result rows carry
 * distances. Each tap is followed by AppHost.run so the server's answer arrives before anything is
 * read.
 */
package com.autonavi.minimap.search.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultDialogTest {

	/**
	 * A search's second page comes from the server, with the distances from the GPS fix; a
	 * place picked there is focused on the map with its tip, and the tip opens its detail.
	 */
	@Test
	public void aPlaceOnTheSecondPageIsFocusedOnTheMapAndItsTipOpensTheDetail() {
		MapActivity map = MapScreen.open();
		// The fix comes before the search so its results can be measured from it.
		MapScreen.gpsFix(39.9087, 116.3975);
		((EditText) map.findViewById(R.id.search_text)).setText("服务");
		MapScreen.tap(R.id.search_submit);
		AppHost.run(1000);
		MapScreen.tap("下一页");
		AppHost.run(1000);
		// A page count of 2 proves the next-page tap reached the server rather than staying on the
		// first page.
		assertEquals(2, map.search_manager.search_provider.position_search_result.mCurPoiPage);
		// The distance unit appears only when the fix was used for the results.
		assertTrue(AppHost.texts().contains("公里"));
		MapScreen.tap("北京站");
		AppHost.run(500);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("北京站", "列表")));
		// Tapping the tip's content, not the list entry, is what opens the detail.
		MapScreen.tap(R.id.tip_content);
		AppHost.run(500);
		assertTrue(AppHost.dialog() instanceof PoiDetailDialog);
		assertTrue(AppHost.texts().contains("东城区毛家湾胡同甲13号"));
	}
}
