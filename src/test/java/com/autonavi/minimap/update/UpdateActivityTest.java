/*
 * Covers the offline maps under settings: a download that was cut off earlier resumes, and a city
 * picked from the full list downloads as well, both ending up unpacked as .dat files. The second
 * test checks that a city list saved on an earlier day is fetched again. External storage is
 * marked as mounted and given free space through the Robolectric shadows. The city lists are
 * static and shared between tests, so they are cleared before each run. The shows helper waits up
 * to 8 seconds for a text to appear.
 */
package com.autonavi.minimap.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import host.AppHost;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	/**
	 * Polling is used because the lists and download states arrive from the server after the tap.
	 */
	private static boolean shows(final String text) {
		return AppHost.runUntil(8000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains(text);
			}
		});
	}

	/** From the map through the settings and the offline maps to the page of all cities. */
	private static void openAllCities() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		MapScreen.tap(R.id.offline_map);
		MapScreen.tap("全部城市");
		// Guangzhou's row showing means the full list has come in from the server.
		assertTrue(shows("广州"));
	}

	@Test
	public void aBrokenOffPackageResumesAndACityFromTheListDownloadsBothUnpacked() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stats are a block count with free and available block counts, so the app finds room
		// for the downloads.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
		// a new process: the city list of an earlier test is kept in a static
		UpdateActivity.mAllCity.clear();
		// Beijing's package, broken off after 100 bytes in an earlier run
		byte[] beijing = Files.readAllBytes(new File(LocalServer.DATA, "download/map/010.zip").toPath());
		// The .tmp suffix beside the zip's name marks an unfinished package in the maps folder.
		File part = new File(sd, "autonavi/VMAP/010.zip.tmp");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		// Only the first 100 bytes are written, so the app has to fetch the rest.
		out.write(beijing, 0, 100);
		out.close();

		openAllCities();
		// back in the settings, the offline maps find the broken-off package among the listed cities
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap(R.id.offline_map);
		final String done = AppHost.current().getString(R.string.up_data_txt_complete);
		assertTrue(shows("北京") && shows(done));
		File maps = new File(sd, "autonavi/mini_mapv2/vmap");
		// The size is checked on the unpacked file, not the zip, which proves the resumed package
		// was unpacked.
		assertEquals(838, new File(maps, "beijing.dat").length());

		MapScreen.tap("全部城市");
		assertTrue(shows("上海"));
		MapScreen.tap("上海");
		MapScreen.tap("下载");
		assertTrue(shows("上海"));
		assertTrue(AppHost.runUntil(8000, new AppHost.Condition() {
			public boolean holds() {
				// A later occurrence than the first means the complete text now shows on two rows,
				// Beijing's and Shanghai's.
				return AppHost.texts().lastIndexOf(done) > AppHost.texts().indexOf(done);
			}
		}));
		assertTrue(new File(maps, "shanghai.dat").length() > 0);
	}

	@Test
	public void aCityListSavedOnAnEarlierDayIsFetchedAgainOnTheAllCitiesPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// a new process: the city lists of an earlier test are kept in statics
		UpdateActivity.mAllCity.clear();
		UpdateActivity.mUpdateCommonlyCity.clear();
		// the list saved yesterday, when the maps of Beijing, Shanghai and Guangzhou were of 2011
		JSONArray maps = new JSONArray();
		String[][] cities = { { "北京", "010", "beijing" }, { "上海", "021", "shanghai" }, { "广州", "020", "guangzhou" } };
		for (String[] c : cities) {
			maps.put(new JSONObject().put("name", c[0]).put("citycode", c[1]).put("pinyin", c[2]).put("size", 838)
					.put("durl", LocalServer.base() + "/download/map/" + c[1] + ".zip").put("version", "20110101"));
		}
		Time yesterday = new Time("GMT+8");
		yesterday.setToNow();
		// One day is 24 × 3600 × 1000 = 86,400,000 ms, taken from the current time.
		yesterday.set(yesterday.toMillis(false) - 24 * 3600 * 1000L);
		// The saved day is year, month and monthDay joined with no padding. Time's month counts
		// from 0. This key has to differ from today's for a new fetch to happen.
		RuntimeEnvironment.getApplication().getSharedPreferences(UpDataAllCityActivity.READ_DOWN_ALL_CITY_ID, Context.MODE_PRIVATE).edit()
				.putString(UpDataAllCityActivity.DOWN_TIME_ID, yesterday.year + "" + yesterday.month + "" + yesterday.monthDay)
				.putString(UpDataAllCityActivity.DOWN_ALL_CITY_ID, new JSONObject().put("maps", maps).toString()).commit();

		openAllCities();
		// a finger drags the list up to the provinces
		AppHost.touch(160, 420, 300, 160, 60);
		MapScreen.tap("直辖市");
		// the server's maps of Beijing and Shanghai are of 7 May 2012
		assertTrue(shows("2012-05-07"));
	}
}
