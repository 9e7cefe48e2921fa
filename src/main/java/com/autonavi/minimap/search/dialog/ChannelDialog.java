/*
 * Dialog with a fixed title that loads the configured POI channel page in an ExtendedWebView,
 * passing the map centre as x and y query parameters followed by the network parameters. setView
 * both binds the layout and loads the page. It runs from onCreate and again whenever show receives
 * a non-null intent, so each such show reloads the page for the current map centre. Web view
 * callbacks switch the loading indicator and the back/forward buttons, and stopping the dialog
 * stops any load in progress.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.autonavi.minimap.widget.ExtendedWebView;

public class ChannelDialog extends WebBaseDialog implements View.OnClickListener, ExtendedWebView.OnWebViewEventListener {

	private TextView tvTitle;
	private View btnClose;
	private View btnBack;
	private View btnPre;
	private View btnRefresh;
	
	
	private ExtendedWebView webView;
	
	private String mIconUrl = null;

	public ChannelDialog(SearchManager view_manager) {
		super(view_manager);
		view_type = "SHOW_CHANNEL";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	/**
	 * Resets the content view, so every view and listener is bound again on each call; the web
	 * view gets a JavaScriptMethods bridge without a Handler.
	 */
	@Override
	protected void setView() {
	        setContentView(R.layout.channel);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("本地生活");
		
		btnClose = (View) findViewById(R.id.view_back_btn);
		btnBack = (View) findViewById(R.id.page_back);
		btnPre = (View) findViewById(R.id.page_pre);
		btnRefresh = (View) findViewById(R.id.page_refresh);
		progressBar = (ProgressBar) findViewById(R.id.page_loading);
		btnClose.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		
		webView = (ExtendedWebView) findViewById(R.id.web);
		JavaScriptMethods jsMethods = new JavaScriptMethods(map_activity);
		webView.initializeWebView(jsMethods, null, true, false);
		webView.setOnWebViewEventListener(this);
		
		// Converts the map centre from pixels with PixelsToLatLong, passing a fixed 20; the
		// resulting x and y become the query coordinates.
		CDPoint cdPoint = VirtualEarthProjection.PixelsToLatLong(MapStatic.centerPt.x, MapStatic.centerPt.y,20);
		ConfigerHelper config = ConfigerHelper.getInstance(map_activity);
		String url = config.getPoiChannelUrl();
		
		NetworkParam np = new NetworkParam(map_activity);
		// For example, a point with x 116.3 and y 39.9 gives "?x=116.3&y=39.9" followed directly
		// by the getNetworkParam text, with no separator added here.
		String param = "?x=" + cdPoint.x + "&y=" + cdPoint.y  + np.getNetworkParam();
		
		url = url + param;
		webView.loadUrl(url);
		
		// init webview buttons state
		setWebControlBtnState();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void show(Intent intent) {
		super.show(intent);
		if (intent!=null) {
			handleIntent(intent);
		}
	}


	/**
	 * The close button goes through dismissViewDlg rather than a plain dismiss; back and forward
	 * then re-check the button states.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(btnClose)) {
			this.dismissViewDlg();
		} else if (v.equals(btnBack)) {
			webView.goBack();
			setWebControlBtnState();
		} else if (v.equals(btnPre)) {
			webView.goForward();
			setWebControlBtnState();
		} else if (v.equals(btnRefresh)) {
			webView.reload();
		}
	}
	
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

	/**
	 * Stops any page load still running when the dialog stops; by then webView must have been
	 * bound by setView.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		webView.stopLoading();
	}

	/**
	 * The intent's content is not read: any non-null intent rebuilds the layout and reloads the
	 * channel page for the current map centre.
	 */
	public void handleIntent(Intent intent) {
		if (intent  == null) {
			return;
		}
		
		setView();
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
	
	/**
	 * Stored for callers and reached only through the accessor pair below.
	 */
	private SearchPositionModule mSearchPositionModule;
	
	public SearchPositionModule getSearchPositionModule() {
		return mSearchPositionModule;
	}

	public void setSearchPositionModule(SearchPositionModule searchPositionModule) {
		this.mSearchPositionModule = searchPositionModule;
	}
}
