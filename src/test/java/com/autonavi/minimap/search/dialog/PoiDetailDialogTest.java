package com.autonavi.minimap.search.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.fromtodialog.FromToDialog;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.widget.ExtendedWebView;
import com.melridex.amap.FloorSelectorActivity;

import host.AppHost;

import java.util.Arrays;

import localserver.Data;
import localserver.LocalServer;
import localserver.StatisticsEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailDialogTest {
	private MapActivity map;

	/** The detail of a place in the result list of a keyword, through the row's detail button. */
	private PoiDetailDialog detail(String keyword, String name) {
		map = MapScreen.open();
		MapScreen.detail(keyword, name);
		return (PoiDetailDialog) AppHost.dialog();
	}

	private void simReady() {
		shadowOf((TelephonyManager) map.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * The detail loads the place's page, saves and unsaves it, calls the number picked of its
	 * two, offers the navigation modes of a release build (the simulated one only when the APK is
	 * debuggable), offers the kinds of error report and plans a route to the place.
	 */
	@Test
	public void theDetailSavesCallsNavigatesReportsAndRoutesToThePlace() {
		PoiDetailDialog detail = detail("商场", "西单大悦城");
		WebView page = ((ExtendedWebView) detail.findViewById(R.id.webView)).getWebView();
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(LocalServer.base() + "/poi/poi.html?pid=B0007&"));
		Data.Poi mall = Data.poi("B0007");
		MapScreen.tap("收藏");
		assertTrue(DataBaseCookiHelper.getPoiDataBaseInstance(map).isHaveSave(mall.x, mall.y, mall.name));
		assertTrue(detail.findViewById(R.id.btn_save).isSelected());
		MapScreen.tap("收藏");
		assertFalse(DataBaseCookiHelper.getPoiDataBaseInstance(map).isHaveSave(mall.x, mall.y, mall.name));

		simReady();
		MapScreen.tap("电话");
		MapScreen.tap("01066517888");
		assertEquals("tel:01066517888", AppHost.toOthers.get(0).getDataString());

		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MapScreen.tap("导航");
		assertEquals(Arrays.asList("选择导航方式", "速度最快", "费用最少", "距离最短", "躲避拥堵"), AppHost.texts());
		AppHost.dialog().dismiss();

		detail.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MapScreen.tap("报错");
		assertTrue(AppHost.texts().containsAll(Arrays.asList("POI不存在", "地址错误", "电话错误")));
		AppHost.dialog().dismiss();

		MapScreen.tap("路线");
		assertTrue(AppHost.dialog() instanceof FromToDialog);
		assertTrue(AppHost.texts().contains("西单大悦城"));
	}

	/** The detail shows the place alone on the map, whose tip leads back, and searches around it. */
	@Test
	public void theDetailShowsThePlaceOnTheMapAndSearchesAroundIt() {
		detail("商场", "西单大悦城");
		MapScreen.tap(R.id.img);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("西单大悦城", "列表")));
		MapScreen.tap(R.id.tip_content);
		MapScreen.tap("周边");
		if (AppHost.popup() != null) {
			AppHost.popup().dismiss();
		}
		assertTrue(AppHost.dialog() instanceof SearchDialog);
		assertTrue(AppHost.texts().contains("西单大悦城"));
	}

	/** The first entry of the share list opens the SMS composer with the place's short link and name. */
	@Test
	public void sharingByMessageWritesTheShortLinkAndTheName() {
		detail("商场", "西单大悦城");
		simReady();
		MapScreen.tap("分享");
		MapScreen.tap("短信");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return !AppHost.toOthers.isEmpty();
			}
		}));
		String body = AppHost.toOthers.get(0).getStringExtra("sms_body");
		assertTrue(body, body.startsWith(LocalServer.base() + "/s/"));
		assertTrue(body, body.contains("\n西单大悦城\n"));
	}

	/**
	 * A mall's detail opens its indoor map. The indoor server is hidden and never answers: the
	 * device is offline here, so nothing leaves this machine, and the floor list ends in the failure.
	 */
	@Test
	public void aMallsDetailOpensItsIndoorMapWhichFailsWithoutTheServer() {
		detail("商场", "西单大悦城");
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MapScreen.tap("室内图");
		AppHost.run(1000);
		assertTrue(AppHost.current() instanceof FloorSelectorActivity);
		Intent started = AppHost.current().getIntent();
		assertEquals("B000A7BM4H", started.getStringExtra("mallId"));
		assertEquals("西单大悦城", ((TextView) AppHost.current().findViewById(R.id.titlebar_text)).getText().toString());
		assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
		// turned on its side, the page asks again and tells of the failure once
		ShadowToast.reset();
		AppHost.current().onConfigurationChanged(AppHost.current().getResources().getConfiguration());
		AppHost.run(1000);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** The detail page counts a view through the app, which reports it to the statistics server. */
	@Test
	public void thePageReportsItsStatisticsThroughTheApp() {
		PoiDetailDialog detail = detail("商场", "西单大悦城");
		ChannelDialogTest.page((ExtendedWebView) detail.findViewById(R.id.webView), "sendStatistics", "poiview");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return StatisticsEndpoint.received.contains("poiview ");
			}
		}));
	}
}
