/*
 * Drives the route planning dialog from the map screen as a user would: MapScreen taps labelled
 * entries, and the test reads the dialog's keyword fields and its from_to_data_provider. The first
 * test sets Wi-Fi and a GPS fix, takes the end from the suggestions, swaps it with my place and
 * plans a drive. It then checks the route summary and the keyword history. The second test fills
 * the start and the midpoint from saved places and the end from a point tapped on the map. It
 * checks that each picker writes only its own field, and that the chosen coordinates arrive.
 */
package com.autonavi.minimap.fromtodialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;

import java.util.Arrays;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FromToDialogTest {

	@Test
	public void aSuggestedEndSwappedWithMyPlaceIsSearchedBeforeTheRoute() {
		MapActivity map = MapScreen.open();
		// the phone is on wifi (only then are suggestions asked for) and has a GPS fix at Tian'anmen
		ConnectivityManager cm = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MapScreen.gpsFix(39.9087, 116.3975);
		MapScreen.tap(R.id.btn_route);
		FromToDialog dialog = (FromToDialog) AppHost.dialog();
		// With a GPS fix, the dialog opens with my place already filled in as the start.
		assertEquals(MapStatic.myPlace, dialog.from_keyword_et.getText().toString());

		dialog.to_keyword_et.setText("王府");
		MapScreen.await("王府井百货大楼");
		MapScreen.tap("王府井百货大楼");
		// a tap outside closes the drop-down of the picked name's own suggestions
		AppHost.popup().dismiss();
		MapScreen.tap("更多");
		MapScreen.tap("交换起终点");
		// After the swap, the two fields hold the same names in reverse.
		assertEquals("王府井百货大楼", dialog.from_keyword_et.getText().toString());
		assertEquals(MapStatic.myPlace, dialog.to_keyword_et.getText().toString());

		MapScreen.tap("驾车");
		// the start is a name only: it is searched, its one place taken, then the route to my place shows
		MapScreen.await("全程约1.7公里");
		assertEquals(Arrays.asList("返回", MapStatic.myPlace, "全程约1.7公里"), AppHost.texts().subList(0, 3));
		// The start's name, searched on the way to the route, is entry 0 of the keyword history.
		assertEquals("王府井百货大楼", new HistoryCookie(map).getHistoryList(HistoryCookie.KeyWord_HistoryCookieTag)[0]);
	}

	@Test
	public void theStartFromSavedPlacesAndTheEndFromAPointOnTheMap() {
		MapActivity map = MapScreen.open();
		POI saved = new POI();
		saved.setmName("西单大悦城", true);
		saved.mPoint = map.mMapView.getMapCenter();
		// The place is saved at the map's centre, so its point is known when the start's
		// coordinates are checked at the end.
		DataBaseCookiHelper.getPoiDataBaseInstance(map).save(saved);
		MapScreen.tap(R.id.btn_route);
		FromToDialog dialog = (FromToDialog) AppHost.dialog();
		MapScreen.tap(R.id.from_pull_btn);
		MapScreen.tap("我的收藏");
		MapScreen.tap("西单大悦城");
		assertEquals("西单大悦城", dialog.from_keyword_et.getText().toString());
		// Picking the start leaves the end empty.
		assertEquals("", dialog.to_keyword_et.getText().toString());
		// the midpoint's own picker sets the midpoint, not the end
		MapScreen.tap("更多");
		// This menu entry brings up the midpoint field and its picker button.
		MapScreen.tap("设置驾车途经点");
		MapScreen.tap(R.id.mid_pull_btn);
		MapScreen.tap("我的收藏");
		MapScreen.tap("西单大悦城");
		assertEquals("西单大悦城", dialog.mid_keyword_et.getText().toString());
		assertEquals("", dialog.to_keyword_et.getText().toString());

		MapScreen.tap(R.id.to_pull_btn);
		MapScreen.tap("地图上的点");
		// Choosing a point on the map closes the dialog, which leaves the map free for the tap.
		assertNull(AppHost.dialog());
		// fromPixels turns the screen pixel (100, 300) into a map point, and the tap places the
		// pick overlay there.
		MapScreen.tapMap(map.mMapView.fromPixels(100, 300));
		// The point the overlay holds is the one the end must receive.
		GeoPoint picked = map.fetchPointOverlay.getItem().getPoint();
		MapScreen.tap("地图选点");
		// Confirming the point brings back the same dialog instance, not a new one.
		assertSame(dialog, AppHost.dialog());
		assertEquals(MapStatic.mapPlace, dialog.to_keyword_et.getText().toString());
		// The provider holds the chosen POIs: the end carries the picked point and the start
		// carries the saved place's point.
		POI to = dialog.from_to_data_provider.to_poi;
		assertEquals(picked.x, to.mPoint.x);
		assertEquals(picked.y, to.mPoint.y);
		assertEquals(saved.mPoint.x, dialog.from_to_data_provider.from_poi.mPoint.x);
	}
}
