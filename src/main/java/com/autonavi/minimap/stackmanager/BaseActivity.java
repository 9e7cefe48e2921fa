/*
 * Abstract base for the app's screens on top of LocationActivity. onCreate and
 * onConfigurationChanged record orientation in the static mCurrentScreenState, and onCreate
 * publishes the Application as the static mapStatic. Subclasses get reusable search-result
 * holders, a pixel-distance helper and an alert-dialog builder. toActivity trims ActivityStack to
 * match its intent flags, and onExitAppConfirmed shuts down GPS, caches, downloads, speech and the
 * navigation engine before finishing.
 */
package com.autonavi.minimap.stackmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.location.gpslocation.AutoNaviGpsLocationProvider;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.OverlayMarker;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.SearchBuslineModule;
import com.autonavi.minimap.module.SearchPositionModule;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.DeviceInfo;
import com.autonavi.minimap.util.ProjectionUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.navi.AutoNaviEngine;
import com.autonavi.navi.naviservice.LocationService;
import com.iflytek.tts.TtsService.Tts;
import com.sydedex.minimap.map.vmap.NativeMap;

public abstract class BaseActivity extends LocationActivity {

	protected CustomDialog mAlertDialog = null;
	/**
	 * 0 means landscape, 1 means portrait and -1 means not yet set; other orientations leave the
	 * old value. Because it is static, it reflects the screen most recently created or
	 * reconfigured.
	 */
	public static int mCurrentScreenState = -1;
	public static MapStatic mapStatic;			// 应用上下文
	
	public SearchBuslineModule busline_search_module;		// 公交线路搜索类
	public SearchPositionModule position_search_module;
	
	public BusLineSearchResult busline_search_result;			// 公交线路搜索结果
	public PositionSearchResult position_search_result;
	
	public BusPathSearchResult bus_path_search_result;
	public CarPathSearchResult car_path_search_result;
	
	public static boolean clickItem = false;
	
	/**
	 * An existing result object is reset rather than replaced, so the same instance stays in the
	 * field.
	 */
	public void initBusPathSearchResult(){
		if (bus_path_search_result == null) {
			bus_path_search_result = new BusPathSearchResult();
		}else {
			bus_path_search_result.reset();
		}
	}
	
	public void initCarPathSearchResult(){
		if (car_path_search_result == null) {
			car_path_search_result = new CarPathSearchResult();
		}else {
			car_path_search_result.reset();
		}
	}

	/**
	 * Both points go from pixel coordinates at zoom level 20 to CDPoints, which are passed to
	 * ComputeFormCD as y then x for each point.
	 */
	public int calcDist(int sx, int sy, int ex, int ey) {
		ProjectionUtil pUtil = new ProjectionUtil();
		CDPoint dPnt1 = VirtualEarthProjection.PixelsToLatLong(sx, sy, 20);
		CDPoint dPnt2 = VirtualEarthProjection.PixelsToLatLong(ex, ey, 20);
		int distance = pUtil.ComputeFormCD(dPnt1.y, dPnt1.x, dPnt2.y, dPnt2.x);
		
		return distance;
	}

	protected abstract void handleIntent(Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, hence before
		// super.onCreate and any setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mCurrentScreenState = 0;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCurrentScreenState = 1;
		}
		
		super.onCreate(savedInstanceState);
		
		// The Application object is cast to MapStatic, so the app must declare that class as its
		// application.
		mapStatic = (MapStatic) this.getApplication();
		
		MapStatic.myPlace = getResources().getString(R.string.act_fromto_myplace);
		MapStatic.mapPlace = getResources().getString(R.string.act_fromto_frommap);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mCurrentScreenState = 0;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCurrentScreenState = 1;
		}
		super.onConfigurationChanged(config);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the superclass like any other key; only the search key is consumed here, so
		// it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected CustomDialog buildAlertDialog(String title, String msg) {
		return new CustomDialog(this).setDlgTitle(title).setMsg(msg)
				.setPositiveButton(R.string.alert_button_confirm, null);
	}

	public void toActivity(Class aclass) {
		String activity = aclass.getName();
		// The stack is trimmed to the target (root kept) before starting it, mirroring CLEAR_TOP,
		// which finishes activities above an existing instance; finish() then drops the caller
		// too.
		ActivityStack.getActivityStack().clearToActivity(activity);
		Intent intent = new Intent(this, aclass);
		intent.putExtra("toHome", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void onExitApp() {}
	protected void onExitAutoNavi() {}

	protected void onExitAppConfirmed() {
		if (mGpsController != null) {
			mGpsController.stopAmcClient();
		}
		stopGps();
		
		// The native bitmap cache is cleared only outside GL map mode.
		if (MapContainer.mMode != MapContainer.MODE_GLMAP) {
			NativeMap.clearBitmapCache();
		}
		
		OverlayMarker.clearCache();
		
		DeviceInfo dInfo = new DeviceInfo(this);
		dInfo.setStopTime();
		
		new NetworkParam(this).clearSession();
		
		// 停止地图下载
		if (BaseActivity.mapStatic.getMapDownloadManager(false) != null) {
			BaseActivity.mapStatic.stopMapDownloadManager();
		}

		MapStatic.isNeedShowShare = true;
		
		// Speech output is destroyed before the location service is stopped and the navigation
		// engine is torn down.
		Tts.TTS_Destory();
		
		// 结束 AutoNavi GPS 服务
		Intent intent = new Intent(this, LocationService.class);
		this.stopService(intent);

		AutoNaviEngine.getInstance().destroyAutoNaviEngine();
		AutoNaviGpsLocationProvider.bWarned = false;
		
		// finish runs last, after every service, cache and session has been shut down.
		finish();
		
	}
}
