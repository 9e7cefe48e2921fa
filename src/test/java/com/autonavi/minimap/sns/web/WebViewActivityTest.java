/*
 * Drives the app's in-app browser in two ways. In the first, a banner click enters through the
 * banner's JavaScript bridge and leads to the picture viewer. In the second, the map's own intent
 * opens a page and a link is followed on it. The shadowed WebView loads nothing by itself. The
 * loaded helper therefore stands in for a finished page load by pushing history and firing the
 * progress and finish callbacks. The back helper sends a full key press so the activity under test
 * can react to either half.
 */
package com.autonavi.minimap.sns.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.autonavi.amap.R;
import com.autonavi.minimap.ImgGestureActivity;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.search.dialog.ChannelDialogTest;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.BannerWebView;
import com.autonavi.minimap.widget.ExtendedWebView;

import host.AppHost;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * The map's banner opens its page in the app's browser, whose picture opens in the viewer
	 * from the server; back leaves the viewer, then the page (it keeps no history) for the map.
	 */
	@Test
	public void theBannersPageOpensInTheAppAndShowsItsPicture() {
		MapActivity map = MapScreen.open();
		// The page is served by the local server, so the last loaded URL can be compared exactly.
		String url = LocalServer.base() + "/wb/web/food.html";
		// what the banner's script calls in the app
		WebView banner = (WebView) map.mBannerView.getChildAt(0);
		((BannerWebView.JavaScriptInterface) shadowOf(banner).getJavascriptInterface("jsInterface"))
				.invokeMethod("onBannerClick", new String[] { "美食节", url });
		AppHost.run(500);
		assertTrue(AppHost.current() instanceof WebViewActivity);
		assertEquals("美食节", ((WebViewActivity) AppHost.current()).getTitleDes());
		ExtendedWebView page = (ExtendedWebView) AppHost.current().findViewById(R.id.myWebView);
		// The URL is read from the inner WebView that ExtendedWebView wraps, not from the wrapper.
		assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());

		// The argument joins a name and the picture's address with '$'. The address asks the
		// server for a 200 by 150 image.
		ChannelDialogTest.page(page, "viewImage", "全聚德$" + LocalServer.base() + "/ASS?t=getmap&width=200&height=150");
		assertTrue(AppHost.current() instanceof ImgGestureActivity);
		final ImageView picture = (ImageView) AppHost.current().findViewById(R.id.imageView);
		// The picture loads off the main thread, so the test polls for a drawable for up to 5
		// seconds instead of asserting at once.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return picture.getDrawable() != null;
			}
		}));
		// A width of 200 matches the width asked for in the request, showing the server's image
		// and not a placeholder was drawn.
		assertEquals(200, picture.getDrawable().getIntrinsicWidth());

		// The first back only closes the viewer. The second closes the page too, because nothing
		// was pushed to its history.
		back();
		assertTrue(AppHost.current() instanceof WebViewActivity);
		back();
		assertTrue(AppHost.current() instanceof MapActivity);
	}

	/** A tip's page opened from the map, with a link followed on it: back returns to the tip's page. */
	@Test
	public void backOnALinkFollowedInATipsPageReturnsToTheTip() {
		MapActivity map = MapScreen.open();
		// The tile, local, tag and physic parameters are appended to the configured point-content
		// base, and the link further down differs only in tagid.
		String tip = ConfigerHelper.getInstance(map).getPointContentUrl() + "tileid=1&local=1&tagid=1&isphysic=0";
		// as the map opens a traffic tip's page
		Intent intent = new Intent(map, WebViewActivity.class);
		intent.putExtra("url", tip);
		intent.putExtra("title", "路况");
		map.startActivity(intent);
		AppHost.run(300);
		assertTrue(AppHost.current() instanceof WebViewActivity);
		WebView web = ((ExtendedWebView) AppHost.current().findViewById(R.id.myWebView)).getWebView();
		// Without this step the view has no history entry for the tip, and back would finish the
		// activity.
		loaded(web);
		// a link tapped on the page: the app leaves it to the page's view, which loads it
		String link = ConfigerHelper.getInstance(map).getPointContentUrl() + "tileid=1&local=1&tagid=2&isphysic=0";
		// A false return means the app does not take the link over. The page's own view has to
		// load it, which the next line plays out.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		web.loadUrl(link);
		// This second history entry is what back steps away from.
		loaded(web);

		back();
		assertTrue(AppHost.current() instanceof WebViewActivity);
		// Back must go back inside the page's history; a finishing activity here would mean it
		// left for the map instead.
		assertFalse(AppHost.current().isFinishing());
		assertEquals(tip, web.getUrl());
	}

	/** The page last asked for has loaded, and goes into the view's history. */
	private static void loaded(WebView web) {
		// The page is taken as whatever loadUrl was last called with, so this helper must follow
		// each load.
		String url = shadowOf(web).getLastLoadedUrl();
		// History is pushed before the finish callback, so the activity sees the entry when it
		// handles the finished page.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		AppHost.run(300);
	}

	/** The back key, pressed and let go. */
	private static void back() {
		// Both the down and up events are sent, so the test does not depend on which one the
		// activity handles.
		AppHost.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
	}
}
