/*
 * Searches a keyword from the map, opens one found place on the map, and reports a wrong phone
 * number through the dialog's menu. The test passes only if the submit-ok toast appears within
 * 5000.
 */
package com.autonavi.minimap.errorback;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosErrorBackActivityTest {

	@Test
	public void aPlacesErrorReportFromItsDetailIsTaken() {
		final MapActivity map = MapScreen.open();
		((EditText) map.findViewById(R.id.search_text)).setText("商场");
		MapScreen.tap(R.id.search_submit);
		AppHost.run(1000);
		if (AppHost.popup() != null) {
			// a tap beside the search history that the box shows
			AppHost.popup().dismiss();
		}
		View row = AppHost.find("西单大悦城");
		// Walks up from the name's view to the row that is a direct child of the ListView, so that
		// this row's own viewMap button is found rather than one in another row.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.viewMap).performClick();
		AppHost.run(500);
		// The menu key is sent to the dialog directly, because its menu holds the error-report
		// entry.
		AppHost.dialog().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MapScreen.tap("报错");
		MapScreen.tap("电话错误");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// map is final so that the condition can read the string through it.
				return map.getString(R.string.act_errback_submitok).equals(AppHost.toast());
			}
		}));
	}
}
