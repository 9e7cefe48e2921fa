package com.autonavi.minimap.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.search.dialog.PoiDetailDialog;

import java.util.Arrays;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuslineSearchDlgTest {

	/** Types the keyword into the bus line box and searches, as a user does. */
	public static void search(String keyword) {
		((EditText) AppHost.dialog().findViewById(R.id.search_text)).setText(keyword);
		AppHost.run(1000);
		// a tap outside closes the drop-down of suggestions
		if (AppHost.popup() != null) {
			AppHost.popup().dismiss();
		}
		MapScreen.tap(R.id.search_submit);
	}

	@Test
	public void aLineOfTheChosenCityIsShownStopByStopAndOnTheMap() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("公交线路");
		MapScreen.tap("北京");
		MapScreen.tap("上海");
		search("2号线");
		MapScreen.await("上海火车站(地铁站)--陆家嘴(地铁站)");
		MapScreen.tap("地铁2号线");
		assertTrue(AppHost.texts().containsAll(Arrays.asList("1. 上海火车站(地铁站)", "4. 陆家嘴(地铁站)")));
		MapScreen.tap("地图");
		assertEquals(Arrays.asList("返回", "地铁2号线(上海火车站-陆家嘴)"), AppHost.texts().subList(0, 2));
		// the line, and its stops with the two ends
		assertEquals(1, map.linerOverlay.getSize());
		assertEquals(4, map.mPoiOverlay.size());
	}

	@Test
	public void aStationFoundOpensOnTheMapAndItsTipOpensItsDetail() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("公交线路");
		search("单(");
		MapScreen.await("东单(公交站)");
		MapScreen.tap("东单(公交站)");
		assertTrue(AppHost.dialog() == null);
		MapScreen.tap("东单(公交站)");
		assertTrue(AppHost.dialog() instanceof PoiDetailDialog);
		assertTrue(AppHost.texts().contains("东单(公交站)"));
	}

	@Test
	public void aSecondLineSavedFromTheMapIsSavedToo() {
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("公交线路");
		search("1");
		MapScreen.await("复兴门(公交站)--东单(公交站)");
		MapScreen.tap("1路");
		MapScreen.tap("地图");
		// the menu button beside the list's (the map's own one hides under this footer)
		more();
		MapScreen.tap(R.id.save);
		assertEquals("收藏成功", AppHost.toast());
		// back from the map and the line's stops to the lines found, and another one on the map
		MapScreen.tap("列表");
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap("10路");
		MapScreen.tap("地图");
		assertTrue(AppHost.texts().contains("10路(东单-西单)"));
		more();
		MapScreen.tap(R.id.save);
		assertEquals("收藏成功", AppHost.toast());
	}

	@Test
	public void aLineWhoseNameHasNoBracketIsListedWhole() {
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("公交线路");
		search("观光");
		MapScreen.await("北京站口东(公交站)--故宫(公交站)");
		assertTrue(AppHost.texts().contains("观光线"));
	}

	/** Taps the menu button of the line's footer on the map. */
	private static void more() {
		((View) AppHost.find("列表").getParent()).findViewById(R.id.btn_more).performClick();
		AppHost.run(300);
	}
}
