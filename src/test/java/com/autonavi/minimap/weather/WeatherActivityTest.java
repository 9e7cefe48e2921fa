/*
 * Opens the weather page from the map's menu and checks that the forecast is for the map's city.
 * Choosing another city through the city button reloads the forecast on the same activity. The
 * forecastFor helper waits up to 5 seconds for both the city button's label and the forecast
 * heading.
 */
package com.autonavi.minimap.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	private static boolean forecastFor(final String city) {
		return AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// Both must hold together; the label alone can change before the forecast has
				// loaded.
				return city.equals(((TextView) AppHost.screen().findViewById(R.id.btn_city)).getText().toString())
						&& AppHost.texts().contains("未来4天");
			}
		});
	}

	@Test
	public void theForecastIsForTheMapsCityAndAnotherCityCanBeChosen() {
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("天气");
		assertTrue(forecastFor("北京"));
		// The visible texts are joined into one string and split on the range marker °C~. Five
		// markers give six pieces, so subtracting one counts five days. The joined string ends
		// with ']', so no trailing piece is dropped.
		assertEquals(5, AppHost.texts().toString().split("°C~").length - 1);
		MapScreen.tap(R.id.btn_city);
		MapScreen.tap("上海");
		// The chosen city opens no new activity type; the weather activity stays current.
		assertTrue(AppHost.current() instanceof WeatherActivity);
		assertTrue(forecastFor("上海"));
	}
}
