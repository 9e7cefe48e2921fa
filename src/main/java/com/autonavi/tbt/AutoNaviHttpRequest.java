/*
 * Runs one network request for the TBT engine on its own thread and reports the outcome through
 * setNetRequestState and receiveNetData. run picks one of three paths: a GET over
 * HttpURLConnection, a POST of m_data over HttpURLConnection, or a GET through Apache HttpClient
 * when there is no data to post. A java.util.Timer watchdog runs alongside. Each time it fires, it
 * waits again if the attempt is still running; otherwise it closes every stream and retries the
 * same path until the retry count is used up. The request methods and the watchdog share the
 * stream, connection and status fields.
 */
package com.autonavi.tbt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.navi.AutoNaviEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 网络请求的工具类
 */
public class AutoNaviHttpRequest extends Thread {
	/**
	 * RequestTrafficRoad is compared with m_type to choose the GET path. HTTPREQUESTTIMEOUT, in
	 * milliseconds, is both the watchdog delay and the HttpURLConnection connect and read timeout.
	 */
	private final int LogonServer = 0, RequestTrafficRoad = 1, HTTPREQUESTTIMEOUT = 30000;
	private TBT m_tbt;
	private String m_url;
	private int m_type; // 0 表示post方式，1表示get方式
	private String m_head;
	private byte[] m_data;
	private HttpURLConnection httpUrlConn;
	private int m_dataLength;
	private int m_connectId;
	private int moduleID;
	private Timer httpTimeOutTimer;
	/**
	 * Nothing in the shown code clears this flag, so every URL is built as the NetworkParam server
	 * URL, then m_url, then the network parameters.
	 */
	private boolean isConnUrlByClient = true; // 默认协议头在客户端加
	/**
	 * Counts down once per failed timeout. Starting from 1 it allows two retries (1 to 0, then 0
	 * to -1), and the third failed timeout reports state 3.
	 */
	private byte requestCount = 1;
	// 请求是否成功
	private boolean isRequestSuccess = false;

	// 请求是否正在进行中
	private boolean isRunning = false;

	/**
	 * Shared between a request and closeConn, which the timer thread can call;
	 * closeRequestNaviLineConn releases these three fields and httpUrlConn.
	 */
	private InputStream is;
	private OutputStream os;
	private ByteArrayOutputStream bis;

	/**
	 * Resources of the HttpClient path used by requestTrafficRadio, released by
	 * closeRequestTrafficRadioConn.
	 */
	private HttpClient httpClient = null;
	private BufferedInputStream bufInputStream = null;
	private HttpGet httpGet = null;

	// 构造器
	public AutoNaviHttpRequest(TBT tbt, int _moduleID, int connectID, int type,
			String url, String head, byte[] data, int dataLength) {
		// Only stores the arguments; nothing is sent until the thread runs run().
		super();
		moduleID = _moduleID;
		m_tbt = tbt;
		m_connectId = connectID;
		m_type = type;
		m_url = url;
		m_head = head;
		m_data = data;
		m_dataLength = dataLength;
	}

	//网络请求进行时，结流并断开连接
	private void closeRequestNaviLineConn() {
		// Each resource is closed and then set to null, so a second call skips it. An exception
		// from any close is swallowed and leaves the resources after it untouched.
		try {
			if (bis != null) {
				bis.close();
				bis = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			if (httpUrlConn != null) {
				httpUrlConn.disconnect();
				httpUrlConn = null;
			}
		} catch (Exception e) {
		}
	}
	
	//流量电台请求时，结流，释放资源
	private void closeRequestTrafficRadioConn(){
		try {
			if(bufInputStream != null){
				bufInputStream.close();
				bufInputStream = null;
			}
			if(is != null){
				is.close();
				is = null;
			}
			if(httpGet != null){
				// abort ends any execution still in progress for this request before the
				// connection manager is shut down.
				httpGet.abort();
				httpGet = null;
			}
			if(httpClient != null){				
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
		}
	}

	private void startHttpTimeOutTimer() {
		// Does nothing while a timer exists, so cancelHttpTimeOut must run first to arm a new one.
		if (httpTimeOutTimer == null) {
			httpTimeOutTimer = new Timer();
			TimerTask httpReqTimeOutTask = new TimerTask() {
				public void run() {
					// 如果还在请求中，则清除再重新加计时器；如果已经请求完，则关闭网络连接
					if(isRunning){
						cancelHttpTimeOut();
						startHttpTimeOutTimer();
					}else{						
						// Both sets of resources are released because the watchdog does not track
						// which path ran.
						closeConn();
						if (isRequestSuccess) {
							cancelHttpTimeOut();							
						} else {
							// 如果超时的未请求完成，累积3次后仍不成功，则放弃
							cancelHttpTimeOut();
							if (requestCount >= 0) {
								requestCount--;
								// The next timer is armed before the retry, because the retry
								// blocks this timer thread until it ends.
								startHttpTimeOutTimer();
								// The retry picks GET with the same m_type and m_head check
								// used in run().
								if (m_type == RequestTrafficRoad && "".equals(m_head)) {
									httpGetData();
								} else {
									httpPostData();
								}
							} else if (requestCount < 0) {
								cancelHttpTimeOut();
								if (m_tbt != null) {
									// 请求超时返回给核心ID=3
									m_tbt.setNetRequestState(m_connectId, 3);
								}
							}
						}
					}
				}
			};
			// A one-shot task that fires once after 30000 ms.
			httpTimeOutTimer.schedule(httpReqTimeOutTask, HTTPREQUESTTIMEOUT);
		}
	}

	//关闭网络连接，释放资源
	private void closeConn() {
		closeRequestNaviLineConn();
		closeRequestTrafficRadioConn();
	}

	// get请求函数
	private synchronized boolean httpGetData() {

		// Setting the flags first makes the watchdog treat this attempt as running and not yet
		// successful.
		isRequestSuccess = false;
		isRunning = true;

		if (!isRunning)
			return isRequestSuccess;

		// This local stream shadows the field bis, so closeRequestNaviLineConn closes is and the
		// connection but not this wrapper.
		BufferedInputStream bis = null;

		try {
			// Without the engine's context no URL can be built, so the attempt ends as failed and
			// the watchdog decides on a retry.
			Context context = AutoNaviEngine.getInstance().context;
			if (context == null) {
				isRunning = false;
				isRequestSuccess = false;
				return isRequestSuccess;
			}

			NetworkParam networkParam = new NetworkParam(context);
			String urlString;
			if (isConnUrlByClient == true) {
				urlString = networkParam.getAssServerUrl() + m_url +networkParam.getNetworkParam() ;
			} else {
				urlString = m_url +networkParam.getNetworkParam();
			}

			URL url = new URL(urlString);
			Proxy proxy = getProxy();

			// The system proxy is used except on the APN matched by isCmWap; in that case the
			// connection is opened without one.
			if (proxy != null && isCmWap() == false) {
				httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpUrlConn = (HttpURLConnection) url.openConnection();
			}
			httpUrlConn.setDoInput(true); // 设置接受数据
			httpUrlConn.setDoOutput(false); // 设置提交数据
			httpUrlConn.setAllowUserInteraction(true);
			// These properties are process-wide; the per-connection timeouts set below are the
			// ones applied to this connection.
			System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
			System.setProperty("sun.net.client.defaultReadTimeout", "30000");
			httpUrlConn.setConnectTimeout(HTTPREQUESTTIMEOUT);
			httpUrlConn.setReadTimeout(HTTPREQUESTTIMEOUT);

			httpUrlConn.setRequestMethod("GET");

			// Sends the request and blocks until the status line arrives.
			int res = httpUrlConn.getResponseCode();
			/** 200服务取数据成功 */

			if (res != HttpURLConnection.HTTP_OK) {

				isRunning = false;
				isRequestSuccess = false;

			} else if (res == HttpURLConnection.HTTP_OK) { // 请求数据成功

				is = httpUrlConn.getInputStream();
				bis = new BufferedInputStream(is);
				// available() only sizes the initial buffer. ByteArrayBuffer grows as bytes are
				// appended, so an estimate of 0 still works.
				ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());

				while (true) {

					int getdata = bis.read();
					if (getdata == -1) {
						// buffer() returns the backing array, which can be longer than the data,
						// so length() is passed with it.
						m_tbt.receiveNetData(m_connectId, baf.buffer(),
								baf.length()); // 业务模块处理
						// 改变网络状态
						m_tbt.setNetRequestState(m_connectId, 1);
						isRequestSuccess = true;
						isRunning = false;
						cancelHttpTimeOut();
						break;
					}
					baf.append((byte) getdata);
				}
			}

		} catch (MalformedURLException e) {
			isRunning = false;
			isRequestSuccess = false;
			return isRequestSuccess;

		} catch (IOException e) {
			isRunning = false;
			isRequestSuccess = false;
			return isRequestSuccess;
		} finally {
			// Runs after every outcome, including the early returns in the catch blocks.
			closeRequestNaviLineConn();
		}
		return isRequestSuccess;
	}

	// 取消超时控制
	public void cancelHttpTimeOut() {
		// Setting the field to null lets startHttpTimeOutTimer create a fresh timer afterwards.
		if (httpTimeOutTimer != null) {
			httpTimeOutTimer.cancel();
			httpTimeOutTimer = null;
		}
	}

	// 取消请求
	public void cancelRequest() {
		// Only reports state 4 to the engine; it does not close the connection or stop the timer.
		if (m_tbt != null) {
			// 改变网络状态
			m_tbt.setNetRequestState(m_connectId, 4);
		}
	}

	// 请求发送
	private synchronized void httpPostData() {

		isRequestSuccess = false;

		// A data length of 0 selects the HttpClient GET in requestTrafficRadio; any other length
		// posts m_data through requestNaviData.
		if (0 == m_dataLength) {
			requestTrafficRadio();
		}else{
			requestNaviData();
		}
	}

	//请求导航数据
	private void requestNaviData(){
		try {
			isRunning = true;
			if (!isRunning) {
				return;
			}
			
			Context context = AutoNaviEngine.getInstance().context;
			if (context == null) {
				isRunning = false;
				isRequestSuccess = false;
				return;
			}
			NetworkParam networkParam = new NetworkParam(context);
			String urlString;
			if (isConnUrlByClient == true) {
				urlString = networkParam.getAssServerUrl() + m_url +networkParam.getNetworkParam() ;
			} else {				
				urlString = m_url +networkParam.getNetworkParam() ;
			}

			URL url = new URL(urlString);
			Proxy proxy = getProxy();

			if (proxy != null && isCmWap() == false) {
				httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpUrlConn = (HttpURLConnection) url.openConnection();
			}

			if (httpUrlConn != null) {
				httpUrlConn.setDoInput(true); // 设置接受数据
				httpUrlConn.setDoOutput(true); // 设置提交数据
				httpUrlConn.setAllowUserInteraction(true);
				httpUrlConn.setUseCaches(false);
				httpUrlConn.setConnectTimeout(HTTPREQUESTTIMEOUT);
                httpUrlConn.setReadTimeout(HTTPREQUESTTIMEOUT);
				
				httpUrlConn.setRequestMethod("POST");

				// Order matters: connect, then write the body, and only then ask for the response
				// code, which waits for the reply.
				httpUrlConn.connect();
				
				os = httpUrlConn.getOutputStream();

				if (os != null) {
					os.write(m_data);
					os.flush();
				}

				int res = httpUrlConn.getResponseCode();
				/** 200服务取数据成功 */

				if (res != HttpURLConnection.HTTP_OK) {

					isRequestSuccess = false;
					isRunning = false;
					return;

				} else if (res == HttpURLConnection.HTTP_OK) { // 请求数据成功

					bis = new ByteArrayOutputStream();
					is = httpUrlConn.getInputStream();

					// 接收数据
					byte[] buf = new byte[1024];
					int off = 0;

					while (true) {

						off = is.read(buf);
						if (off > -1)
							bis.write(buf, 0, off);
						else {
							isRunning = false;
							isRequestSuccess = true;
							cancelHttpTimeOut();
							if (m_tbt != null) {
								// The engine gets the full body as one array, with its size,
								// before the state is set to 1.
								m_tbt.receiveNetData(m_connectId,
										bis.toByteArray(), bis.size()); // 业务模块处理
								// 改变网络状态
								m_tbt.setNetRequestState(m_connectId, 1);
							}
							break;
						}

					}
				}
			}
		} catch (MalformedURLException e) {
			isRunning = false;
			isRequestSuccess = false;
			return;

		} catch (IOException e) {
			isRunning = false;
			isRequestSuccess = false;
			return;
		} finally {
			closeRequestNaviLineConn();
		}
	}
	
	//请求流量电台数据
	private void requestTrafficRadio(){
		isRunning = true;
		
		if (isRunning) {

			Context context = AutoNaviEngine.getInstance().context;
			if (context == null) {
				isRunning = false;
				isRequestSuccess = false;
				return;
			}

			NetworkParam networkParam = new NetworkParam(context);
			String urlString;
			if (isConnUrlByClient == true) {
				urlString = networkParam.getAssServerUrl() + m_url +networkParam.getNetworkParam() ;
			} else {				
				urlString = m_url +networkParam.getNetworkParam() ;
			}

			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();

			String proxyHost = null;
			int proxyPort = 0;
			Proxy proxy = null;
			// The proxy is chosen inline here and applied through HttpClient's DEFAULT_PROXY
			// parameter. On Wi-Fi the host and port are read but no proxy is built, and the
			// isCmWap check used by the other paths is not applied.
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					proxyHost = android.net.Proxy.getHost(context);
					proxyPort = android.net.Proxy.getPort(context);
				} else {
					proxyHost = android.net.Proxy.getDefaultHost();
					proxyPort = android.net.Proxy.getDefaultPort();
					if (proxyHost != null) {
						proxy = new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(proxyHost, proxyPort));
					}
				}
			}
			try {
				HttpParams params = new BasicHttpParams();
				// This path uses 20000 ms connect and socket timeouts, separate from the 30000 ms
				// watchdog.
				HttpConnectionParams.setConnectionTimeout(params, 20000);
				HttpConnectionParams.setSoTimeout(params, 20000);
				httpClient = new DefaultHttpClient(params);
				if (proxy != null) {
					HttpHost proxyhost = new HttpHost(proxyHost, proxyPort);
					// proxy
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxyhost);
				}

				httpGet = new HttpGet(urlString);

				if (httpClient != null) {
					// Blocks until the response headers arrive or a timeout throws.
					HttpResponse httpresponse = httpClient.execute(httpGet);

					if (HttpURLConnection.HTTP_OK == httpresponse
							.getStatusLine().getStatusCode()) {

						is = httpresponse.getEntity().getContent();
						bufInputStream = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(
								bufInputStream.available());
						while (true) {
							int getdata = bufInputStream.read();
							if (getdata == -1) {
								isRunning = false;
								isRequestSuccess = true;
								cancelHttpTimeOut();
								// 业务模块处理
								m_tbt.receiveNetData(m_connectId,
										baf.buffer(),
										baf.length());
								// 改变网络状态
								m_tbt.setNetRequestState(m_connectId, 1);
								break;
							}
							baf.append((byte) getdata);
						}
					} else {
						isRunning = false;
						isRequestSuccess = false;
						return;
					}
				}

			} catch (ClientProtocolException e) {
				isRequestSuccess = false;
				isRunning = false;
				return;
			} catch (IOException e) {
				isRequestSuccess = false;
				isRunning = false;
				return;
			} catch (Exception e) {
				isRequestSuccess = false;
				isRunning = false;
				return;
			} finally {
				closeRequestTrafficRadioConn();
			}				
		}// isRunning
	}
	/**
	 * Looks at the mobile network's info, not the active one, so it can return true while Wi-Fi is
	 * the active network.
	 */
	private boolean isCmWap() {
		boolean result = false;
		Context context = AutoNaviEngine.getInstance().context;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null) {
					String currentAPN = info.getExtraInfo();
					if (null != currentAPN
							&& currentAPN.toLowerCase().equals("cmwap")) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when there is no context, manager or active network, and on Wi-Fi even if a
	 * proxy host is set. On other networks it returns an HTTP proxy at the default host and port,
	 * or null when there is no default host.
	 */
	private Proxy getProxy() {
		Context context = AutoNaviEngine.getInstance().context;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					String proxyHost = null;
					int proxyPort = 0;
					Proxy proxy = null;
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						proxyHost = android.net.Proxy.getHost(context);
						proxyPort = android.net.Proxy.getPort(context);
					} else {
						proxyHost = android.net.Proxy.getDefaultHost();
						proxyPort = android.net.Proxy.getDefaultPort();
						if (proxyHost != null) {
							proxy = new Proxy(Proxy.Type.HTTP,
									new InetSocketAddress(proxyHost, proxyPort));
						}
					}
					return proxy;
				}
			}
		}
		return null;
	}

	// 检测网络
	private boolean netWorkIsAvailable() {
		// With no context the network counts as available, so run goes on to the request.
		Context context = AutoNaviEngine.getInstance().context;
		NetworkInfo nek;
		if (context != null) {
			ConnectivityManager ctm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			nek = ctm.getActiveNetworkInfo();
			// 本地网络不可用,退出
			if (nek == null || nek.isAvailable() == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When offline this fails fast with state 2 and no timer. Otherwise it arms the watchdog
	 * before the blocking request, so a hung first attempt is still caught.
	 */
	public void run() {
		if (netWorkIsAvailable() == false) {
			// 本地网络不可用,退出
			if (m_tbt != null) {
				m_tbt.setNetRequestState(m_connectId, 2);
			}
			return;
		}
		startHttpTimeOutTimer();

		// Only m_type 1 with an empty head uses httpGetData; a null head fails equals and goes
		// through httpPostData, which splits again on m_dataLength.
		if (m_type == RequestTrafficRoad && "".equals(m_head)) {
			httpGetData();
		} else {
			httpPostData();
		}
	}
}
