/*
 * Shows a web page in an ExtendedWebView, with a title bar and a bottom toolbar for back, forward
 * and reload. onCreate wires the views and listeners, then handleIntent reads the "url", "title"
 * and "hashistory" extras and starts loading. The web view reports page start, finish and cancel
 * through the listener callbacks; these toggle the progress bar and re-sync which history buttons
 * are enabled. Back either steps through the web history or finishes the activity, returning
 * mCityInfo as a "selectcity" result when it has been set.
 */
package com.autonavi.minimap.sns.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.BaseWebViewActivity;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.JavaScriptMethods;
import com.autonavi.minimap.widget.ExtendedWebView;

public class WebViewActivity extends BaseWebViewActivity implements OnClickListener,
	ExtendedWebView.OnWebViewEventListener{
    protected ExtendedWebView mWebView;
    protected TextView mTitle;
    protected View titleBtnBack;
    /**
     * Stays null unless other code assigns it; when it is non-null, handleBack hands it back to
     * the caller as the result.
     */
    public String[] mCityInfo = null;
    private View btnBack, btnPre, btnRefresh , bottomBarLayout;
    
    /**
     * Taken from the "hashistory" extra. When it is false, back always finishes the activity
     * instead of stepping through the page history.
     */
    private boolean mHasHistory = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_detail);
        mWebView = (ExtendedWebView) findViewById(R.id.myWebView);
        mWebView.initializeWebView(new JavaScriptMethods(this, mWebView),
		new Handler(), true, true);
        mWebView.setOnWebViewEventListener(this);
        titleBtnBack = findViewById(R.id.view_back_btn);
        titleBtnBack.setOnClickListener(this);
        bottomBarLayout = findViewById(R.id.bottom_tool_bar);
        mTitle = (TextView) findViewById(R.id.title_tv);
        btnBack = findViewById(R.id.page_back);
        btnPre = findViewById(R.id.page_pre);
        btnRefresh = findViewById(R.id.page_refresh);
		progressBar = (ProgressBar) findViewById(R.id.page_loading);
		btnBack.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		// Runs before any page has loaded, so a fresh web view has no history and both navigation
		// buttons start disabled.
		setWebControlBtnState();
		// 得到Intent,获取链接跳转信息
		handleIntent(getIntent());
    }

    /**
     * Mirrors the web view's history into the enabled state of the toolbar buttons. It is re-run
     * after each navigation click and each finished or cancelled load, because those are the
     * points where the history changes.
     */
    public void setWebControlBtnState(){
    	if(mWebView!=null){
    		if(btnBack!=null)
    			btnBack.setEnabled(mWebView.canGoBack());
    		if(btnPre!=null)
    			btnPre.setEnabled(mWebView.canGoForward());
    	}
    }
    
    protected void onStop() {
		super.onStop();
		// Stops any load in progress so the page does not keep fetching while the activity is
		// hidden.
		mWebView.stopLoading();
    }
    
    public void setTitleDes(String title) {
        if (mTitle != null)
            mTitle.setText(title);
    }

    public String getTitleDes() {
        return mTitle != null ? (String) mTitle.getText() : "";
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
        	mWebView.destroy();
        }
    }

    public void onClick(View v) {
		// Dispatches by comparing the clicked view with the stored references, so each button
		// needs a distinct view.
		if (v.equals(titleBtnBack)) {
		    handleBack();
		}else if(v.equals(btnBack)){
			mWebView.goBack();
			setWebControlBtnState();
		}else if(v.equals(btnPre)){
			mWebView.goForward();
			setWebControlBtnState();
		}else if(v.equals(btnRefresh)){
			mWebView.reload();
		}
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    // handleBack always returns true, so the back key is consumed here and never reaches
    	    // super.
    	    return handleBack();
    	}
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back only when history is allowed, the web view can go back, and the current URL does
     * not contain "error"; otherwise it finishes. Example: after loading page A and then page B,
     * back returns to A; on A, canGoBack is false, so the activity finishes.
     */
    public boolean handleBack() {
		if (mHasHistory && mWebView.canGoBack() 
		    && !mWebView.getUrl().contains("error")) {
		    mWebView.goBack();
		} else {
		    if (mCityInfo!= null) {
		    	Intent  intent = new Intent();
				intent.putExtra("selectcity", mCityInfo);
		    	setResult(Activity.RESULT_OK, intent );
		    }
		    finish();
		}
		return true;
    }

    /**
     * Clears the spinner, refreshes the buttons, then replaces the title with the page's own
     * title. This happens only for URLs containing the POI base URL and only when that title is
     * non-empty; other pages keep the title from the intent.
     */
    public void onWebViewPageFinished(WebView webView) {
    	closeProgressBar();
    	setWebControlBtnState();
    	
	   	//设置title
    	String poiUrl = ConfigerHelper.getInstance(this).getPoiBaseUrl();
    	String url = mWebView.getUrl();
    	if(url!=null && url.contains(poiUrl)){
    		String title = webView.getTitle();
    		if ( title != null && !title.equals("") ) {
    			setTitleDes(title);
    		}
    	}
    }
    
    protected void handleIntent(Intent intent) {
	// 得到Intent,获取链接跳转信息
    	Bundle bundle = intent.getExtras();
    		String url = bundle.getString("url");
    		String title = bundle.getString("title");
    		mHasHistory = bundle.getBoolean("hashistory", true);
    		if(title != null){
    			mTitle.setText(title);
    		}
    		// A missing or empty url loads nothing, and the view stays blank.
    		if (url != null && !url.equals("")) {
    			mWebView.loadUrl(url);
    		}
	}

	public void onWebViewPageStart(WebView webView) {
		showProgressBar();
	}
	
	public void onWebViewPageRefresh(WebView webView) {
		 showProgressBar();
	}

	public void onWebViewPageCanceled(WebView webView) {
		closeProgressBar();
	    	setWebControlBtnState();
	}
}
