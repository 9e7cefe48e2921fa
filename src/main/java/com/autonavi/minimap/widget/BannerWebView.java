/*
 * Wraps one full-size WebView in a FrameLayout for banner content. initializeWebView must be
 * called before loading: it sets JavaScript and cache options, exposes a bridge object to page
 * scripts, and installs a client that sends every followed link back through loadUrl. loadUrl sets
 * up proxy authentication for one mobile gateway before each load, the finished-page listener is
 * notified and the view made visible when a page completes, and script calls into the bridge are
 * queued on a Handler so the target's method runs on that Handler's thread.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.autonavi.minimap.util.Log;

import java.lang.reflect.Method;

public class BannerWebView extends FrameLayout {
	public static final String TAG = "BannerWebView";
	/**
	 * Stored by initializeWebView; nothing else here reads it.
	 */
	public Handler mHandler;

	private WebView mWebView;
	private Context mContext;

	/**
	 * Proxy host compared against the system default proxy in setWebViewProxy.
	 */
	private final String CMWAP = "10.0.0.172";

	@SuppressWarnings("deprecation")
	public BannerWebView(Context context) {
		super(context);
		mContext = context;

		mWebView = new WebView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		addView(mWebView, lp);
	}

	@SuppressWarnings("deprecation")
	public BannerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mWebView = new WebView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		addView(mWebView, lp);
	}

	/**
	 * 设置WebView，并加javascript接口
	 * 
	 * @param obj
	 */
	public void initializeWebView(final Object obj, Handler handler, boolean isJavaScriptEnable) {
		mHandler = handler;
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(isJavaScriptEnable);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Page scripts reach the bridge under the name "jsInterface", e.g.
		// jsInterface.invokeMethod("name", [...]).
		mWebView.addJavascriptInterface(new JavaScriptInterface(obj),
				"jsInterface");

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links take the same path as direct loads, so proxy authentication is
				// refreshed for each one.
				BannerWebView.this.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mOnWebViewEventListener != null) {
					mOnWebViewEventListener.onWebViewPageFinished(view);
				}

				// The banner is made visible only after a page finishes, and after the listener
				// has run.
				setVisibility(VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.w(TAG, failingUrl + "," + description + "," + errorCode);
			}
		});
	}

	/**
	 * 加载URL
	 */
	@SuppressWarnings("deprecation")
	public void loadUrl(String url) {
		// Null or empty URLs are ignored, so no proxy check or load happens for them.
		if (url == null || url.equals("")) {
			return;
		}

		WebView.enablePlatformNotifications();

		setWebViewProxy();
		mWebView.loadUrl(url);
	}

	/**
	 * 加载js函数
	 */
	public void loadJs(String url) {
		// Unlike loadUrl, there is no empty check and no proxy setup; the string goes straight to
		// the WebView, as for script URLs.
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void clearCache(boolean includeDiskFiles) {
		mWebView.clearCache(includeDiskFiles);
	}

	public void destroy() {
		mWebView.destroy();
	}


	/**
	 * 设置代理认证, cmwap 网络
	 */
	@SuppressWarnings("deprecation")
	private void setWebViewProxy() {
		ConnectivityManager ConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = ConnMgr.getActiveNetworkInfo();
		// Wi-Fi or no active network skips the proxy setup entirely.
		if ((mNetworkInfo != null)
				&& (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if ((proxyHost != null) && (proxyHost.equals(CMWAP))) {
				mWebView.setHttpAuthUsernamePassword(CMWAP + ":"
						+ proxyPort, "", "", "");
			}
		}
	}

	/**
	 * WebViewPageFinishedListener
	 */
	private OnWebViewEventListener mOnWebViewEventListener;
	public interface OnWebViewEventListener {
		public void onWebViewPageFinished(WebView view);
	}
	public void setOnWebViewEventListener(OnWebViewEventListener listener) {
		mOnWebViewEventListener = listener;
	}

	/**
	 * 给WebView添加JavaScript接口
	 */
	public class JavaScriptInterface extends Handler {
		private static final int NEXT = 0;
		private Object mTarget;

		public JavaScriptInterface(Object target) {
			mTarget = target;
		}

		/**
		 * 调用 target 的 method 方法（参数不能有带基本类型）
		 */
		public void invokeMethod(String aMethod, String[] args) {
			// The target method must be declared directly on the target's own class and take
			// exactly one String[]; inherited methods or other signatures are not found.
			final JsMethod jsMethod = new JsMethod();
			jsMethod.mParam = args;
			Class[] methodParams = { new String[] {}.getClass() };

			try {
				jsMethod.mMethod = mTarget.getClass().getDeclaredMethod(
						aMethod, methodParams);

				// Invocation is queued rather than done here, so it runs on the thread this
				// Handler was created on, i.e. the one that called initializeWebView.
				Message msg = obtainMessage(NEXT);
				msg.obj = jsMethod;
				sendMessage(msg);

			} catch (Exception e) {
				e.getMessage();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			JsMethod jsMethod = (JsMethod) msg.obj;

			if (msg.what == NEXT && jsMethod != null && jsMethod.mMethod != null) {
				try {
					// The array is wrapped in Object[] so it reaches the method as one argument
					// instead of being spread; exceptions from the call are discarded.
					jsMethod.mMethod.invoke(mTarget, new Object[] { jsMethod.mParam });
				} catch (Exception e) {
				}
			}
		}

		class JsMethod {
			public Method mMethod;
			public String[] mParam;
		}
	}

}
