/*
 * Turns requests that arrive as String arrays into app actions: dialing or texting, opening image,
 * web and map screens, driving MapActivity's search dialogs and map overlays, and posting a usage
 * log. Most public methods check the array's shape themselves and return silently when it does not
 * match. The activity given to the constructor is used for intents, preferences and system
 * services. Most map work goes through the MapActivity.getInstance() singleton and static
 * MapStatic fields, so these calls change state shared with the rest of the app. Only the log
 * request leaves the calling thread.
 */
package com.autonavi.minimap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.ChannelActivity;
import com.autonavi.minimap.ImgGestureActivity;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.BusLineIDModule;
import com.autonavi.minimap.module.PoiDetailModule;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.protocol.ass.AssBuslineIDSearchResponsor;
import com.autonavi.minimap.search.dialog.PoiDetailDialog;
import com.autonavi.minimap.search.dialog.WebBaseDialog;
import com.autonavi.minimap.sns.web.WebViewActivity;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.ExtendedWebView;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptMethods {
	/**
	 * Host activity for intents and system services; several methods act only when it is a
	 * MapActivity, WebViewActivity or ChannelActivity.
	 */
	private BaseActivity mActivity;
	/**
	 * Set only by the two-argument constructor; sendStatistics and gotoTop do nothing while it is
	 * null.
	 */
	private ExtendedWebView mExWebView;
	public JavaScriptMethods(BaseActivity activity){
		super();
		this.mActivity = activity;
	}
	public JavaScriptMethods(BaseActivity activity, ExtendedWebView webView){
		super();
		this.mActivity = activity;
		this.mExWebView = webView;
	}
	
	/**
	 * Needs exactly one element, the number to dial; it is handed to PhoneUtil.makeCall unchanged.
	 */
	public void call(String[] phones){
		if (phones == null || phones.length != 1) {
			Log.w("call", "phoneNumber is null or length is not correct!");
			return;
		}
		
		if (mActivity != null) {
			String phoneNumber = phones[0];
			PhoneUtil.makeCall(mActivity, phoneNumber);
		}
	}
	
	/**
	 * The whole array goes into the "images" extra as one Serializable value, since a String[] is
	 * serializable.
	 */
	public void viewImage(String[] url){
		if (mActivity != null){
			Intent intent = new Intent(mActivity, ImgGestureActivity.class);
			intent.putExtra("images", (Serializable)url);
			mActivity.startActivity(intent);
		} 
	}
	
	/**
	 * Expects exactly two elements, number then message body; any other shape is ignored.
	 */
	public void sendMessage(String[] info){
		if (mActivity != null && info != null && info.length == 2) {
			String phoneNumber = info[0];
			String msgContent = info[1];
			PhoneUtil.makeMessage(mActivity, phoneNumber, msgContent);
		}
	}
	
	public void gotoWeb(String[] urls){
		
		String url = urls[0];
		String title = "";
		if (url.indexOf("#") > 0) {
			url = urls[0].substring(0, url.indexOf("#"));
			title = urls[0].substring(urls[0].indexOf("#") + 1);
		}
		
		Intent intent = new Intent();
		Uri uri = Uri.parse(url);
		String query = uri.getQuery();
		if (query == null) {
			url = url + "?";
		}
		intent.putExtra("url", (url + new NetworkParam(mActivity).getNetworkParam()));
		intent.putExtra("title", title);
		if (MapActivity.getInstance().search_manager != null) {
			MapActivity.getInstance().search_manager.dismissCurViewDialog();
			MapActivity.getInstance().showChannelDetailView(intent);
		}
	}
	
	/**
	 * Same '#' split as gotoWeb, but the URL is passed on as is, with no '?' and no network
	 * parameters added.
	 */
	public void gotoWebExternal(String[] urls){
		String url = urls[0];
		String title = "";
		if (url.indexOf("#") > 0) {
			url = urls[0].substring(0, url.indexOf("#"));
			title = urls[0].substring(urls[0].indexOf("#") + 1);
		}

		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		if (MapActivity.getInstance().search_manager != null) {
			MapActivity.getInstance().search_manager.dismissCurViewDialog();
			MapActivity.getInstance().showChannelDetailView(intent);
		}
	}
	
	/**
	 * Needs exactly one element and a web view; the page URL is read on the calling thread, and
	 * the network work runs on a new thread.
	 */
	public void sendStatistics(String[] protocolType) {
		if (protocolType != null && protocolType.length == 1
				&& mExWebView != null) {
			final String type = protocolType[0];
			final String url = mExWebView.getUrl();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String subUrl = "";
					int index = url.indexOf("/web/");
					if (index != -1) {
						subUrl = url.substring(index);
					}
					NetworkParam np = new NetworkParam(mActivity);
					String imei = np.getDiu();
					ConnectivityManager ConnMgr = (ConnectivityManager) mActivity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = ConnMgr.getActiveNetworkInfo();
					String proxyHost = null;
					int proxyPort = 0;
					Proxy proxy = null;
					// A Proxy object is built only on non-Wi-Fi networks with a default proxy
					// host, and only then is a route proxy set on the client; with no active
					// network the request goes direct.
					if (info != null) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							proxyHost = android.net.Proxy.getHost(mActivity);
							proxyPort = android.net.Proxy.getPort(mActivity);
						} else {
							proxyHost = android.net.Proxy.getDefaultHost();
							proxyPort = android.net.Proxy.getDefaultPort();
							if (proxyHost != null) {
								proxy = new Proxy(Proxy.Type.HTTP,
										new InetSocketAddress(proxyHost,
												proxyPort));
							}
						}
					}

					String urlStr;

					try {
						// The log URL carries the page path, the device id from getDiu, the type
						// and the common network parameters; the response is ignored and any
						// failure is only printed.
						urlStr = ConfigerHelper.getInstance(mActivity).getPoiLogUrl()
								+ "?url=" + subUrl + "&mid=" + imei + "&type="
								+ type
								+ new NetworkParam(mActivity).getNetworkParam();
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 20 * 1000;
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, timeoutConnection);
						int timeoutSocket = 20 * 1000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);
						HttpClient httpClient = new DefaultHttpClient(
								httpParameters);
						if (proxy != null) {
							HttpHost proxyhost = new HttpHost(proxyHost,
									proxyPort);
							httpClient.getParams().setParameter(
									"http.route.default-proxy", proxyhost);
						}
						HttpPost httpPost = new HttpPost(urlStr);
						if (httpClient != null) {
							httpClient.execute(httpPost);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	public void showUser(String[] imgUrl){
		if (mActivity != null && imgUrl != null && imgUrl.length != 1) {
		}
	}
	
	public void gotoTop(String[] zoneData) {
		if (mActivity != null && mExWebView != null
				&& mActivity instanceof MapActivity) {
			MapActivity mapActivity = (MapActivity) mActivity;
			if (mapActivity.search_manager != null
					&& "SHOW_POI_DETAIL".equals(mapActivity.search_manager.getCurDlgType())) {
				Object o = mapActivity.search_manager.getCurDlg();
				if (o instanceof PoiDetailDialog) {
					ScrollView scrollView = (ScrollView) ((PoiDetailDialog) o).findViewById(R.id.scrollView);
					if (scrollView != null) {
						ScrollView view = (ScrollView) mActivity.findViewById(R.id.scrollView);
						
					}
				}
			}
		}
	}

	/**
	 * Positions 0 to 11 are id, type, x, y, name, address, phone, city code, city name, icon id,
	 * extra icon id and icon URL. The array is copied into twelve slots so a shorter input leaves
	 * the rest null. Numeric fields are parsed only when non-empty.
	 */
	public void toPoiIndex(String[] poiInfo) {
		if (poiInfo[0] == null || poiInfo[0].equals("")) {
			return;
		}

		String[] temp = new String[12];
		for (int i = 0; i < poiInfo.length; i++) {
			temp[i] = poiInfo[i];
		}

		POI poi = new POI();
		poi.mId = temp[0];
		if (temp[1] != null && !temp[1].equals("")) {
			poi.type = Integer.valueOf(temp[1]);
		}
		if (temp[2] != null && !temp[2].equals("")) {
			poi.mPoint.x = Integer.valueOf(temp[2]);
		}
		if (temp[3] != null && !temp[3].equals("")) {
			poi.mPoint.y = Integer.valueOf(temp[3]);
		}
		poi.setmName(temp[4], true);
		poi.setmAddr(temp[5], true);
		poi.setmPhone(temp[6], true);
		poi.setmCityCode(temp[7]);
		poi.setmCityName(temp[8]);
		if (temp[9] != null && !temp[9].equals("")) {
			poi.mIconId = Integer.valueOf(temp[9]);
		}
		if (temp[10] != null && !temp[10].equals("")) {
			poi.mExtraIconId = Integer.valueOf(temp[10]);
		}
		poi.mIconURL = temp[11];

		// Existing POIs are cleared first. With no name, only the id is known, so details are
		// fetched by PoiDetailModule through MapActivity's POI search handler; otherwise the
		// detail view opens directly, marked as coming from the web.
		MapActivity.getInstance().clearPoi();
		if (poi.getmName() == null || "".equals(poi.getmName())) {
			PoiDetailModule poiDetailModule = new PoiDetailModule(MapActivity
					.getInstance(), poi.mId);
			poiDetailModule.setHandler(MapActivity.getInstance()
					.getPoiSearchHandler());
			poiDetailModule.startQuestTask();
		} else {
			Intent i = new Intent();
			i.putExtra("POI", poi);
			i.putExtra("isFromWeb", true);
			if (MapActivity.getInstance().search_manager != null) {
				MapActivity.getInstance().search_manager.dismissCurViewDialog();
			}
			MapActivity.getInstance().showPoiDetailView(i);
		}
		
	}

	/**
	 * Needs exactly two elements but only the first, the bus line id, is used.
	 */
	public void toBusLineIndex(String args[]) {
		if (args == null || args.length != 2) {
			return;
		}
		String busLineID = args[0];
		BusLineIDModule busLineIDModule = new BusLineIDModule(mActivity,
				busLineID);
		busLineIDModule.setHandler(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1002 shows an error dialog with the text of msg.obj.
				case 1002:
					DialogUtil.resultError(mActivity, msg.obj.toString());
					break;
				case 1001:
					// For 1001 the responder's Bus is wrapped in a one-line result focused on
					// index 0 and named after MapStatic.keyword. It is stored on MapActivity
					// before the view opens; a null Bus shows the empty-result dialog instead.
					AssBuslineIDSearchResponsor busResponser = (AssBuslineIDSearchResponsor) msg.obj;
					Bus bus = busResponser.getResults();
					if (bus == null) {
						DialogUtil.resultNull(mActivity);
						return;
					}
					BusLineSearchResult bsr = new BusLineSearchResult();
					bsr.addBusLine(bus, true);
					bsr.setFocusBusLineIndex(0);
					bsr.setSearchName(MapStatic.keyword);

					Intent i = new Intent();
					i.putExtra("busline", bsr);
					i.putExtra("type", 1);

					if (MapActivity.getInstance().search_manager != null) {
						MapActivity.getInstance().search_manager
								.dismissCurViewDialog();
					}
					MapActivity.getInstance().busline_search_result = bsr;
					MapActivity.getInstance().showBuslineView(i);
					break;
				default:
					break;
				}
			}
		});
		busLineIDModule.startQuestTask();
	}

	public void searchAroundChannelPoi(String args[]) {
		if (args == null || args.length != 2) {
			return;
		}

		// Reads the saved map centre; a stored 0 is treated the same as a missing key and replaced
		// by the fixed fallback.
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		int mX = sharedPreferences.getInt("X", 221010326);
		if (mX == 0) {
			mX = 221010326;
		}
		int mY = sharedPreferences.getInt("Y", 101713397);
		if (mY == 0) {
			mY = 101713397;
		}

		MapStatic.centerPt = new GeoPoint(mX , mY);

		MapActivity.isShowAr = false;
		// args[1] becomes the category name, and keyword and address are cleared, so
		// searchCategray searches by category around the restored centre.
		String s = args[0];
		MapStatic.cateName = args[1];
		MapStatic.keyword = null;
		MapStatic.address = null;

		MapActivity.getInstance().searchCategray();
		MapActivity.getInstance().search_manager.dismissCurViewDialog();
	}

	public void viewLocation(String[] location) {
		// Needs exactly four elements; x and y are parsed as integers and the third element
		// becomes the POI name.
		if (location == null || location.length != 4 || mActivity == null) {
			return;
		}
		Activity activity = mActivity;
		Intent intent = new Intent(activity, MapActivity.class);
		Bundle bundle = new Bundle();
		POI p = new POI();
		p.setX(Integer.valueOf(location[0]));
		p.setY(Integer.valueOf(location[1]));
		p.setmName(location[2], true);
		bundle.putSerializable("POI", p);

		bundle.putInt("FromActivity", MapActivity.MapFromSingle);
		intent.putExtras(bundle);
		// Reorder-to-front brings a running MapActivity forward rather than starting a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("dataChanged", true);
		intent.putExtra("pushToStack", true);
		activity.startActivity(intent);
	}

	/**
	 * 设置城市
	 */
	public void setCityCode(String[] args){
		// Accepts up to eight entries, an empty array included, and stores the array itself on the
		// activity; mActivity must be a WebViewActivity.
		if (args == null || args.length > 8) {
			return;
		}
		WebViewActivity activity = (WebViewActivity) mActivity;

		activity.mCityInfo = args;

	}

	public void onBannerClick(String[] banner) {
		// Element 0 is the title and element 1 the URL; the page opens with "hashistory" false.
		if (banner == null || banner.length > 2) {
			return;
		}

		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("title", banner[0]);
		intent.putExtra("url", banner[1]);
		intent.putExtra("hashistory", false);
		mActivity.startActivity(intent);
	}

	/**
	 * 打开图层
	 */
	public void openLayer(String[] layerInfo){
		// MapStatic.keyword is set even when no dialog receives the layer. The layer is forwarded
		// only when the current dialog is a channel or channel detail dialog, which is then
		// treated as a WebBaseDialog.
		if (layerInfo == null || layerInfo.length < 2) {
			return;
		}
		String layerId = layerInfo[0];
		String name = layerInfo[1];
		MapStatic.keyword = name;
		if (mActivity != null && mActivity instanceof MapActivity) {
			MapActivity map_activity = (MapActivity) mActivity;
			if (map_activity.search_manager != null
					&& (map_activity.search_manager.getCurDlgType().equals(
							"SHOW_CHANNEL") || map_activity.search_manager
							.getCurDlgType().equals(
									"SHOW_CHANNEL_DETAIL"))) {
				Object o = map_activity.search_manager.getCurDlg();
				WebBaseDialog dlg = (WebBaseDialog) o;

				dlg.openLayer(layerId, name);
			}
		}
	}
	
	/**
	 * 设置标题栏title
	 */
	public void setTitle(String[] titles ){
		
		// Arrays longer than one are ignored; the title is applied only when the host is a
		// ChannelActivity.
		if(titles == null || titles.length > 1 ){
			return ;
		}
		String title = titles[0];
		if(mActivity != null && mActivity instanceof ChannelActivity){
			ChannelActivity activity = (ChannelActivity)mActivity;
			activity.setTitle(title);
		}
	}

	/**
	 * 根据json串，添加poi在地图上
	 */
	public void showJsonPoiDataOnMap(String[] jsonStr) {

		// Expects {"pois":[{"title","snippet","addr","x","y"},...]}. Each entry gets the same
		// fixed id; title becomes the name, snippet the address and addr the note. A missing key
		// throws JSONException, which is caught, so nothing is added to the map.
		if (jsonStr == null) {
			return;
		}
		try {
			String joStr = jsonStr[0];
			if(joStr == null || "".equals(joStr)){
				return ;
			}

			JSONObject jo = new JSONObject(joStr);

			int index = 0;
			if (jo.has("index")) {
				index = Integer.parseInt(jo.getString("index"));
			}
			POI[] pois = null;
			if (jo.has("pois")) {
				JSONArray poiArray = jo.getJSONArray("pois");
				pois = new POI[poiArray.length()];
				for (int i = 0; i < poiArray.length(); i++) {
					JSONObject poiJO = poiArray.getJSONObject(i);
					pois[i] = new POI();
					pois[i].mId = "xiecheng";
					pois[i].setmName(poiJO.getString("title"), true);
					pois[i].setmAddr(poiJO.getString("snippet"), true);
					pois[i].setmNote(poiJO.getString("addr"));
					float x = Float
							.parseFloat(poiJO.getString("x"));
					float y = Float
							.parseFloat(poiJO.getString("y"));
					// x and y are parsed as floats and passed in that order to LatLongToPixels at
					// level 20; the pixel result is the POI's map point.
					Point p = VirtualEarthProjection.LatLongToPixels(x, y, 20);
					pois[i].mPoint = new GeoPoint(p.x, p.y);
				}
			}
			
			if(pois != null){
				PositionSearchResult spr = new PositionSearchResult();
				spr.setPoiResults(pois, true);

				MapActivity.getInstance().addPoiSearchToMap(spr);
				if (MapActivity.getInstance().search_manager != null) {
					MapActivity.getInstance().search_manager
							.dismissCurViewDialog();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
