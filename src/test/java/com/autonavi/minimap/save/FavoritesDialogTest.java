/*
 * Walks the favourites through the app's screens: saving a place from its detail, renaming it and
 * showing it on the map, saving a driving route and opening it again, and syncing saved places
 * after signing in. The helpers drive the map through MapScreen and read what is on screen through
 * AppHost. The map field keeps the opened activity so the sync test can use it as context for the
 * per-account POI stores.
 */
package com.autonavi.minimap.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.fromtodialog.FromToDialog;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;

import host.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDialogTest {
	/**
	 * Set by savePlace or by a test that opens the map itself; only the sync test reads it
	 * afterwards.
	 */
	private MapActivity map;

	private static boolean shows(final String text) {
		// Lets AppHost run for at most 5000 until the text is among the visible texts; the result
		// says whether it appeared in time.
		return AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains(text);
			}
		});
	}

	/** The map, with a place of a keyword search saved from its detail. */
	private void savePlace(String keyword, String name) {
		map = MapScreen.open();
		MapScreen.detail(keyword, name);
		MapScreen.tap("收藏");
		// Back twice: out of the detail, then out of the result list it was reached from, so the
		// map is on top again.
		MapScreen.tap("返回");
		MapScreen.tap("返回");
	}

	private void openFavorites() {
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("收藏夹");
	}

	@Test
	public void aSavedPlaceIsListedEditedAndShownOnTheMap() {
		savePlace("商场", "西单大悦城");
		openFavorites();
		// A 1000 ms touch on the row opens the menu holding the edit entry.
		AppHost.touch(AppHost.find("西单大悦城"), 1000);
		MapScreen.tap("编辑");
		((EditText) AppHost.screen().findViewById(R.id.saveName)).setText("大悦城");
		MapScreen.tap(R.id.btnSave);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("大悦城", "西城区西单北大街131号")));
		MapScreen.tap("大悦城");
		MapScreen.tap(R.id.img);
		AppHost.run(500);
		// After the saved place is shown on the map, the visible texts are exactly these three, in
		// this order.
		assertEquals(Arrays.asList("大悦城", "西城区西单北大街131号", "路况"), AppHost.texts());
	}

	@Test
	public void aSavedCarRouteIsListedAndOpensAgain() {
		map = MapScreen.open();
		// The fix puts the user's position in place, so the route starts from it and is later
		// listed as starting there.
		MapScreen.gpsFix(39.9087, 116.3975);
		MapScreen.tap(R.id.btn_route);
		((FromToDialog) AppHost.dialog()).to_keyword_et.setText("王府井");
		MapScreen.tap("驾车");
		assertTrue(shows("选择终点"));
		MapScreen.tap("王府井百货大楼");
		assertTrue(shows("导航"));
		MapScreen.tap("更多");
		MapScreen.tap("收藏");
		MapScreen.tap("返回");
		if (AppHost.popup() != null) {
			// a tap beside the keyword history that the route box shows
			AppHost.popup().dismiss();
		}
		openFavorites();
		MapScreen.tap("路线");
		assertTrue(AppHost.texts().containsAll(Arrays.asList("从我的位置到王府井百货大楼", "驾车")));
		MapScreen.tap("从我的位置到王府井百货大楼");
		assertTrue(AppHost.texts().containsAll(Arrays.asList("从我的位置出发", "王府井百货大楼", "全程约1.7公里")));
	}

	@Test
	public void syncingSignsInFirstAndTakesTheSavedPlacesToTheAccount() {
		savePlace("商场", "西单大悦城");
		openFavorites();
		MapScreen.tap("更多");
		MapScreen.tap("同步收藏");
		((EditText) AppHost.screen().findViewById(R.id.accout)).setText("laowang");
		((EditText) AppHost.screen().findViewById(R.id.psw)).setText("111111");
		MapScreen.tap(R.id.phonelogin);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return "同步成功".equals(AppHost.toast());
			}
		}));
		assertTrue(AppHost.texts().contains("西单大悦城"));
		// The synced place sits in the store for the signed-in id 1003, while the other store
		// checked holds nothing.
		assertEquals(1, DataBaseCookiHelper.getPoiDataBaseInstance(map, "1003").getAllData().size());
		assertEquals(0, DataBaseCookiHelper.getPoiDataBaseInstance(map, "").getAllData().size());
	}
}
