/*
 * Fetches a five-day forecast on the calling thread, checks the parsed days, then rebuilds a
 * responsor from the cache file that fetch wrote, to show it parses back the same. The responsor
 * must be given the city code and the cache directory before the fetch, since together they place
 * the file it writes. A second city, whose reply carries code 5, leaves no file behind.
 */
package com.autonavi.minimap.protocol.ass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.weather.WeatherInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssWeatherResponsorTest {

	/** Asks for a city's forecast as BaseWeatherActivity does, on this thread. */
	private AssWeatherResponsor ask(String cityCode, File dir) {
		AssWeatherRequestor requestor = new AssWeatherRequestor();
		requestor.setMaxcount("5");
		requestor.setCityCode(cityCode);
		AssWeatherResponsor responsor = new AssWeatherResponsor();
		// The city code goes on the responsor as well as on the requestor; the file checked later
		// is named by it, dir/010.
		responsor.mCityCode = cityCode;
		responsor.setLocalDataDir(dir.getPath());
		MNAssDataProvider provider = new MNAssDataProvider(RuntimeEnvironment.getApplication());
		provider.setRequestor(requestor);
		provider.setResponseor(responsor);
		provider.setNetDataCallBack(new MNNetDataCallBack() {
			public void onNetCanceled(Requestor r) {
			}

			public void onNetDataError(Requestor r, Responsor response) {
			}

			public void onNetDataFinished(Requestor r) {
			}

			public void onNetDataReceived(Requestor r, Responsor response) {
			}

			public void onNetProcess(Requestor r, Responsor response, int total, int position) {
			}
		});
		// run rather than start, so the request and parse finish before this returns and the
		// callbacks can stay empty.
		provider.run();
		return responsor;
	}

	@Test
	public void aForecastComesDayByDayAndIsKeptForTheCity() throws Exception {
		LocalServer.start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "autonavi/weather");
		AssWeatherResponsor forecast = ask("010", dir);
		assertEquals(0, forecast.resultCode);
		assertEquals(5, forecast.list.size());
		WeatherInfo today = forecast.list.get(0);
		// Today's date is formatted as yyyyMMdd in GMT+8, so the expected day does not depend on
		// the machine's own time zone.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		assertEquals(day.format(new Date()), today.day);
		// A day may carry only the day image or only the night image; the check needs one of the
		// two to be set.
		assertNotNull(today.allday_image_small != null ? today.allday_image_small : today.allday_image_small_night);

		// the city's cache file reads back through the header and data, as getLocalData does
		JSONObject cached = new JSONObject(new String(Files.readAllBytes(new File(dir, "010").toPath()), "UTF-8"));
		AssWeatherResponsor local = new AssWeatherResponsor();
		// The flag is set before parsing so the JSON is taken as local data; the header is parsed
		// first, then the data fills list.
		local.isLocalData = true;
		local.parseHeader(cached);
		local.parseData(cached);
		assertEquals(0, local.resultCode);
		assertEquals(today.qttq, local.list.get(0).qttq);
		// The first and last of the five days are compared: day 0's qttq and day 4's btwd match
		// between the fetched and the cached lists.
		assertEquals(forecast.list.get(4).btwd, local.list.get(4).btwd);

		// a region without forecasts: code 5, nothing kept
		assertEquals(5, ask("0551", dir).resultCode);
		// The same directory is used for the second city, so the absence of dir/0551 shows a
		// code-5 reply writes nothing.
		assertFalse(new File(dir, "0551").exists());
	}
}
