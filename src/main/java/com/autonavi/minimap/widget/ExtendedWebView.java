/*
 * Wraps an Android WebView in a RelativeLayout and adds an optional loading dialog, page-event
 * callbacks and a reflective JavaScript bridge. After construction, callers run initializeWebView
 * to install the settings, the page and chrome clients, the download handler and the bridge. Loads
 * go through loadUrl, reload or link clicks, which check the proxy and show the dialog when
 * mShowProgress is set. The chrome client dismisses the dialog at progress 100. onNewPicture marks
 * the page finished, which switched reads to decide whether to stop loading.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ExtendedWebView extends RelativeLayout implements
		WebView.PictureListener {

	public static final String TAG = "ExtendedWebView";
	/**
	 * The web view is placed below the sibling with this id; the id is used only in that layout
	 * rule.
	 */
	private final int mLId = 11; // webView 上方view的Id.
	private OnWebViewEventListener mOnWebViewEventListener;
    public Handler mHandler;
    private WebView mWebView;
    private Context mContext;
    /**
     * Shown at load start when mShowProgress is true; closed by the chrome client at progress 100
     * or by a user cancel.
     */
    private ProgressDlg mProgressBar;
    /**
     * Set only by onNewPicture and read by switched and getPageFinished.
     */
    private boolean mIsPageFinished = false;
    /**
     * Set only by the four-argument initializeWebView; while it is false the dialog is never
     * shown.
     */
    private boolean mShowProgress = false;
    private final String CMWAP = "10.0.0.172";
    
	/**
	 * onWebViewPageStart fires only for link navigation caught by the page client, not for
	 * loadUrl; refresh fires from reload.
	 */
	public interface OnWebViewEventListener
	{
		void onWebViewPageStart(WebView view);
		
		void onWebViewPageFinished(WebView view);
		
		void onWebViewPageRefresh(WebView view);
		
		void onWebViewPageCanceled(WebView view);
	}
	
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =  context;
		mProgressBar = new ProgressDlg(context,"正在载入...");
		mProgressBar.setCancelable(true);
		// Cancelling only dismisses the dialog; the page load itself continues.
		mProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
			}
		});	
		mWebView = new WebView(context);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);	
		rp1.addRule(RelativeLayout.BELOW,mLId);
		addView(mWebView,rp1);
	}
	/**
	 * initializeWebView installs its own download listener, so a listener set here before that
	 * call is replaced.
	 */
	public void setDownloadListener(DownloadListener l){
		mWebView.setDownloadListener(l);
	}
	public void initializeWebView(Object object, Handler handler,boolean isJavaScriptEnable,boolean isShowProgress){
		mShowProgress = isShowProgress;
		initializeWebView(object, handler, isJavaScriptEnable);
	}
	/**
	 * The three-argument form keeps the current mShowProgress, so the four-argument form is the
	 * only way to turn the dialog on.
	 */
	public void initializeWebView(Object object, Handler handler, boolean isJavaScriptEnable) {
		mHandler = handler;
		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(isJavaScriptEnable);
		//默认缓存模式
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		//WebView设置滚动条的样式
		mWebView.setScrollBarStyle(0x02000000);
		
		// 注册 js 交互接口，javascript 中以 jsInterface 调用
		mWebView.addJavascriptInterface(new JavaScriptInterface(object),"jsInterface");
		// Needed so that onNewPicture can set mIsPageFinished.
		mWebView.setPictureListener(this);
		// 为webview 设置处理器
		mWebView.setWebViewClient(new WebViewClient() {

			// Returning false lets the WebView load the link itself; the proxy check and dialog
			// are repeated here because link clicks do not pass through loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					WebView.enablePlatformNotifications();
					if(mOnWebViewEventListener!=null)
						mOnWebViewEventListener.onWebViewPageStart(view);
				setWebViewProxy();
				if (mShowProgress)
					ExtendedWebView.this.mProgressBar.show();
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mOnWebViewEventListener!=null)
					mOnWebViewEventListener.onWebViewPageFinished(view);
			}
			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description,
					String failingUrl){
				// The error pages are loaded through this class's loadUrl, so they also get the
				// proxy check and the dialog.
				if(errorCode == 404)
					ExtendedWebView.this.loadUrl("file:///android_asset/not_found_error.html");
				else ExtendedWebView.this.loadUrl("file:///android_asset/connect_error.html");
			}
		});
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Intermediate progress values are ignored; only completion closes the dialog.
				if (progress == 100) {
					ExtendedWebView.this.mProgressBar.dismiss();
				}
			}
		};
		mWebView.setWebChromeClient(chromeClient);
		//WebView下载监听器，直接用系统浏览器下载
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ExtendedWebView.this.mContext.startActivity(intent);
			}
		});
	}	
	/**
	 * The proxy check runs before the load starts so that credentials are in place for the first
	 * request.
	 */
	public void loadUrl(String url){
		WebView.enablePlatformNotifications();
		setWebViewProxy();//判断当前网络连接情况，cmwap则设置代理
		if (mShowProgress){
			ExtendedWebView.this.mProgressBar.show();//显示加载条
		}
		mWebView.loadUrl(url);
	}
	/**
	 * Calls loadData with no base URL and no proxy check; the dialog is shown after the load has
	 * begun.
	 */
	public void loadDataWithBaseUrl(String data,String mimeType,String encoding){
		mWebView.loadData(data,mimeType,encoding);
		if (mShowProgress){
			ExtendedWebView.this.mProgressBar.show();//显示加载条
		}
	}
	/**
	 * Bypasses the proxy check, the dialog and the listener.
	 */
	public void loadJs(String javaScripteUrl){
		mWebView.loadUrl(javaScripteUrl);
	}
	public WebView getWebView (){
		return mWebView;
	}
	/**
	 * Notifies the listener first, then repeats loadUrl's steps before reloading.
	 */
	public void reload (){
		if(mOnWebViewEventListener!=null)
			mOnWebViewEventListener.onWebViewPageRefresh(mWebView);
		WebView.enablePlatformNotifications();
		setWebViewProxy();
		if (mShowProgress){
			ExtendedWebView.this.mProgressBar.show();//显示加载条
		}
		mWebView.reload();
	}
	public void stopLoading(){
		mWebView.stopLoading();
	}

	public boolean canGoBack(){
		return mWebView.canGoBack();
	}
	public void goBack(){
		mWebView.goBack();
	}
	public boolean canGoForward(){
		return mWebView.canGoForward();
	}
	public void goForward(){
		mWebView.goForward();
	}
	public String getUrl(){
		return mWebView.getUrl();
	}
	
	/**
	 * Stops the load only while no picture taller than 10 pixels has been drawn; once one has been
	 * drawn, the call does nothing.
	 */
	public void switched(){
		if(!mIsPageFinished){
			mWebView.stopLoading();
		}
	}
	public boolean getPageFinished(){
		return mIsPageFinished;
	}
	
	public int getContentHeight(){
		return mWebView.getContentHeight();
	}
	
	public void clearCache(boolean includeDiskFiles){
		mWebView.clearCache(includeDiskFiles);
	}
	
	public void clearView(){
		mWebView.clearView();
	}
	public void clearHistory(){
		mWebView.clearHistory();
	}
	
	public void destroy (){
		mWebView.destroy();
	}
	public void setOnWebViewEventListener(OnWebViewEventListener l){
		mOnWebViewEventListener  = l;
	}
	/**
	 * Acts only when there is an active network that is not WiFi and its default proxy host equals
	 * CMWAP; it then stores HTTP auth for host "CMWAP:port" with empty realm, user and password.
	 * With no active network, nothing happens.
	 */
	private void setWebViewProxy(){
	    ConnectivityManager ConnMgr =  (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = ConnMgr.getActiveNetworkInfo();
	    if(info!=null){
	    	if(info.getType() != ConnectivityManager.TYPE_WIFI){
	    		String proxyHost = Proxy.getDefaultHost();
	    		int proxyPort = Proxy.getDefaultPort();
	    		if(proxyHost!=null){
	    			if(proxyHost.equals(CMWAP))
	    				mWebView.setHttpAuthUsernamePassword(CMWAP+":"+proxyPort, "", "", "");
	    		}
	    	}
	    }
	}
	@Override
	public void onNewPicture(WebView webView, Picture pictrue) {
		// A picture 10 pixels high or less leaves the flag unchanged.
		if(pictrue.getHeight()>10){
			ExtendedWebView.this.mIsPageFinished = true;
		}
	}
	
	/**
	 * Registered under the name "jsInterface". As a Handler created in initializeWebView, it runs
	 * the target methods on that caller's looper thread rather than on the thread that calls
	 * invokeMethod.
	 */
	public class JavaScriptInterface extends Handler
	{
		private Object mTarget;
		private static final int NEXT =0;
		public JavaScriptInterface( Object target)
		{
			mTarget =  target;
		}

		/**
		 * Invokes the named method of the target asynchronously through this handler.
		 * @param jsMedhod name of a target method taking a String[]
		 * @param param argument passed to the method
		 */
		public void invokeMethod( String jsMedhod ,String[] param)
		{
			try
			{
				JsMethod obj = new JsMethod();
				obj.mParam =  param;
				Class[] types = { String[].class};
				// getDeclaredMethod finds only methods declared on the target's own class that
				// take exactly one String[]; if the lookup fails, it throws and no message is
				// sent.
				obj.mMethod =  mTarget.getClass().getDeclaredMethod(jsMedhod,types);
				if (!Modifier.isPublic(obj.mMethod.getModifiers()))
				{
					return;
				}
				// Posting the call means invokeMethod returns before the target method runs.
				Message  msg =  this.obtainMessage( NEXT);
				msg.obj = obj;
				this.sendMessage( msg);
			}
			catch( Exception e)
			{
				
				e.getMessage();
			}
		}
		
		@Override
		public void handleMessage( Message msg )
		{
			JsMethod obj0 =  (JsMethod)msg.obj;
			
			if( msg.what != NEXT || obj0 == null  || obj0.mMethod == null)
			{
				return;
			}

			try
			{
				// The String[] is wrapped in an Object[] so that it is passed as a single argument
				// and not spread out as varargs.
				obj0.mMethod.invoke(mTarget ,new Object[]{obj0.mParam});
			}
			catch( Exception e)
			{
			}
		}
		
		/**
		 * Pairs a resolved method with its argument for one queued message.
		 */
		class JsMethod
		{
			public Method  mMethod;
			public String[]  mParam;	
		}
	}
}
