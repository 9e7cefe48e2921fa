/*
 * Opens the city switcher from the map's footer menu, filters by name and picks the match. It then
 * checks that the same map is current and centred on the city's coordinates from CityObjList.
 * Finally it checks that reopening the switcher shows the city in a history popup under the
 * focused filter box.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.layout.City;
import com.autonavi.minimap.layout.CityObjList;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityActivityTest {

	@Test
	public void aFilteredCityCentresTheMapAndIsKeptInTheHistory() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("切换城市");
		EditText filter = (EditText) AppHost.screen().findViewById(R.id.search_text);
		filter.requestFocus();
		filter.setText("上海");
		AppHost.run(300);
		MapScreen.tap("(S)上海");
		// Picking a city returns to the same MapActivity instance, not a new one.
		assertTrue(AppHost.current() == map);
		City shanghai = new CityObjList().getCityByName("上海");
		assertEquals("上海", MapStatic.cityName);
		// CityObjList holds the centre as strings, which are parsed here to compare with the map
		// centre.
		assertEquals(Integer.parseInt(shanghai.getCx()), map.mMapView.getMapCenter().x);
		assertEquals(Integer.parseInt(shanghai.getCy()), map.mMapView.getMapCenter().y);

		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("切换城市");
		AppHost.screen().findViewById(R.id.search_text).requestFocus();
		AppHost.run(300);
		// the history drops down under the box
		assertNotNull(AppHost.popup());
		assertTrue(AppHost.texts().contains("上海"));
	}
}
