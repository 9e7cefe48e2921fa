/*
 * A navi: request from another app, giving a latitude, a longitude and three more fields, starts
 * guidance on the map activity. Back asks for confirmation and, once confirmed, brings back the
 * map's header with mFromActivity set to MapFromPoiDetail.
 */
package com.autonavi.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoNaviOnMapViewTest {

	@Test
	public void aNaviRequestGuidesOnTheMapAndBackAsksBeforeLeavingIt() {
		MapScreen.open().finish();
		// another app asks for navigation to Beijing station
		AppHost.launch(new Intent("com.autonavi.minimap.ACTION", Uri.parse("navi:39.903187,116.427287,0,0,0")));
		AppHost.run(1000);
		MapActivity map = (MapActivity) AppHost.current();
		// Before the first position arrives, the screen shows nothing but the waiting message.
		assertEquals("[等待GPS定位结果...]", AppHost.texts().toString());
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		assertEquals("[879m, 目的地, 0.9, (<1分钟)]", AppHost.texts().toString());
		FinalAutoNaviActivityTest.assertTheLineRunsFromTheCar();
		// onKeyDown is called directly rather than dispatched, so only the activity's own handling
		// of back is exercised.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertTrue(AppHost.texts().contains("确认要退出导航?"));
		MapScreen.tap(map.getString(R.string.Ok));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_header_container).getVisibility());
		assertEquals(MapActivity.MapFromPoiDetail, map.mFromActivity);
	}

	/** A request whose numbers don't parse ends at its dialog on the map, and opens no navigation. */
	@Test
	public void aMalformedRequestEndsAtItsDialog() {
		MapScreen.open().finish();
		// This request has a semicolon instead of the comma between latitude and longitude.
		AppHost.launch(new Intent("com.autonavi.minimap.ACTION", Uri.parse("navi:39.9;116.4,0,0,0")));
		AppHost.run(1000);
		MapScreen.gpsFix(39.9035, 116.4170, 10);
		AppHost.run(1000);
		assertTrue(AppHost.current() instanceof MapActivity);
		assertTrue(AppHost.texts().contains("导航参数有误"));
	}
}
