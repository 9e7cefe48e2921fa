/*
 * Exercises the map screen through taps, touches and simulated GPS fixes from MapScreen and
 * AppHost. Results are read back from the MapActivity's fields (map view, overlays) and its
 * SharedPreferences. Each test starts from MapScreen.open, on a freshly launched map with the
 * disclaimer agreed. Tests that need the server's address answer share
 * longPressAndWaitForTheAddress.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.map.GPSButton;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.search.dialog.SearchViewDataProvider;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;

import host.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map screen's own jobs: browsing, my location, what's here, tip shortcuts, traffic, layers, clear. */
@RunWith(RobolectricTestRunner.class)
public class MapBrowsingTest {

	@Test
	public void zoomButtonsAndDragMoveTheMapAndItComesBackSoAtTheNextStart() {
		MapActivity map = MapScreen.open();
		MapView view = map.mMapView;
		// the first start shows the whole country, as far out as the map goes
		assertEquals(4, view.getZoomLevel());
		View zoomOut = map.findViewById(R.id.MapZoomOut);
		// At the lowest zoom the zoom-out button is disabled, and touching it changes nothing.
		assertFalse(zoomOut.isEnabled());
		AppHost.touch(zoomOut, 100);
		assertEquals(4, view.getZoomLevel());
		AppHost.touch(map.findViewById(R.id.MapZoomIn), 100);
		assertEquals(5, view.getZoomLevel());
		assertTrue(zoomOut.isEnabled());
		// a hold offers the jump to street level
		AppHost.touch(map.findViewById(R.id.MapZoomIn), 1000);
		AppHost.touch(AppHost.find("直达街道"), 50);
		assertEquals(17, view.getZoomLevel());
		// a drag 100 px to the left moves the centre 100 px (8 level-20 px each at 17) east
		int x = view.getCenterX();
		int y = view.getCenterY();
		AppHost.touch(200, 250, 100, 100, 250);
		// The centre x grows by 800 (100 << 3) and y stays put; both are checked again after the
		// restart.
		assertEquals(x + (100 << 3), view.getCenterX());

		// another screen pauses the map, which keeps its state
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		// Leaving for the settings screen pauses the map, which has written its zoom under Z by
		// now.
		assertEquals(17, map.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getInt("Z", 0));
		// Relaunching passes through the splash again, so the wait is for MapActivity to be
		// current; the restored view must have the saved zoom and centre.
		AppHost.launch(AppHost.launcherIntent());
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity;
			}
		}));
		view = ((MapActivity) AppHost.current()).mMapView;
		assertEquals(17, view.getZoomLevel());
		assertEquals(x + (100 << 3), view.getCenterX());
		assertEquals(y, view.getCenterY());
	}

	@Test
	public void aFixCentresTheMapAndTheMarkersTipTellsWhatIsNear() {
		MapActivity map = MapScreen.open();
		GPSButton gps = (GPSButton) map.findViewById(R.id.GpsButton);
		MapScreen.tap(R.id.GpsButton);
		assertEquals(map.getString(R.string.ic_loc_wait_position), AppHost.toast());

		// gpsFix hands the fix to the shadow LocationManager and runs the device 300 ms for the
		// app to act on it.
		MapScreen.gpsFix(39.9087, 116.3975);
		// the first fix: street level, centred, and the map follows it
		assertEquals(17, map.mMapView.getZoomLevel());
		assertEquals(map.gpsOverlay.getItem().getPoint().x, map.mMapView.getCenterX());
		assertTrue(gps.isGpsCenterLocked());
		// A second tap on the locked GPS button moves it on to the 3D lock.
		MapScreen.tap(R.id.GpsButton);
		assertTrue(gps.isGpsCenter3DLocked());

		// the marker's tip asks the server what is near, and opens as a place
		MapScreen.tapMap(map.gpsOverlay.getItem().getPoint());
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return "天安门".equals(MapStatic.myNearPOI);
			}
		}));
		AppHost.touch(AppHost.find("我的位置"), 50);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("我的位置", "天安门", "周边", "路线")));
	}

	@Test
	public void aLongPressShowsTheAddressThereAndItsTipOpensThePlace() {
		MapActivity map = MapScreen.open();
		// the map's centre: Beijing, by Tiananmen
		longPressAndWaitForTheAddress(map);
		assertTrue(AppHost.texts().contains("天安门附近"));
		// Touching the address in the tip opens the place screen with its back, nearby and route
		// actions.
		AppHost.touch(AppHost.find("北京东城区东长安街"), 50);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("返回", "北京东城区东长安街", "周边", "路线")));
	}

	@Test
	public void theTipsButtonsSearchAroundThePointAndPlanARouteToIt() {
		MapActivity map = MapScreen.open();
		longPressAndWaitForTheAddress(map);
		AppHost.touch(map.findViewById(R.id.tip_round), 50);
		// The nearby search is centred on the pressed point, which is the map centre, and its
		// screen shows the address as the second text.
		assertEquals(map.mMapView.getCenterX(), SearchViewDataProvider.mCenterPoi.mPoint.x);
		assertEquals("北京东城区东长安街", AppHost.texts().get(1));
		// Back returns to the map with the tip still shown, so its route button can be used next.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		AppHost.touch(map.findViewById(R.id.tip_route), 50);
		// the point is the route's end
		List<String> texts = AppHost.texts();
		// The end field's value is the text that follows the end label.
		assertEquals("北京东城区东长安街", texts.get(texts.indexOf("终点：") + 1));
	}

	@Test
	public void theTrafficButtonSwitchesTrafficAndTheLayersKeepIt() {
		MapActivity map = MapScreen.open();
		RadioButton traffic = (RadioButton) map.findViewById(R.id.btn_traffic);
		// Each tap toggles traffic and toasts the new state, and the radio button follows it.
		MapScreen.tap(R.id.btn_traffic);
		assertEquals(map.getString(R.string.map_traffic_on), AppHost.toast());
		assertTrue(traffic.isChecked());
		MapScreen.tap(R.id.btn_traffic);
		assertEquals(map.getString(R.string.map_traffic_off), AppHost.toast());
		assertFalse(traffic.isChecked());
		// from the layers it is kept at once
		MapScreen.tap(R.id.btn_layer);
		// Turning traffic on from the layers stores traffic=true in preferences at once.
		MapScreen.tap("实时交通");
		assertTrue(traffic.isChecked());
		assertTrue(map.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("traffic", false));
	}

	@Test
	public void theLayersHideTheSavedPointsAndLocationSharingAsksForALogin() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.btn_layer);
		// The layers dialog shows its title and four entries, in this order.
		assertEquals(Arrays.asList("图层", "实时交通", "收藏的点", "交通互动图层", "位置共享"), AppHost.texts());
		MapScreen.tap("收藏的点");
		assertFalse(map.mSaveOverlay.isVisible());
		SharedPreferences prefs = map.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("isSaveOverLay", true));
		MapScreen.tap(R.id.btn_layer);
		// With no signed-in user, location sharing opens the login screen and leaves locationlayer
		// unset or false.
		MapScreen.tap("位置共享");
		assertTrue(AppHost.current() instanceof GaoDeLoginActivity);
		assertFalse(prefs.getBoolean("locationlayer", false));
	}

	@Test
	public void clearingTheMapDropsTheSearchResults() {
		MapActivity map = MapScreen.open();
		((TextView) map.findViewById(R.id.search_text)).setText("王府井");
		// For this keyword the local server's answer puts three POIs on the map once the results
		// are viewed there.
		MapScreen.tap(R.id.search_submit);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.view_map_btn) != null;
			}
		}));
		AppHost.dialog().findViewById(R.id.view_map_btn).performClick();
		AppHost.run(300);
		assertEquals(3, map.mPoiOverlay.size());
		// The menu key opens the footer menu, which holds the entry that clears the map.
		map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.run(300);
		MapScreen.tap("清除地图");
		assertEquals(0, map.mPoiOverlay.size());
	}

	private static void longPressAndWaitForTheAddress(MapActivity map) {
		View view = (View) map.mMapView;
		// Down and up at the view's centre with 1000 ms between them make a long press. The centre
		// is the map's first point, so the address is the one the local server gives for it.
		AppHost.touch(view.getWidth() / 2, view.getHeight() / 2, 1000, view.getWidth() / 2, view.getHeight() / 2);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.find("北京东城区东长安街") != null;
			}
		}));
	}

}
