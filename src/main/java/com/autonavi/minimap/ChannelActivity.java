/*
 * Shows the web channel page with close, back, forward and refresh buttons, and inherits layer
 * opening from BaseWebViewActivity. init converts the map's center pixel to latitude and longitude
 * at level 20, appends them and the network parameters to the channel URL, and loads the result.
 * Page start and refresh show the progress bar. Page finish and cancel hide it and update whether
 * back and forward are enabled. handleIntent can load another URL passed in the intent extras.
 */
package com.autonavi.minimap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.SearchPositionModule;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.JavaScriptMethods;
import com.autonavi.minimap.util.UserDataUtil;
import com.autonavi.minimap.widget.ExtendedWebView;

public class ChannelActivity extends BaseWebViewActivity implements
		View.OnClickListener, ExtendedWebView.OnWebViewEventListener {

	private String mIconUrl = null;
	private View btnClose;
	private View btnBack;
	private View btnPre;
	private View btnRefresh;
	private TextView tvTitle;
	private ExtendedWebView webView;
	private SearchPositionModule mSearchPositionModule;

	private Handler webHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel);
		UserDataUtil userDataUtil = new UserDataUtil(this);
		mPublishCache = userDataUtil.getPublicCache();
		init();
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("本地生活");
		btnClose = findViewById(R.id.view_back_btn);

		btnBack = findViewById(R.id.page_back);
		btnPre = findViewById(R.id.page_pre);
		btnRefresh = findViewById(R.id.page_refresh);
		// Assigning the inherited bar here makes DownloadLayerTask use it instead of a dialog.
		progressBar = (ProgressBar) findViewById(R.id.page_loading);

		btnClose.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		webView = (ExtendedWebView) this.findViewById(R.id.web);
		webView.initializeWebView(new JavaScriptMethods(this), webHandler,
				true, false);
		webView.setOnWebViewEventListener(this);

		// MapStatic.centerPt holds pixel coordinates, and they are converted at level 20. The
		// result's x and y become the x and y query values.
		CDPoint p = VirtualEarthProjection.PixelsToLatLong(
				MapStatic.centerPt.x, MapStatic.centerPt.y,
				20);
		String url = ConfigerHelper.getInstance(this).getPoiChannelUrl();
		NetworkParam np = new NetworkParam(this);
		// The URL becomes the channel URL, then "?x=", p.x, "&y=", p.y, then whatever
		// getNetworkParam returns.
		String param = "?x=" + p.x + "&y=" + p.y + np.getNetworkParam();
		url += param;
		webView.loadUrl(url);
		// Runs before any page has loaded, so back and forward start out disabled.
		setWebControlBtnState();
	}

	public void onClick(View v) {
		if (v.equals(btnClose)) {
			finish();
		} else if (v.equals(btnBack)) {
			webView.goBack();
			// The state is refreshed again in onWebViewPageFinished once the navigation completes.
			setWebControlBtnState();
		} else if (v.equals(btnPre)) {
			webView.goForward();
			setWebControlBtnState();
		} else if (v.equals(btnRefresh)) {
			webView.reload();
		}
	}

	/**
	 * Enables back and forward to match the web view's history. The null checks allow it to run
	 * before init has assigned the views.
	 */
	public void setWebControlBtnState() {
		if (webView != null) {
			if (btnBack != null) {
				btnBack.setEnabled(webView.canGoBack());
			}
			if (btnPre != null) {
				btnPre.setEnabled(webView.canGoForward());
			}
		}
	}

	@Override
	protected void onPause() {
		// mSearchPositionModule is set only through the setter, so it may be null here.
		if (mSearchPositionModule != null) {
			mSearchPositionModule.cancelNetwork();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		webView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// An empty or missing url is ignored, but iconUrl is stored either way and later returned
		// by getIconUrl.
		String url = bundle.getString("url");
		mIconUrl = bundle.getString("iconUrl");
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onWebViewPageFinished(WebView view) {
		closeProgressBar();
		setWebControlBtnState();
	}

	@Override
	public void onWebViewPageStart(WebView view) {
		showProgressBar();
	}

	@Override
	public void onWebViewPageRefresh(WebView view) {
		showProgressBar();
	}

	@Override
	public void onWebViewPageCanceled(WebView view) {
		closeProgressBar();
		setWebControlBtnState();
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public SearchPositionModule getSearchPositionModule() {
		return mSearchPositionModule;
	}

	public void setSearchPositionModule(
			SearchPositionModule searchPositionModule) {
		this.mSearchPositionModule = searchPositionModule;
	}
}
