/*
 * Drives the channel flow end to end: the portal dialog, a channel's page, the layer it puts on
 * the map with its banner, and the place detail reached from one of its points. The WebView runs
 * no page here, so the shared page helper plays the page's side. It fires the chrome and view
 * clients' finish callbacks and calls the named method on the jsInterface object.
 * PoiDetailDialogTest reuses the helper for the detail page.
 */
package com.autonavi.minimap.search.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.widget.ExtendedWebView;

import host.AppHost;

import localserver.Data;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDialogTest {

	/**
	 * The WebView's part, which Robolectric's WebView doesn't play: the page loaded last ends
	 * loading, then its script calls the app.
	 */
	public static void page(ExtendedWebView view, String method, String... args) {
		WebView web = view.getWebView();
		// Progress 100 comes before onPageFinished, and both use the last URL loaded, so the app
		// sees the very page it asked for finish.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		((ExtendedWebView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).invokeMethod(method, args);
		AppHost.run(500);
	}

	/**
	 * The channel portal opens at the map's centre; a link opens its page, whose layer goes on
	 * the map from the server with its banner; a tapped point's tip opens the place's detail; going
	 * back from the layer or clearing the map drops the banner.
	 */
	@Test
	public void aChannelsLayerGoesOnTheMapAndItsPointsOpenTheirPlace() {
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.btn_channel);
		assertTrue(AppHost.texts().contains("本地生活"));
		ExtendedWebView portal = (ExtendedWebView) AppHost.dialog().findViewById(R.id.web);
		// The portal URL carries the map centre; only its x, starting 116.39, is checked.
		assertTrue(shadowOf(portal.getWebView()).getLastLoadedUrl().startsWith(LocalServer.base() + "/poi/channel.html?x=116.39"));
		page(portal, "gotoWeb", LocalServer.base() + "/wb/web/sights.html#景点");
		// After gotoWeb the search manager's current dialog is the channel's detail dialog, which
		// the cast relies on.
		ChannelDetailDialog channel = (ChannelDetailDialog) map.search_manager.getCurDlg();
		// Layer id 2003 and its title; the same id reappears in the banner URL.
		page((ExtendedWebView) channel.findViewById(R.id.myWebView), "openLayer", "2003", "景点");
		assertEquals("景点", channel.getTitleDes());
		assertEquals(SearchManager.SHOW_CHANNEL_ON_MAP, map.search_manager.getCurDlgType());
		final MapActivity shown = map;
		// The layer's points come from the server asynchronously, so the test waits up to 5000 for
		// the overlay to hold any.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return shown.mTrafficManager.mPointOverlay.size() > 0;
			}
		}));
		// the layer's banner loads its page over the map and shows once the page has finished
		WebView banner = map.mBannerView.getWebView();
		assertEquals(LocalServer.base() + "/wb/web/banner.html?layerid=2003", shadowOf(banner).getLastLoadedUrl());
		// The banner stays hidden until its own page finishes; firing onPageFinished by hand is
		// what shows it.
		assertFalse(map.mBannerView.isShown());
		shadowOf(banner).getWebViewClient().onPageFinished(banner, shadowOf(banner).getLastLoadedUrl());
		assertTrue(map.mBannerView.isShown());
		// the map shows the layer's points of the city at hand (天安门, 故宫), not their middle across cities
		Data.Poi sight = Data.poi("B0001");
		GeoPoint centre = map.mMapView.getMapCenter();
		// The map centre must lie within 2000 m of the place B0001.
		assertTrue(Data.metres(centre.x, centre.y, sight.x, sight.y) < 2000);
		MapScreen.tapMap(new GeoPoint(sight.x, sight.y));
		MapScreen.tap(R.id.tip_content);
		assertTrue(AppHost.dialog() instanceof PoiDetailDialog);
		assertTrue(AppHost.texts().contains(sight.address));
		// back on the map the layer and its banner stay; back to the channel's page they go
		AppHost.dialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertTrue(map.mBannerView.isShown());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertFalse(map.mBannerView.isShown());
		// the layer again, then clearing the map drops it with its banner
		page((ExtendedWebView) channel.findViewById(R.id.myWebView), "openLayer", "2003", "景点");
		shadowOf(banner).getWebViewClient().onPageFinished(banner, shadowOf(banner).getLastLoadedUrl());
		assertTrue(map.mBannerView.isShown());
		// The menu key opens the menu holding the clear-map entry.
		map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.run(300);
		MapScreen.tap("清除地图");
		assertFalse(map.mBannerView.isShown());
	}
}
