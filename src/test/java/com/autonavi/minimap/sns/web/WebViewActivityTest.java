package com.autonavi.minimap.sns.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.autonavi.amap.R;
import com.autonavi.minimap.ImgGestureActivity;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.search.dialog.ChannelDialogTest;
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
	 * J20: the map's banner opens its page in the app's browser, whose picture opens in the viewer
	 * from the server; back leaves the viewer, then the page (it keeps no history) for the map.
	 */
	@Test
	public void theBannersPageOpensInTheAppAndShowsItsPicture() {
		MapActivity map = MapScreen.open();
		String url = LocalServer.base() + "/wb/web/food.html";
		// what the banner's script calls in the app
		WebView banner = (WebView) map.mBannerView.getChildAt(0);
		((BannerWebView.JavaScriptInterface) shadowOf(banner).getJavascriptInterface("jsInterface"))
				.invokeMethod("onBannerClick", new String[] { "美食节", url });
		AppHost.run(500);
		assertTrue(AppHost.current() instanceof WebViewActivity);
		assertEquals("美食节", ((WebViewActivity) AppHost.current()).getTitleDes());
		ExtendedWebView page = (ExtendedWebView) AppHost.current().findViewById(R.id.myWebView);
		assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());

		ChannelDialogTest.page(page, "viewImage", "全聚德$" + LocalServer.base() + "/ASS?t=getmap&width=200&height=150");
		assertTrue(AppHost.current() instanceof ImgGestureActivity);
		final ImageView picture = (ImageView) AppHost.current().findViewById(R.id.imageView);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return picture.getDrawable() != null;
			}
		}));
		assertEquals(200, picture.getDrawable().getIntrinsicWidth());

		back();
		assertTrue(AppHost.current() instanceof WebViewActivity);
		back();
		assertTrue(AppHost.current() instanceof MapActivity);
	}

	/** The back key, pressed and let go. */
	private static void back() {
		AppHost.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
	}
}
