/*
 * Dialog that shows one web page, named in the show intent, inside an ExtendedWebView wired to
 * JavaScriptMethods, with back, forward and refresh buttons and a loading indicator. onCreate
 * builds the layout through setView; show then reads the intent's extras and loads the page. The
 * web view's event callbacks switch the progress bar and set the back/forward buttons from the web
 * history after each finished or canceled load. For pages whose URL contains the configured POI
 * base URL, the header takes the page's own title once loading finishes.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.JavaScriptMethods;
import com.autonavi.minimap.widget.ExtendedWebView;

public class ChannelDetailDialog extends WebBaseDialog implements View.OnClickListener,
		ExtendedWebView.OnWebViewEventListener {

	public String[] mCityInfo = null;

	protected ExtendedWebView mWebView;

	private View btnBack;

	private View btnPre;

	private View btnRefresh;

	protected TextView mTitle;

	private boolean mHasHistory = true;
	protected View titleBtnBack;

	public ChannelDetailDialog(SearchManager view_manager) {
		super(view_manager);
		view_type = "SHOW_CHANNEL_DETAIL";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	/**
	 * Inflates webview_detail and binds the web view with a JavaScriptMethods bridge and a new
	 * Handler. The last step sets the back/forward buttons from the web view's history as it
	 * stands now.
	 */
	@Override
	protected void setView() {
	        setContentView(R.layout.webview_detail);
		mWebView = (ExtendedWebView) findViewById(R.id.myWebView);
		JavaScriptMethods jsMethods = new JavaScriptMethods(map_activity,mWebView);
		mWebView.initializeWebView(jsMethods, new Handler(), true, true);
		mWebView.setOnWebViewEventListener(this);
		titleBtnBack = findViewById(R.id.view_back_btn);
		titleBtnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_tv);

		btnBack = findViewById(R.id.page_back);
		btnPre = findViewById(R.id.page_pre);
		btnRefresh = findViewById(R.id.page_refresh);
		progressBar = (ProgressBar) findViewById(R.id.page_loading);

		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		// init webview buttons state
		setWebControlBtnState();
	}

	/**
	 * The base show runs first so the dialog exists before the intent's page is loaded into it; a
	 * null intent leaves the current content in place.
	 */
	@Override
	public void show(Intent intent) {
		super.show(intent);
	      	if (intent != null) {

			handleIntent(intent);
		}
	}


	/**
	 * Back and forward re-check the button states right after navigating; refresh leaves them,
	 * since the history does not change. The title-bar back button only stops loading.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(titleBtnBack)){
			handleBack();
		}else if (v.equals(btnBack)) {
			mWebView.goBack();
			setWebControlBtnState();
		} else if (v.equals(btnPre)) {
			mWebView.goForward();
			setWebControlBtnState();
		} else if (v.equals(btnRefresh)) {
			mWebView.reload();
		}
	}


	/**
	 * Only stops loading and always returns true; it does not close the dialog.
	 */
	public boolean handleBack() {
		mWebView.stopLoading();
		return true;
	}

	public void setWebControlBtnState() {
		if (mWebView != null) {
			if (btnBack != null) {
				btnBack.setEnabled(mWebView.canGoBack());
			}
			if (btnPre != null) {
				btnPre.setEnabled(mWebView.canGoForward());
			}
		}
	}

	/**
	 * Reads the extras "url" (loaded only when non-empty), "title" (the old title stays when
	 * absent) and "hashistory" (default true). A non-null intent must carry extras, because
	 * getExtras is used without a check.
	 */
	public void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		Bundle bundle = intent.getExtras();
		String url = bundle.getString("url");
		String title = bundle.getString("title");
		mHasHistory = bundle.getBoolean("hashistory", true);
		if (title != null) {
			mTitle.setText(title);
		}
		if (url != null && !url.equals("")) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * If the finished page's URL contains the POI base URL and the page has a non-empty title,
	 * that title replaces the header text. Any other page keeps the title from the intent.
	 */
	@Override
	public void onWebViewPageFinished(WebView view) {
		closeProgressBar();
		setWebControlBtnState();
		ConfigerHelper config = ConfigerHelper.getInstance(map_activity);
		String poiUrl = config.getPoiBaseUrl();
		String url = view.getUrl();
		if (null != url && url.contains(poiUrl)) {
			// poi 比较特殊, 从title里面取title
			String titleStr = view.getTitle();
			if (titleStr != null && !titleStr.equals("")) {
				setTitleDes(titleStr);
			}
		}		
	}
	
	public void setTitleDes(String describe) {
		if (mTitle != null) {
			mTitle.setText(describe);
		}
	}
	
	/**
	 * Returns an empty string before the title view is bound.
	 */
	public String getTitleDes() {
		String str = "";
		if (mTitle != null) {
			str = (String) mTitle.getText();
		}
		return str;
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

        /**
         * Back stops loading and then still passes to the superclass, so its own back handling
         * runs as well.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
           if(keyCode == KeyEvent.KEYCODE_BACK){
               handleBack();
           }
            return super.onKeyDown(keyCode, event);
        }
}
