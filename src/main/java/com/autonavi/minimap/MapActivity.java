/*
 * Runs the main map screen: it sets up the map view and its overlays, keeps the camera and layer
 * switches in shared preferences, and sends taps on map items, buttons and keys to the search,
 * route, bus line, favorites, traffic and group managers, which open their views in
 * mViewContainer. onCreate binds the widgets in setting(), restores the camera with loadMapState
 * and reads the launching intent. Each onResume creates or re-attaches the overlays (initOverlay,
 * then bindOverlayToMap) and redraws stored results according to mFromActivity and the top of
 * view_type_stack; onPause saves the camera and undoes that setup. mFromActivity is a mode shared
 * by many methods, selecting normal map, fetch-point, third-party or on-map navigation behavior.
 * Location arrives as broadcasts on br, which moves the GPS marker, feeds navigation and keeps a
 * locked map centered.
 */
package com.autonavi.minimap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.base.SensorHelper;
import com.autonavi.minimap.busline.BusLineManager;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.PoiList;
import com.autonavi.minimap.fromtodialog.FromToManager;
import com.autonavi.minimap.group.GroupManager;
import com.autonavi.minimap.group.InviteInfo;
import com.autonavi.minimap.group.cache.Friend;
import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.group.view.GroupBaseDialog;
import com.autonavi.minimap.group.view.GroupDialogManager;
import com.autonavi.minimap.intent.IntentCallMapInterface;
import com.autonavi.minimap.intent.IntentUtil;
import com.autonavi.minimap.intent.MessageShared;
import com.autonavi.minimap.layer.cache.LayerItem;
import com.autonavi.minimap.layer.cache.TagItem;
import com.autonavi.minimap.layer.net.NetManager;
import com.autonavi.minimap.layer.service.LayerService;
import com.autonavi.minimap.log.log.LogBody;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.map.BannerOverlayItem;
import com.autonavi.minimap.map.FetchPointOverlay;
import com.autonavi.minimap.map.GPSButton;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.GeocodeOverlay;
import com.autonavi.minimap.map.GeocodeOverlayItem;
import com.autonavi.minimap.map.GpsOverlay;
import com.autonavi.minimap.map.GpsOverlayItem;
import com.autonavi.minimap.map.ItemizedOverlay;
import com.autonavi.minimap.map.LinerOverlay;
import com.autonavi.minimap.map.LocationOverlay;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.MapHandler;
import com.autonavi.minimap.map.MapLabelItem;
import com.autonavi.minimap.map.MapListener;
import com.autonavi.minimap.map.MapPointOverlay;
import com.autonavi.minimap.map.Overlay;
import com.autonavi.minimap.map.OverlayItem;
import com.autonavi.minimap.map.OverlayMarker;
import com.autonavi.minimap.map.POIOverlay;
import com.autonavi.minimap.map.POIOverlayItem;
import com.autonavi.minimap.map.PointOverlay;
import com.autonavi.minimap.map.PointOverlayItem;
import com.autonavi.minimap.map.SaveOverlay;
import com.autonavi.minimap.map.SaveOverlayItem;
import com.autonavi.minimap.map.TipItemizedOverlay;
import com.autonavi.minimap.map.TipItemizedOverlayDetailsEventListener;
import com.autonavi.minimap.map.TipItemizedOverlayEventListener;
import com.autonavi.minimap.map.TipItemizedOverlayItem;
import com.autonavi.minimap.map.TrafficOverlay;
import com.autonavi.minimap.map.TrafficOverlayItem;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.Projection;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.LoginModule;
import com.autonavi.minimap.module.PoiDetailModule;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.protocol.GroupDataCallBack;
import com.autonavi.minimap.protocol.GroupDataProvider;
import com.autonavi.minimap.protocol.ass.AssLoginResponsor;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailResponsor;
import com.autonavi.minimap.rttapi.RTTapi;
import com.autonavi.minimap.save.FavoritesManager;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.search.dialog.SearchManager;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sns.data.TrafficTopic;
import com.autonavi.minimap.sns.web.WebViewActivity;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;
import com.autonavi.minimap.sso.v3.V3PersonSettingActivity;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.traffic.TrafficManager;
import com.autonavi.minimap.traffic.dialog.LayerDialog;
import com.autonavi.minimap.traffic.view.TrafficDialogManager;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.util.HardWireCheck;
import com.autonavi.minimap.util.JavaScriptMethods;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.ResUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.weather.WeatherActivity;
import com.autonavi.minimap.weibo.WeiBoDB;
import com.autonavi.minimap.widget.AutoCompleteEdit;
import com.autonavi.minimap.widget.BannerWebView;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.LaterImageButton;
import com.autonavi.minimap.widget.LaterTouchListener;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.PosSearchView;
import com.autonavi.minimap.widget.ProgressDlg;
import com.autonavi.navi.AutoNaviEngine;
import com.autonavi.navi.AutoNaviHudDialog;
import com.autonavi.navi.AutoNaviOnMapView;
import com.autonavi.navi.AutoNaviSetActivity;
import com.autonavi.navi.FinalAutoNaviActivity;
import com.autonavi.navi.naviservice.LocationService;
import com.autonavi.navi.naviwidget.NaviOverlay;
import com.melridex.mbsmap.MBSOperations;
import com.iflytek.tts.TtsService.Tts;
import com.weibo.net.Weibo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the sensor listener so sensorChanged receives orientation readings for the GPS marker
 * heading, and LaterTouchListener so the zoom buttons report a plain tap through touchToZoom and a
 * long press through timeIsComing.
 */
public class MapActivity extends BaseActivity implements SensorHelper.SensorHelperListener, LaterTouchListener
{
	/**
	 * Message codes for mHandler. MSG_MAP_LEVEL_CHANGE is posted by onMapLevelChange so the zoom
	 * buttons are refreshed on the UI thread, and MSG_SHOW_SHARE_DLG carries a POI from the widget
	 * timer thread to showShareDlg.
	 */
	public static final int        MSG_MAP_LEVEL_CHANGE = 2;
	public static final int        MSG_SHOW_SHARE_DLG   = 2304;
	/**
	 * Ids passed to showDialog: onCreateDialog builds the update prompt for DIALOG_UPDATE and the
	 * first-run disclaimer for DIALOG_START, and onPrepareDialog attaches the exit-on-dismiss
	 * logic to the disclaimer.
	 */
	private static final int       DIALOG_UPDATE        = 15;
	private static final int       DIALOG_START         = 17;
	/**
	 * Request codes for startActivityForResult. onActivityResult handles the group list, login
	 * sync, TO_LOGIN and layer login codes along with the literal codes 4097 and 4433; every other
	 * code is passed to the traffic view manager's current dialog.
	 */
	public static final int        REQUEST_REPORT           = 256;
	public static final int        REQUEST_DELAYED_REPORT   = 257;
	public static final int        REQUEST_GROUP_LIST       = 258;
	public static final int        REQUEST_SYNC_LOGIN_PERSON    = 261;
	public static final int        TO_LOGIN         = 262;
	public static final int        REQUEST_LAYER_LOGIN      = 263;
	/**
	 * Static, so the state outlives one activity instance; the TBT button flips it, and it is set
	 * back to false when the RTT GPS dialog does not open.
	 */
	public static boolean          mBtnTbtBook          = false;
	public static boolean          isShowAr             = true;
	/**
	 * Index of a POI to focus on the next onResume; onResume focuses the item at that index in
	 * mPoiOverlay, if there is one, and then sets the index back to -1.
	 */
	public static int              mArFocusIndex        = -1;
	public static boolean          mIsShowChannel       = false;
	/**
	 * Loaded from preferences in onCreate and written back in SaveMapState; loadMapState and the
	 * reverse* toggles push bTraffic and bSatellite to the map view.
	 */
	public static boolean          bTraffic             = false;
	public static boolean          bSatellite           = false;
	public static boolean          bLocationLayer       = false;
	/**
	 * Whether the saved-favorites overlay is drawn; stored under "isSaveOverLay" by SaveMapState
	 * and reverseSaveOverlay.
	 */
	public static boolean          isSaveOverLay = true;
	/**
	 * Cleared when the disclaimer is accepted; while it is still true, the dismiss listener of the
	 * disclaimer exits the app on first start.
	 */
	private static boolean         xt_dial = true;
	/**
	 * When true, the next successful location broadcast animates to the fix, zooms to at least
	 * level 17 and clears the flag; choosing or switching a city clears it so the map stays on
	 * that city.
	 */
	public static boolean          splashLocate         = false;
	/**
	 * Set in onCreate so other classes can reach the map screen through getInstance; it holds the
	 * most recently created instance.
	 */
	private static MapActivity     instance             = null;
	/**
	 * onCreate sets it; isDegreeRight clears it the first time the GPS angle is not positive, and
	 * that first call reports false.
	 */
	public static boolean          createMap            = false;
	// ////////////////////Overlays//////////////////////
	public LinerOverlay          linerOverlay;
	/**
	 * The overlays are created on the first onResume by initOverlay, re-attached to the native map
	 * on later resumes, and put into the map view's overlay list by bindOverlayToMap.
	 */
	public GeocodeOverlay        geocodeOverlay;
	public POIOverlay            mPoiOverlay;
	public GpsOverlay            gpsOverlay;
	public SaveOverlay           mSaveOverlay;
	public FetchPointOverlay     fetchPointOverlay;
	public MapPointOverlay       mapPointOverlay;
	/**
	 * Set by addNaviOverlayToMapView when on-map navigation starts; exitAutoNaviView removes it
	 * from the map and sets it back to null.
	 */
	public NaviOverlay           naviOverlay;
	public TrafficOverlay        mTrafficOverlay;
	public LocationOverlay       mLocationOverlay;
	/**
	 * Single POI passed in an intent or favorites bundle; setPoiAndLinerOverlay draws it when
	 * mFromActivity is MapFromSingle.
	 */
	private POI                       mPoi                  = null;
	public SharedPreferences      mSharedPreferences;
	/**
	 * Mode flag holding one of the MapFrom constants; it decides how onResume rebuilds overlays,
	 * how Back and Menu behave and whether navigation hooks run in the lifecycle methods.
	 */
	public int                    mFromActivity;
	/**
	 * Page size of search results: the POI tap listener adds (page - 1) * MAX_POI_COUNT to the
	 * on-screen index to reach the index in the full result list.
	 */
	public static final int MAX_POI_COUNT           = 10;

	/**
	 * Values for mFromActivity.
	 */
	public final static int MapFromNote           = 1;
	public final static int MapFromOverlay        = 2;
	public final static int MapFromFetchPoint     = 3;
	public final static int MapFromPoiDetail      = 4;
	public final static int MapFromBusLine        = 5;
	public final static int MapFromBusDetail      = 6;
	public final static int MapFromCarDetail      = 7;
	public final static int MapFromLayerFeature   = 8;
	public final static int MapFromSingle         = 9;
	public final static int MapFromThird          = 10;
	public final static int MapFromFavorites      = 11;
	public final static int MapFromPoi            = 12;
	public final static int MapFromAutoNavi       = 13;
	/**
	 * Message codes for mHandler: show a tip text or cancel the current tip.
	 */
	public final static int MSG_TIPMSGONMAP       = 0;
	public final static int MSG_TIPMSGCLEAR       = 1;
	private LayerItem             mLayerItem;
	private TagItem               mTagItem;
	/**
	 * Bounds of the content last fitted by showFocusedTip; while it is null, loadMapState restores
	 * the saved center and zoom instead of keeping the fitted view.
	 */
	private Rect           mapInfBound           = null;
	/**
	 * Values for curPage, which the click and tap listeners write into each log entry.
	 */
	public final int PAGE_MAIN       = 1;
	//for POI Activity
	public final int PAGE_POI       = 4;
	public final int PAGE_BUS       = 11;
	public final int PAGE_CAR       = 13;
	public final int PAGE_REAL_NAVI = 14;
	public final int PAGE_SIM_NAVI  = 15;
	public final int PAGE_BUSLINE  = 21;
	public int curPage = 0;

	/**
	 * Read from the "isFromRouting" extra; onResume uses it to tell a routed bus page (PAGE_BUS)
	 * from a bus line page (PAGE_BUSLINE).
	 */
	public boolean isFromRouting = false;
	/**
	 * One log body shared by the button click listener and touchToZoom; fields are overwritten on
	 * each click, so an entry logged by touchToZoom carries the page and center set by the last
	 * click.
	 */
	LogBody lb = new LogBody();

	//Navi && Rout
	private GeoPoint        fromThdPoint;
	/**
	 * Route calculation type read from the fourth token of a navi: URI and passed on as
	 * "NaviMethod".
	 */
	private int calcType;
	// Widget
	private int widgetPage;
	private POI widgetPoi;
	/**
	 * Progress dialog shown while a widget share waits for a location; it is dismissed by its
	 * 30-second timer, by the next location fix, or in onPause.
	 */
	public ProgressDlg pd;

	/**
	 * Mode to restore when fetch-point mode ends; -1 means there is no mode to return to.
	 */
	private int before_fecth_point_activity_from = -1;
	// third call interface
	private IntentUtil third_call = null;
	/**
	 * POIs supplied by a third-party intent; drawn when mFromActivity is MapFromThird.
	 */
	PoiList third_pois = new PoiList();
	// sns views
	public Weibo          mWeibo;
	public Friend         mSelectFriend = null;
	public GroupManager   mGroupManager;
	public TrafficManager mTrafficManager;

	/**
	 * view_type_stack holds the type names of views opened over the map; its last element decides
	 * what setPoiAndLinerOverlay redraws and which manager handles Back.
	 */
	public ArrayList<ViewDlgInterface>                     dlg_stack = new ArrayList<ViewDlgInterface>();
	public ArrayList<String>                        view_type_stack       = new ArrayList<String>();
	public LinearLayout       mFooterContainer;

	// /////////////////API//////////////////////////////
	public SearchManager         search_manager;
	public BusLineManager        busline_manager; 
	public FromToManager         from_to_view_manager;
	/**
	 * Downloads the update package chosen in the update dialog; onDestroy stops it.
	 */
	private HttpDownload  updateDownload = null;
	
	public FavoritesManager     favorites_manager;

	// /////////////////////View////////////////////////
	public MapContainer mMapContainer      = null;
	public MapView      mMapView           = null;
	
	/**
	 * Map center and zoom used when nothing is saved; loadMapState uses the same defaults. The
	 * coordinates live in the level-20 pixel space that LatLongToPixels(..., 20) produces
	 * elsewhere in this class.
	 */
	public int mX                 = 221010326;
	public int mY                 = 101713397;
	public int mZ                 = 4;
	/**
	 * Restored by loadMapState: the angle is normalized with (angle + 360) % 360 and the camera
	 * tilt is clamped to 0..45.
	 */
	public int mMapAngle          = 0;
	public int mCameraDegree      = 0;
	public String mCityCode;
	public int mSetMapBy          = 0;

	private Activity            mActivity;
	private TextView            mBtnUserAccount;
	private TextView            mBtnLocationShare;
	private TextView            mBtnBusline;
	private TextView            mBtnWeather;
	private TextView            mBtnFavorites;
	private Button              mBtnClearMap;
	private Button              mBtnSwitchCity;
	private Button              mBtnSystemSet;
	public ImageButton          mReportButton;
	public GPSButton            mButtonGps;
	private LaterImageButton    mButtonZoomIn;
	private LaterImageButton    mButtonZoomOut;
	private View                zoomInTip;
	private View                zoomOutTip;
	private RadioButton         mBtnTraffic;
	private RadioButton         mBtnTbt;
	private ImageButton         mBtnMenuHead;
	private ImageButton         mBtnSearch;
	private ImageButton         mBtnRoute;
	private ImageButton         mBtnLayer;
	private ImageButton         mBtnChannel;
	private ImageButton         mBtnMore;

	public FrameLayout         mViewContainer;
	public FrameLayout         mHeaderContainer;
	public RelativeLayout  mMapFooterContainer;
	public LinearLayout   mMapHeaderContainer;
	/**
	 * Progress bar for channel requests; the sending-state broadcast hides it for every status
	 * except 1.
	 */
	public ProgressBar         channelbar;
	private LayerDialog mLayerDialog;
	
	/**
	 * Hardware check used by isDegreeRight to test for a GPS device or sensor feature.
	 */
	public HardWireCheck mHardCheck;

	// ////////////////Variables////////////////////////
	public boolean                   isLocationSuccess = false;
	private ReverseGeocodeModule     mReverseGeocodeModule;
	PoiDetailModule                  poiModule;
	private PosSearchView mSearchLayout;
	private AutoCompleteEdit keyWordEdit;
	/**
	 * One toast reused for all map tips; showTip only replaces the text of its R.id.msg view, so a
	 * new tip takes the place of the old one.
	 */
	private Toast                    tipToast;

	private Drawable                 defaultMarker;

	private LoginModule mLoginModule     = null;
	private String      updateUrl;
	public String       mExUrl;
	public String       mPoiName;
	public String       mPoiDesc;
	public String       mFeedback;
	public String       mUpdateText;

	/**
	 * True until the disclaimer is accepted (preference "Disclaimer"); while true, the daily
	 * login, held-back third-party tasks and widget requests wait.
	 */
	private boolean mFirstStartApp = false;
	private boolean fromGeoIntent = false;

	public PersonInfo mPersonInfo;

	private View                     mHeader;
	private View  mFooter;
	private View                     mFooterMenuView;
	private View                     mHeaderMenuView;
	private PopupWindow              mMenuFooter;
	private PopupWindow              mMenuHeader;

	private Dialog                   mStartDialog;
	
	public         BannerWebView               mBannerView;
	
	/**
	 * Set after a city is chosen so showFocusedTip does not refocus a POI away from the new city;
	 * onResume clears it.
	 */
	private boolean                             fromCitySelector = false;
	/**
	 * While true, isEnableTip returns false and map tips are not shown.
	 */
	private boolean                             isMenuOpened     = false;

	/**
	 * Ids for the kinds of map points.
	 */
	public final int GPS_POINT_ID      = 1;
	public final int GEO_POINT_ID      = 2;
	public final int POI_POINT_ID      = 3;
	public final int SAVE_POINT_ID     = 4;
	public final int FETCH_POINT_ID    = 5;
	public final int MAP_POINT_ID      = 6;
	public final int BANNER_POINT_ID   = 7;

	/**
	 * Message codes for TipHandler, naming which zoom tip to hide.
	 */
	public final int ZOOMINDELAY  = 1028;
	public final int ZOOMOUTDELAY = 1280;

	/**
	 * Navigation bookkeeping: isPauseNavi records whether the navigation view paused itself in
	 * onPause, isSkip marks a pause caused by opening navigation settings, and isLoadAnimDone
	 * gates the Menu and Back keys during navigation.
	 */
	public boolean isPauseNavi    = false;
	public boolean isSkip         = false;
	public boolean isLoadAnimDone = false;
	public boolean isUseAnim      = false;

	public MapActivity() {
	}

	public static MapActivity getInstance() {
		return instance;
	}

	/**
	 * Order matters here: widgets and the map view must exist before state is loaded, and the
	 * intent is read last so its extras override the saved camera.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map);
		mHardCheck = HardWireCheck
				.getInstance(this);
		// Published first so code reached during setup can already call getInstance.
		instance = this;
		mActivity = this;
		createMap = true;

		// Persisted flags are read before setting(), which sets the traffic button from bTraffic.
		mSharedPreferences = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		isSaveOverLay = mSharedPreferences.getBoolean("isSaveOverLay", true);
		mFirstStartApp = mSharedPreferences.getBoolean("Disclaimer", true);
		bTraffic = mSharedPreferences.getBoolean("traffic", false);
		bSatellite = mSharedPreferences.getBoolean("satellite", false);
		bLocationLayer = mSharedPreferences.getBoolean("locationlayer", false);

		// setting() assigns mMapView, so it must run before loadMapState and anything else that
		// touches the map.
		setting();
		loadMapState();
		mPersonInfo = new PersonInfo(this);
		updateDownload = new HttpDownload(this);

		tipToast = ToastUtil.makeToast(this, "", Toast.LENGTH_SHORT);
		// Runs at most once per calendar day: getDate returns the stored "yyyy-MM-dd" text ("null"
		// before the first store) and getNow returns today's. When they differ and the disclaimer
		// was already accepted, the network login starts and its reply starts LayerService; the
		// date is stored either way. Example: on the very first run the stored value is "null" and
		// the disclaimer is pending, so no login starts but today's date is saved.
		boolean bLayerUpdate = false;
		if (!getDate().equals(getNow()) && !fromGeoIntent) {
			if (!mFirstStartApp) {
				bLayerUpdate = true;
				startNetWorkLogin();
			}

			setDate(getNow());

		}
		// When no login was started, LayerService is started here directly, except in fetch-point
		// mode.
		if (!bLayerUpdate && mFromActivity != MapFromFetchPoint) {
			Intent intent = new Intent(this, LayerService.class);
			startService(intent);
		}

		Tts.InitializeTTS(this);  

		// RTT is switched off at each start, and the traffic radio follows that setting.
		RTTapi.SetRTTType(this, false);
		AutoNaviEngine.getInstance().openTrafficeRadio(RTTapi.GetRTTType(this));
		// LocationService produces the location broadcasts that br receives.
		startService(new Intent(this, LocationService.class));
		// The intent is handled first; a saved state bundle then gets a chance to restore
		// navigation, which handleIntent(Bundle) does only when its "CurMapStatus" is
		// MapFromAutoNavi.
		handleIntent(getIntent());
		if (savedInstanceState != null) {
			handleIntent(savedInstanceState);	
		}
		// A navi: URI whose numbers parse opens on-map navigation straight away, built the same
		// way as a restored navigation state: destination, real rather than simulated navigation,
		// and the calculation type taken from the URI.
		if (processGeoIntent() && fromThdPoint != null) {
			Bundle extraBundle = new Bundle();
			extraBundle.putSerializable("NaviDestinate", fromThdPoint);
			extraBundle.putBoolean("IsSimNavi", false);
			extraBundle.putInt("NaviMethod", calcType);
			extraBundle.putInt("CurMapStatus", MapFromAutoNavi);
			handleIntent(extraBundle);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onPause has already reset intentHandled, so this new intent is processed instead of
		// being dropped by the once-per-cycle guard.
		handleIntent(intent);
	}
        
	@Override
	protected void onResume() {
		super.onResume();
		// Rendering resumes here and is paused at the end of onPause.
		mMapView.renderResume();
		OverlayMarker.clearCache();
		// MapContainer sends overlay tip messages through this static handler; onPause sets it
		// back to null so no messages reach a paused screen.
		MapContainer.mMapHandler = mMapHandler;
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
		    mMapView.onResume();
	    }
		OverlayMarker.mMapView = mMapView;        
		mMapView.getTipTrigger().enable(mMapView);
		// mTrafficManager is created by initOverlay, so a null value marks the first resume after
		// onCreate; it has to be read before initOverlay runs.
		boolean firstResume = mTrafficManager == null;
		// initOverlay creates or re-attaches the overlays and managers, then bindOverlayToMap
		// rebuilds the map's overlay list; both must run before any overlay is used below.
		initOverlay();
		bindOverlayToMap();

		// Maps the mode onto curPage for logging; MapFromBusDetail maps to PAGE_CAR, and other
		// modes keep the previous page.
		switch (mFromActivity) {
		case MapFromNote:
			curPage = PAGE_MAIN;
			break;
		case MapFromPoiDetail:
			curPage = PAGE_POI;
			break;
		case MapFromBusLine:
			curPage = PAGE_BUS;
			break;
		case MapFromBusDetail:
			curPage = PAGE_CAR;
			break;
		default:
			break;
		}

		if (curPage == PAGE_BUS) {
			if (isFromRouting) {
				curPage = PAGE_BUS;
			} else {
				curPage = PAGE_BUSLINE;
			}
		}

		// Restores the GPS marker from the last known location: the position is converted to
		// level-20 pixels, and the marker type is 0 for the "gps" provider and 1 for any other
		// provider.
		if (mGpsController != null && mGpsController.mLocation != null) {
			if (!mButtonGps.isGpsON()) {
				mButtonGps.setGpsOn(true);
			}
			mButtonGps.setLocation(mGpsController.mLocation);
			Point p = VirtualEarthProjection.LatLongToPixels(
					mGpsController.mLocation.getLatitude(),
					mGpsController.mLocation.getLongitude(), 20);
			if (mGpsController.mLocation.getProvider().equals("gps")) {
				gpsOverlay
						.setItem(
								p.x,
								p.y,
								(int) mGpsController.mLocation.getAccuracy(),
								0,
								OverlayMarker.getIconDrawable(mActivity,
										1002),
								1002);
			} else {
				gpsOverlay
						.setItem(
								p.x,
								p.y,
								(int) mGpsController.mLocation.getAccuracy(),
								1,
								OverlayMarker.getIconDrawable(mActivity,
										1002),
								1002);
			}
			mButtonGps.setLastFixState();
		} else {
			mButtonGps.setGpsState(0);
			mButtonGps.setGpsOn(false);

			gpsOverlay.setDirectionMode(0);
			gpsOverlay.removeAll();
			gpsOverlay.clearFocus();
		}

		// Fetch-point mode: the other overlays are emptied and made unfocusable, so a single tap
		// places the fetch point instead of selecting an item.
		if (mFromActivity == MapFromFetchPoint) {
			bClickFetchPoint = true;
			mButtonGps.bNoLock = true;
			PoiSaveFileCookie.mFocusRecordID = -1;
			gpsOverlay.clearFocus();
			gpsOverlay.setFocusable(false);

			mSaveOverlay.clear();
			mSaveOverlay.setFocusable(false);

			mPoiOverlay.clear();
			mPoiOverlay.setFocusable(false);

			linerOverlay.clear();
			showTip(getResources().getText(R.string.act_fromto_fetchpoint)
					.toString());
		} else {
			// In other modes the POI and route overlays are rebuilt from the stored results.
			setPoiAndLinerOverlay();
			PoiSaveFileCookie.mFocusRecordID = -1;
		}
		mTrafficManager.onResume();
		mGroupManager.addAllItems();
		if (isSaveOverLay) {
			mSaveOverlay.setVisible(true);
			mSaveOverlay.loadSaves();
		} else {
			mSaveOverlay.setVisible(false);
		}

		mMapView.setTrafficState(bTraffic);
		mBtnTraffic.setChecked(bTraffic);

		// setCity stores the new city name; it is announced once and then cleared, together with
		// the fitted bound and splashLocate, so neither can move the map away from the new city.
		if (MapStatic.mSwitchCity != null) {
			showTip("\u5207\u6362\u5230" + MapStatic.mSwitchCity);
			MapStatic.mSwitchCity = null;
			mapInfBound = null;
			splashLocate = false;
		}
		fromCitySelector = false;
		// The orientation sensor starts here and stops in onPause; readings arrive in
		// sensorChanged.
		SensorHelper.getInstance(this).startSensor(1);
		SensorHelper.getInstance(this).setSensorListener(this);

		if (mArFocusIndex != -1) {
			if (mPoiOverlay != null) {
				for (int i = 0; i < mPoiOverlay.size(); i++)
					if (i == mArFocusIndex)
						mPoiOverlay.setFocus(mPoiOverlay.getItem(i));
			}
			mArFocusIndex = -1;
		}
		// Registration of br must stay balanced with onPause, because Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered. In
		// navigation mode br stays registered across pauses, so it is not registered again here,
		// except on the first resume of navigation begun in onCreate (a navi: URI or a restore).
		if (mFromActivity != MapFromAutoNavi || firstResume) {
			registerUpdateLocation();
		}
		// While the disclaimer is pending it is shown again: showDialog creates it the first time,
		// and later resumes re-show the instance that onPause hid.
		if (mFirstStartApp) {
			if (mStartDialog == null) {
				showDialog(DIALOG_START);
			}else {
				mStartDialog.show();
			}
		} else {
			// After acceptance, a third-party task held back by the disclaimer is started and any
			// widget request is handled.
			if (third_call != null && third_call.haveSuspendTask()) {
				third_call.startSuspendTask();
			}
			processWidget();
		}
		
		boolean isKeepOn = mSharedPreferences.getBoolean(
				"screenon", false);
		if (isKeepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The zoom and traffic buttons default to visible, the TBT button to hidden.
		if (mSharedPreferences.getBoolean("showzoombtn", true)) {
			mButtonZoomOut.setVisibility(View.VISIBLE);
			mButtonZoomIn.setVisibility(View.VISIBLE);
		} else {
			mButtonZoomOut.setVisibility(View.GONE);
			mButtonZoomIn.setVisibility(View.GONE);
		}
		if (mSharedPreferences.getBoolean("showtrafficbtn", true)) {
			mBtnTraffic.setVisibility(View.VISIBLE);
		}
		else {
			mBtnTraffic.setVisibility(View.GONE);
		}
		if (mSharedPreferences.getBoolean("showtbtbtn",false)) {
			mBtnTbt.setVisibility(View.VISIBLE);
		}
		else {
			mBtnTbt.setVisibility(View.GONE);
		}
		// Runs after the preference checks so landscape orientation hides the zoom buttons again.
		setWidets(getResources().getConfiguration().orientation);
		clickItem = false;
		
		// If the navigation view paused in onPause, br was unregistered there, so it is registered
		// again before the view resumes; the view's onResume returns the new paused state.
		if (mFromActivity == MapFromAutoNavi){
			ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
			if (view != null) {
				if (isPauseNavi) {
					registerUpdateLocation();
				}
				isPauseNavi = ((AutoNaviOnMapView)view).onResume(isPauseNavi, isSkip);
			}
			hideWidget();
		}
		// The HUD dialog follows the same re-register and resume steps as the on-map navigation
		// view.
		if (isHudDlgShowing()){
			ViewDlgInterface view = search_manager.cur_view_dlg;
			if (view != null)
			{
				if (isPauseNavi && mFromActivity == MapFromAutoNavi) {
					registerUpdateLocation();
				}				
				isPauseNavi = ((AutoNaviHudDialog)view).onResume(isPauseNavi, isSkip);
			}
		}
		
		mMapView.postInvalidate();
	}

    /**
     * One filter with the three location actions is handed to the traffic manager, the group
     * manager and br, so all three receive the same location broadcasts.
     */
    private void registerUpdateLocation(){
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("sub.autonavi.location.ok");
    	intentFilter.addAction("sub.autonavi.location.fail");
    	intentFilter.addAction("sub.autonavi.location.gps.fail");
		mTrafficManager.registerReceiver(intentFilter);
		mGroupManager.registerReceiver(intentFilter);
		registerReceiver(br, intentFilter);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Lets the next handleIntent, coming from onNewIntent, process its intent.
		intentHandled = false;
		// In navigation mode br stays registered here; further down it is unregistered only when
		// the navigation view reports that it paused.
		if (mFromActivity != MapFromAutoNavi) {
			unregisterReceiver(br);
		}
		
		cancelTip();
		cancleModule();
		// The camera is saved so later resumes and other screens (through MapStatic) can restore
		// it.
		SaveMapState();
		
		// Tips are hidden while paused; onResume enables the tip trigger again.
		mMapView.getTipTrigger().disable(mMapView);
		List<Overlay> mapOverlays = mMapView.getOverlays();
		if (mapOverlays.size() > 0) {
			for (Overlay overlay : mapOverlays) {
				if (overlay instanceof TipItemizedOverlay) {
					((TipItemizedOverlay) overlay).hideTip();
				}
			}
		}
		if (pd != null) {
			pd.dismiss();
			cancleTimer.cancel();
		}
		MapStatic.mMapRect = mMapView.getPixel20Bound();

		SensorHelper.getInstance(this).stopSensor();
		OverlayMarker.clearCache();
		MapContainer.mMapHandler = null;
		
		// The friends list is saved only for a logged-in user, keyed by uid.
		if (!mPersonInfo.getUid()
				.equals("") && mGroupManager.mFriendsList != null) {
			mGroupManager.mFriendsList.save(this, mPersonInfo
					.getUid());
		}
		// The navigation view pauses itself and reports whether navigation is now paused; isSkip
		// applies to this one pause and is then reset.
		if (mFromActivity == MapFromAutoNavi){
			ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
			if (view != null) {
				isPauseNavi =((AutoNaviOnMapView)view).onPauseAutoNavi(isSkip);
				isSkip = false;
			}
		}
		if (isHudDlgShowing()){
			ViewDlgInterface view = search_manager.cur_view_dlg;
			if (view != null)
			{
				isPauseNavi =((AutoNaviHudDialog)view).onPauseAutoNavi(isSkip);
				isSkip = false;
			}
		}
		// Pairs with the re-registration in onResume when isPauseNavi is true.
		if (isPauseNavi && mFromActivity == MapFromAutoNavi) {
			unregisterReceiver(br);
		}
		
		// Only hidden here, so the dismiss listener does not run. onResume shows the same
		// instance again while the disclaimer is still pending.
		if (mStartDialog != null) {
			mStartDialog.hide();
		}
		// The GPS marker is emptied; onResume redraws it from the last location.
		if(gpsOverlay!=null)
		{
		      gpsOverlay.clear();
		}
		mMapView.renderPause();
	   
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the widget timers and drops pending mHandler messages and runnables, such as the
		// delayed widget page and tip creation, so none of them fire after the screen stops.
		clearTimer();
		mHandler.removeCallbacksAndMessages(null);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// A running update download is stopped before the activity is destroyed.
		updateDownload.stopCurrentDownload();
		super.onDestroy();
	}

	/**
	 * Focus index used by the POI tap listener when the on-screen index is at or beyond
	 * MAX_POI_COUNT.
	 */
	int last_poi_index = 0;

	/**
	 * Intents relaunched from the recent-apps list are ignored, so a third-party request is not
	 * replayed. Otherwise a new IntentUtil parses the intent and reports through
	 * intent_map_callback; the return value tells whether the intent was a third-party request.
	 */
	boolean processGeoIntent(Intent intent) {
		int flag = intent.getFlags();
		if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
			return false;

		third_call = new IntentUtil(this, intent);
		third_call.setMapCallBack(intent_map_callback);
		return third_call.processIntent();
	}

	/**
	 * Limits handleIntent(Intent) to one run per resume cycle; onPause resets it.
	 */
	private boolean intentHandled = false;

	/**
	 * Third-party intents are handled entirely by processGeoIntent; other intents go on to copy
	 * widget extras and read mode, result and camera extras.
	 */
	@Override
	protected void handleIntent(Intent intent) {
		if (!intentHandled) {
			intentHandled = true;
		    if (! processGeoIntent(intent)) {
				handleWidgetIntent(intent);
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// In navigation mode the mode is kept and only the center and POI extras are
					// read. Otherwise "FromActivity" sets the mode, defaulting to MapFromOverlay;
					// bus line and POI detail launches store their result and return, leaving
					// onResume to draw it.
					if (mFromActivity != MapFromAutoNavi) {
						mFromActivity = bundle.getInt("FromActivity",
								MapFromOverlay);
						if (mFromActivity == MapFromBusLine) {
							busline_search_result = (BusLineSearchResult) bundle
									.getSerializable("busline");
							return;
						}
						if (mFromActivity == MapFromPoiDetail) {
							position_search_result = (PositionSearchResult) bundle
									.getSerializable("poilist");
							return;
						}
					}
					int bundleX = bundle.getInt("CenterX", 0);
					int bundleY = bundle.getInt("CenterY", 0);
					int bundleZ = bundle.getInt("Zoom", -1);

					// The center is replaced only when all three extras are present and valid
					// (non-zero X and Y, zoom not -1); for example CenterX 0 keeps the saved
					// center.
					if (bundleX != 0 && bundleY != 0 && bundleZ != -1) {
						mX = bundleX;
						mY = bundleY;
						mZ = bundleZ;
					}
					mPoi = (POI) bundle.getSerializable("POI");
					isFromRouting = bundle.getBoolean("isFromRouting", false);
			    }
			}
		}
	}

	/**
	 * Redraws the POI and route overlays for the current mode: first the single or third-party
	 * POIs, then whatever the top of view_type_stack shows, which may replace the focused item;
	 * showFocusedTip then focuses it and fits the map. mapInfBound is cleared first so an old
	 * bound is not reused.
	 */
	public void setPoiAndLinerOverlay() {
		mapInfBound = null;
		POIOverlayItem focusdPoiItem = null;
		if (mFromActivity == MapFromSingle && mPoi != null) {
			POIOverlayItem oItem;
            // The last constructor flag is true when the POI carries at least one cpdatas entry.
            if (mPoi.cpdatas != null && mPoi.cpdatas.length > 0) 
            {
            	oItem = new POIOverlayItem(mPoi.mId, mPoi.mPoint,
            			mPoi.custom_name, mPoi.mSinppet, mPoi.custom_addr, mPoi.custom_phone, mPoi.mIconId, true);
            } else {
            	oItem = new POIOverlayItem(mPoi.mId, mPoi.mPoint,
            			mPoi.custom_name, mPoi.mSinppet, mPoi.custom_addr, mPoi.custom_phone, mPoi.mIconId, false);
            }

			// Marker choice: a non-zero mIconId is used as is; otherwise an mExtraIconId of 0
			// gives icon 1 and any other value is offset by 20, so mExtraIconId 3 gives icon 23.
			if (mPoi.mIconId == 0)
			{
				if (mPoi.mExtraIconId == 0)
					oItem.setMarker(OverlayMarker.getIconDrawable(this, 1), 1);
				else
					oItem.setMarker(OverlayMarker.getIconDrawable(this, mPoi.mExtraIconId + 20), mPoi.mExtraIconId + 20);
			} else
			{
				oItem.setMarker(OverlayMarker.getIconDrawable(this, mPoi.mIconId), mPoi.mIconId);
			}

			oItem.setCityCode(mPoi.mCityCode);
			oItem.setCityName(mPoi.mCityName);
			oItem.setResponseOnTipTap(mPoi.mResponseTap);
			mPoiOverlay.addPoi(oItem);

			focusdPoiItem = oItem;
		} else if (mFromActivity == MapFromThird && third_pois != null) {
			third_pois.addDataToOverLay(mPoiOverlay);
			mPoiOverlay.setTipDetailsMode(true);
			focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();
		}

		// Car and bus route views draw their line with tip details off; bus line views draw
		// through addBusLineToMap, which shows its own tip; search and channel detail views draw
		// the search results with tip details on.
		if (view_type_stack != null && view_type_stack.size() > 0) 
		{
			String type = view_type_stack.get(view_type_stack.size() - 1);
			
			if (type.equals("FROM_TO_CAR_MAP_VIEW") && car_path_search_result != null) {
				car_path_search_result.addLineToOverlay(this,
						mPoiOverlay, linerOverlay);
				
				mPoiOverlay.setTipDetailsMode(false);	
				focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();
			
			} else if (type.equals("FROM_TO_BUS_MAP_VIEW") && bus_path_search_result != null) {
				bus_path_search_result.addLineToOverlay(this,
						mPoiOverlay, linerOverlay);	
				
				mPoiOverlay.setTipDetailsMode(false);
				focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();
			} else if (type.equals("BUS_LINE_STATION_MAP_VIEW")
					|| type
							.equals("BUS_LINE_SEARCH_DETAIL_MAP_VIEW")) {
				addBusLineToMap(busline_search_result);
			} else if (type.equals("SHOW_SEARCH_TO_MAP") || type.equals(SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP)) {
				if (position_search_result != null) {
					position_search_result.addPoiToOverlay(this,mPoiOverlay);
					mPoiOverlay.setTipDetailsMode(true);
					focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();
				}
			}
		}

		showFocusedTip(focusdPoiItem);
	}

	public void showChannelProgressBar() {
		if (channelbar != null )
			channelbar.setVisibility(View.VISIBLE);
	}

	public void closeChannelProgressBar() {
		if (channelbar != null )
			channelbar.setVisibility(View.GONE);
	}

	/**
	 * Copies the widget's "page" (-1 when absent) and POI into this activity's own intent, because
	 * processWidget and its timers read them back through getIntent().
	 */
	public void handleWidgetIntent(Intent intent) {
		getIntent().putExtra("page", intent.getIntExtra("page"	, -1));
		POI poi = (POI) intent.getSerializableExtra("POI");
		if (poi != null) {
			getIntent().putExtra("POI", poi);
		}
	}

	/**
	 * Handles one widget request: the values stored in the "widget" preferences are read and reset
	 * to their empty values at once, so the request runs only once. Page PAGE_POI shares the
	 * current position; pages 1, 2 and 3 open search, route or bus line after 500 ms.
	 */
	public void processWidget() {
		getIntent();
		SharedPreferences sp = getSharedPreferences("widget", MODE_PRIVATE);

		widgetPage = sp.getInt("page", -1);
		widgetPoi = new POI();
		widgetPoi.setmName(sp.getString("name", ""), true);
		widgetPoi.setmAddr(sp.getString("addr", ""), true);
		widgetPoi.setX(sp.getInt("x", 0));
		widgetPoi.setY(sp.getInt("y", 0));
		
		SharedPreferences.Editor e = sp.edit();
		e.putInt("page", -1);
		e.putInt("x", 0);
		e.putInt("y", 0);
		e.putString("addr", "");
		e.putString("name", "");
		e.commit();
		
		if (widgetPage > 0) {
			clearAllDialogs();
			// With a known location the share dialog is requested once, 500 ms later, from a timer
			// thread; the POI is handed to mHandler so the dialog opens on the UI thread. Nothing
			// happens if the intent has no POI.
			if (widgetPage == PAGE_POI) {
				if (mGpsController != null
						&& mGpsController.getLatestLocation() != null) {
					goPageTimer = new Timer();
					goPageTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							POI poi = (POI) getIntent().getSerializableExtra(
									"POI");
							if (poi != null) {
								Message msg = new Message();
								msg.what = MSG_SHOW_SHARE_DLG;
								msg.obj = poi;
								mHandler.sendMessage(msg);
								goPageTimer.cancel();
							}
						}
					}, 500);
				} else {
					// Without a location a progress dialog waits: br dismisses it and starts
					// reverse geocoding on the next fix, and this timer dismisses it after 30
					// seconds if no fix comes.
					pd = new ProgressDlg(this, "\u5b9a\u4f4d\u4e2d,\u8bf7\u7a0d\u4faf...");
					pd.show();
					cancleTimer = new Timer();
					cancleTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							cancleTimer.cancel();
						}
					}, 30000);
				}
			} else {
				// Other pages open after 500 ms on the UI thread; page 2 passes the widget POI to
				// the route view with PoiType 0.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (widgetPage == 1) {
							showSearchView(null);
						} else if (widgetPage == 2) {
							Intent i = new Intent();
							POI poi = (POI) getIntent()
									.getExtras().getSerializable("POI");
							if (poi != null) {
								i.putExtra("PoiType", 0);
								i.putExtra("Point", poi);
							}
							showFromToView(i);
						} else if (widgetPage == 3) {
							showBuslineView(null);
						}
					}
				}, 500);
			}
		}
	}
	
	/**
	 * Timers created by processWidget; clearTimer cancels both in onStop, and the location
	 * receiver cancels cancleTimer once a fix arrives.
	 */
	Timer cancleTimer;
	Timer goPageTimer;
	
	public void clearTimer() {
		if(goPageTimer		!= null ) {
			goPageTimer.cancel();
		}
		if (cancleTimer != null) {
			cancleTimer.cancel();
		}
	}

	/**
	 * Receiver for the location broadcasts from LocationService. On a fix it moves the GPS marker,
	 * feeds real (not simulated) navigation, keeps a locked map centered and completes a pending
	 * widget share; on failure it clears the marker. Registration is balanced between onResume and
	 * onPause.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
				
			if (action == null)
				return;

			if (action.equals("sub.autonavi.location.ok")) {
				     if (mGpsController != null
						&& mGpsController.mLocation != null) {
					if (!mButtonGps.isGpsON()) 
					{
						mButtonGps.setGpsOn(true);
					}
                mButtonGps.setLocation(mGpsController.mLocation);
                Point p = VirtualEarthProjection.LatLongToPixels(
						mGpsController.mLocation.getLatitude(),
						mGpsController.mLocation.getLongitude(), 20);
                // Fixes from the "gps" provider carry bearing and drive navigation; other
                // providers draw the marker with type 1.
                if (mGpsController.mLocation.getProvider().equals("gps")) {
					
					// The first GPS fix of real navigation requests the route from the current
					// position; isLocationSuccess keeps this to once until exitAutoNaviView resets
					// it.
					if (mFromActivity == MapFromAutoNavi
							&& !from_to_view_manager.isSimulateNavi
							&& !isLocationSuccess)
					{
						isLocationSuccess = true;
						GeoPoint simuStartPoint = new GeoPoint();
						simuStartPoint.x = VirtualEarthProjection.LatLongToPixels(
										mGpsController.mLocation.getLatitude(),
										mGpsController.mLocation.getLongitude(), 20).x;
						simuStartPoint.y = VirtualEarthProjection.LatLongToPixels(
								mGpsController.mLocation.getLatitude(),
								mGpsController.mLocation.getLongitude(), 20).y;
								ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
								if (view != null)
								{
									((AutoNaviOnMapView)view).requestNaviLine(0,simuStartPoint);
								}
					}                                  
                            
    	               // The navigation engine gets each GPS fix while on-map navigation or the
    	               // HUD is running, but not during simulation.
    	               if ((mFromActivity == MapFromAutoNavi || isHudDlgShowing()) 
    	            		   && !from_to_view_manager.isSimulateNavi) {
						AutoNaviEngine.getInstance().onNaviGpsLocationChanged(mGpsController.mLocation);
					}
					gpsOverlay.setItem(p.x, p.y, (int) mGpsController.mLocation.getAccuracy(), 
							0,OverlayMarker.getIconDrawable(mActivity,1002),1002);

					gpsOverlay.setBearings(mGpsController.mLocation.getBearing(),
							mGpsController.mLocation.hasBearing(),mGpsController.mLocation.getSpeed());
				}else {
					gpsOverlay.setItem(p.x, p.y, (int) mGpsController.mLocation.getAccuracy(),
							1,OverlayMarker.getIconDrawable(mActivity,1002),1002);
				}

				// Either lock mode keeps the map centered on the marker; otherwise the button
				// returns to its last fix state and the overlay stops following.
				if (mButtonGps.isGpsCenterLocked()) {
					mMapView.setMapDstCenter(gpsOverlay.getItem()
							.getPoint());
					gpsOverlay.setCenterLocked(1);
				}else if (mButtonGps.isGpsCenter3DLocked()) {
					mMapView.setMapDstCenter(gpsOverlay.getItem()
							.getPoint());
					gpsOverlay.setCenterLocked(1);
				}else{
					mButtonGps.setLastFixState();
					gpsOverlay.setCenterLocked(0);
				}
				if (splashLocate) {
					mMapView.animateTo(gpsOverlay.getItem()
							.getPoint());
					// Zoom only goes up: at level 15 the map animates to 17, at 18 it stays.
					int locateLevel = 17;
					if (mMapView.getZoomLevel() < locateLevel) {
						mMapView.animateZoomTo(locateLevel);
						mMapView.getController()
								.setZoom(locateLevel);
						setZoomButtonState(locateLevel);
					}
					mButtonGps
							.setGpsState(2);
					mMapView.postInvalidate();
					splashLocate = false;
				}

				// Completes a widget share: the fix is reverse geocoded, mGeoHandler then builds
				// the share POI, and the waiting progress dialog and its timeout are cancelled.
				if (widgetPage == PAGE_POI
						&& MapStatic.isNeedShowShare
						&& !mFirstStartApp) {
					if (mReverseGeocodeModule == null) {
						mReverseGeocodeModule = new ReverseGeocodeModule(MapActivity.this);
					}
					mReverseGeocodeModule.setHandler(mGeoHandler);
					mReverseGeocodeModule.setShowProgress(false);
					mReverseGeocodeModule.startReverseGeocode(p.x, p.y);
					if (pd != null) {
						pd.dismiss();
						if (cancleTimer != null) {
							cancleTimer.cancel();
						}
					}
				}
			}
		   mMapView.postInvalidate();
		} else if ( action.equals("sub.autonavi.location.fail")) {
				gpsOverlay.removeAll();
				gpsOverlay.clearFocus();
				mButtonGps.setGpsOn(false);
				mButtonGps.setGpsState(0);
				mButtonGps.invalidate();
				mMapView.postInvalidate();
			}
			else  if (action.equals("com.autonavi.minimap.sns.snsinterface.PARSE_TRAFFIC_TILE_COMPLETED")) {
				mTrafficManager
						.addTraffictTopic(
								(ArrayList) intent
										.getSerializableExtra("data"));
			}
			else  if (action
					.equals("com.autonavi.minimap.sns.snsinterface.PARSE_LAYER_TILE_COMPLETED")) {
				mTrafficManager.addLayerTopic(
						intent.getIntExtra("layerid",
								-1),
						(ArrayList) intent
								.getSerializableExtra("data"));
			}
			else  if (action
					.equals("com.autonavi.minimap.sns.snsinterface.PARSE_LOCATION_COMPLETED")) {
				mGroupManager
						.updateLayer((HashMap) intent
								.getSerializableExtra("data"));
			} 
			else if (action
					.equals("com.autonavi.minimap.sns.snsinterface.SENDING_SATE")) {
				// Status 1 leaves the channel progress bar running; 0 also shows a network error
				// toast, and any other value just hides the bar.
				int sending_status = intent.getIntExtra(
						"sending_status",
						0);
				switch (sending_status) {
				case 0:
					ToastUtil.makeToast(
							MapActivity.this,
							getString(R.string.ic_net_maperror_tipinfo),
							Toast.LENGTH_LONG).show();
					closeChannelProgressBar();
					Log.d("MapActivity", "------no net----------");
					break;
				case 1:
					Log.d("MapActivity", "------send----------");
					break;
				case 2:
					closeChannelProgressBar();
					Log.d("MapActivity", "------not send----------");
					break;
				default:
					closeChannelProgressBar();
					Log.d("MapActivity", "------default----------");
					break;
				}
			}
			else if ( action.equals("sub.autonavi.location.gps.fail")){
				// Loss of GPS is announced by voice and toast only during real navigation, on the
				// map or in the HUD.
				if (mFromActivity == MapFromAutoNavi 
						|| isHudDlgShowing()) {
					if(!from_to_view_manager.isSimulateNavi)
					{
					    AutoNaviEngine.getInstance().playNaviSound(0, "GPS\u4fe1\u53f7\u4e22\u5931\uff0c\u6b63\u5728\u91cd\u65b0\u83b7\u53d6");
					    ToastUtil.makeToast(getApplicationContext(),
										"GPS\u4fe1\u53f7\u4e22\u5931\uff0c\u6b63\u5728\u91cd\u65b0\u83b7\u53d6...",
										Toast.LENGTH_LONG).show();
					}
				}						
			}
		}
	};

	/**
	 * The message TipHandler receives when tipRun fires; timeIsComing replaces it on each long
	 * press.
	 */
	Message tipMsg;

	/**
	 * Hides the zoom-in or zoom-out tip when its 3-second delay ends; any tipRun still pending is
	 * removed first.
	 */
	Handler TipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TipHandler.removeCallbacks(tipRun);
			if (msg.what == ZOOMINDELAY) {
				zoomInTip.setVisibility(View.GONE);
			} else if (msg.what == ZOOMOUTDELAY) {
				zoomOutTip.setVisibility(View.GONE);
			}
		}
	};

	Runnable tipRun = new Runnable() {
		@Override
		public void run() {
			tipMsg.sendToTarget();
		}
	};

	/**
	 * Tapping a zoom tip hides both tips and animates to a preset level, 17 for zoom-in and 11 for
	 * zoom-out; returning false leaves the touch unconsumed.
	 */
	View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.equals(zoomInTip)) {
				zoomInTip.setVisibility(View.GONE);
				zoomOutTip.setVisibility(View.GONE);
				mMapView.animateZoomTo(17.0F);
			} else if (v.equals(zoomOutTip)) {
				zoomOutTip.setVisibility(View.GONE);
				zoomInTip.setVisibility(View.GONE);
				mMapView.animateZoomTo(11.0F);
			}
			return false;
		}
	};

	/**
	 * Shows a channel layer through the traffic manager and reloads the saved map state;
	 * showFocusedTip clears mIsShowChannel again when it fits POIs.
	 */
	public void openChannelLayer(LayerItem layerItem, TagItem tagItem) {
		mIsShowChannel = true;
		mLayerItem = layerItem;
		mTagItem = tagItem;
		mTrafficManager.setPointOverlay(mLayerItem, mTagItem);
		mTrafficManager.initOverlay();
		loadMapState();
	}

	/**
	 * Returns the GPS marker position, or null when the GPS button has no location or the overlay
	 * has no item.
	 */
	public GeoPoint getLocationItem(){
		GeoPoint point=null;
		if(mButtonGps.mLocation != null){
			GpsOverlayItem item = (GpsOverlayItem)gpsOverlay.getItem();
			if(item!=null){
			   return item.getPoint();
			}
		}
	
		return point;

	}

	/**
	 * Rebuilds the map view's overlay list: it is cleared first so repeated resumes do not add
	 * overlays twice, then each existing overlay is added in a fixed order and given the map view
	 * and the shared focus listener. Route, POI, fetch-point, traffic and location overlays are
	 * emptied here; save, GPS, navigation, map-point and geocode overlays keep their items.
	 */
	private void bindOverlayToMap() {
		if (mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
		}
		if (mSaveOverlay != null) {
			if (isSaveOverLay) {
				mSaveOverlay.setVisible(true);
			} else {
				mSaveOverlay.setVisible(false);
			}
			mMapView.getOverlays().add(mSaveOverlay);
			mSaveOverlay.setMapView(mMapView);
			mSaveOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (gpsOverlay != null) {
			mMapView.getOverlays().add(gpsOverlay);
			gpsOverlay.setMapView(mMapView);
			gpsOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (linerOverlay != null) {
			linerOverlay.clear();
			mMapView.getOverlays().add(linerOverlay);
			linerOverlay.setMapView(mMapView);
		}
		if (naviOverlay != null) {
			mMapView.getOverlays().add(naviOverlay);
			naviOverlay.setMapView(mMapView);
		}
		if (mPoiOverlay != null) {
			mPoiOverlay.clear();
			mMapView.getOverlays().add(mPoiOverlay);
			mPoiOverlay.setMapView(mMapView);
			mPoiOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (fetchPointOverlay != null) {
			fetchPointOverlay.clear();
			mMapView.getOverlays().add(fetchPointOverlay);
			fetchPointOverlay.setMapView(mMapView);
			fetchPointOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (mapPointOverlay != null) {
			mMapView.getOverlays().add(mapPointOverlay);
			mapPointOverlay.setMapView(mMapView);
			mapPointOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (geocodeOverlay != null) {
			mMapView.getOverlays().add(geocodeOverlay);
			geocodeOverlay.setMapView(mMapView);
			geocodeOverlay.setOnFocusChangeListener(mFocusChangeListener);
		}
		if (mTrafficOverlay != null) {
			mTrafficOverlay.clear();
			mMapView.getOverlays().add(mTrafficOverlay);
			mTrafficOverlay.setMapView(mMapView);
			// Visibility follows "traffic_ugc", which SaveMapState stores from
			// mTrafficOverlay.isVisible().
			if (mSharedPreferences.getBoolean("traffic_ugc", false)) {
				mTrafficOverlay.setVisible(true);
			} else {
				mTrafficOverlay.setVisible(false);
			}
		}
		// The traffic manager adds its own overlays after the traffic overlay and before the
		// location overlay.
		mTrafficManager.bindOverlayToMap();
		if (mLocationOverlay != null) {
			mLocationOverlay.clear();
			mMapView.getOverlays().add(mLocationOverlay);
			mLocationOverlay.setMapView(mMapView);
		}
	}

	/**
	 * On the first call each overlay is built with its tap and details listeners; on later calls
	 * add2Native re-attaches the existing object to the native map and keeps its items. The
	 * traffic and group managers are built after the traffic and location overlays because they
	 * take them as arguments. naviOverlay is only re-attached here, since addNaviOverlayToMapView
	 * creates it.
	 */
	private void initOverlay() {
		if (linerOverlay == null) {
			linerOverlay = new LinerOverlay(this, mMapView);
		} else {
			linerOverlay.add2Native(mMapView);
		}
		if (gpsOverlay == null) {
			gpsOverlay = new GpsOverlay(this, mMapView, OverlayMarker.getIconDrawable(this, 1002), 1002);
			gpsOverlay.setOverlayEventListener(mGpsOverlayListener);
		} else {
			gpsOverlay.add2Native(mMapView);
		}
		if (mPoiOverlay == null) {
			mPoiOverlay = new POIOverlay(this, mMapView, defaultMarker, -1);
			mPoiOverlay.setTipDetailsMode(true);
			mPoiOverlay.setOverlayEventListener(mPoiOverlayListener);
			mPoiOverlay.setOverlayDetailsEventListener(mDetailsEventListener);
		} else {
			mPoiOverlay.add2Native(mMapView);
		}
		if (mSaveOverlay == null) {
			mSaveOverlay = new SaveOverlay(this, mMapView, OverlayMarker.getIconDrawable(this, 1006));
			mSaveOverlay.setTipDetailsMode(true);
			mSaveOverlay.setOverlayEventListener(mSaveOverlayListener);
			mSaveOverlay.setOverlayDetailsEventListener(mDetailsEventListener);
		} else {
			mSaveOverlay.add2Native(mMapView);
		}
		if (fetchPointOverlay == null) {
			fetchPointOverlay = new FetchPointOverlay(this, mMapView, null);
			fetchPointOverlay.setOverlayEventListener(mFetchPointOverlayListener);
		} else {
			fetchPointOverlay.add2Native(mMapView);
		}
		if (mapPointOverlay == null) {
			mapPointOverlay = new MapPointOverlay(this, mMapView, null);
			mapPointOverlay.setOverlayEventListener(mMapPointOverlayListener);
			mapPointOverlay.setOverlayDetailsEventListener(mDetailsEventListener);
		} else {
			mapPointOverlay.add2Native(mMapView);
		}
		if (geocodeOverlay == null) {
			geocodeOverlay = new GeocodeOverlay(this, mMapView, null);
			geocodeOverlay.setOverlayEventListener(mGeocodeOverlayListener);
			geocodeOverlay.setOverlayDetailsEventListener(mDetailsEventListener);
		} else {
			geocodeOverlay.add2Native(mMapView);
		}
		if (mTrafficOverlay == null) {
			mTrafficOverlay = new TrafficOverlay(mActivity, mMapView, defaultMarker);
			mTrafficOverlay.setOverlayEventListener(mTrafficOverlayListener);
		} else {
			mTrafficOverlay.add2Native(mMapView);
		}
		if (mLocationOverlay == null) {
			mLocationOverlay = new LocationOverlay(mActivity, mMapView, null);
			mLocationOverlay.setVisible(false);
		} else {
			mLocationOverlay.add2Native(mMapView);
		}
		if (mTrafficManager == null) {
			mTrafficManager = new TrafficManager(this, mMapView, mTrafficOverlay);
		}
		if (mGroupManager == null) {
			mGroupManager = new GroupManager(mMapView, mLocationOverlay);
		}
		if (naviOverlay != null) {
			naviOverlay.add2Native(mMapView);
		}
	}

	/**
	 * Picks the map view for the current MapContainer mode, registers it with the navigation
	 * engine, looks up the widgets, builds the two popup menus and wires one click listener to the
	 * buttons. The zoom buttons get the LaterTouchListener instead, so a tap and a long press are
	 * told apart.
	 */
	private void setting() {
		mMapContainer = (MapContainer) findViewById(R.id.atmapsView);
		if (MapContainer.mMode == MapContainer.MODE_VMAP) {
			mMapView = mMapContainer.mVMap;
			
		} else if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			mMapView = mMapContainer.mGLMap;
		}
		mMapView.setMapListener(mMapListener);
		AutoNaviEngine.getInstance().setMapView(mMapView);
		mViewContainer = (FrameLayout) findViewById(R.id.view_container);
		mHeaderContainer = (FrameLayout) findViewById(R.id.header_container);
		mFooterContainer = (LinearLayout) findViewById(R.id.footer_container);
		mMapHeaderContainer = (LinearLayout) findViewById(R.id.map_header_container);
		mMapFooterContainer = (RelativeLayout) findViewById(R.id.map_footer_container);
		mButtonGps = (GPSButton) findViewById(R.id.GpsButton);
		mButtonGps.setFocusable(false);
		mReportButton = (ImageButton)findViewById(R.id.reportButton);
		mButtonZoomOut = (LaterImageButton) findViewById(R.id.MapZoomOut);
		mButtonZoomIn = (LaterImageButton) findViewById(R.id.MapZoomIn);
		zoomInTip = findViewById(R.id.zoomInTip);
		zoomOutTip = findViewById(R.id.zoomOutTip);
		zoomInTip.setOnTouchListener(zoomTouchListener);
		zoomOutTip.setOnTouchListener(zoomTouchListener);
		
		mMapView.setLogoBitmap(R.drawable.autonavi);
		LinearLayout top = mMapContainer.getTopView();
		// A 40 dp banner web view with a JavaScript bridge is added above the map and stays hidden
		// until used.
		mBannerView = new BannerWebView(this);
		mBannerView.initializeWebView(new JavaScriptMethods(this),
				new Handler(), true);
		top.addView(mBannerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, ResUtil.dipToPixel(this, 40)));
		mBannerView.setVisibility(View.GONE);
		
		mHeader = findViewById(R.id.map_head);
		mBtnMenuHead = (ImageButton) mHeader.findViewById(R.id.menu_head);
		mSearchLayout = (PosSearchView) mHeader.findViewById(R.id.search_layout);
		
		keyWordEdit = (AutoCompleteEdit) mSearchLayout.findViewById(R.id.search_text);
		keyWordEdit.setDropDownBackgroundResourceId(R.drawable.v3_menu_bg);
		keyWordEdit.setDropDownDividerResourceId(R.drawable.v3_menu_divider);
		keyWordEdit.setDropDownVerticalOffset(3);
		keyWordEdit.setHorizontalSupplement(ResUtil.dipToPixel(mActivity, 30));
		// Submitting a search saves the camera first and resets the voice flag after each search.
		mSearchLayout.setPosSearchViewEventListener(new PosSearchView.PosSearchViewEventListener() {
			@Override
			public void onSubmitClicked() {
				SaveMapState();
				searchKeyWord(keyWordEdit.getText().toString(),mSearchLayout.isVoiceSearch());
				mSearchLayout.setVoiceSearch(false);
				
			}
		});
		
		mBtnTraffic = (RadioButton) findViewById(R.id.btn_traffic);
		mBtnTraffic.setChecked(bTraffic);
		mBtnTbt = (RadioButton) findViewById(R.id.btn_tbt);

		
		mFooter = findViewById(R.id.map_bottom);
		mBtnSearch = (ImageButton) mFooter.findViewById(R.id.btn_search);
		mBtnRoute = (ImageButton) mFooter.findViewById(R.id.btn_route);
		mBtnLayer = (ImageButton) mFooter.findViewById(R.id.btn_layer);
		mBtnChannel = (ImageButton) mFooter.findViewById(R.id.btn_channel);
		mBtnMore = (ImageButton) mFooter.findViewById(R.id.btn_more);
		int sdkVersion = Build.VERSION.SDK_INT;

		mFooterMenuView = getLayoutInflater().inflate(R.layout.map_menu_footer,null);
		mBtnClearMap = (Button) mFooterMenuView.findViewById(R.id.btn_clear_map);
		mBtnSwitchCity = (Button) mFooterMenuView.findViewById(R.id.btn_switch_city);
		mBtnSystemSet = (Button) mFooterMenuView.findViewById(R.id.btn_system_set);

		mMenuFooter = new PopupWindow(this);
		mMenuFooter.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuFooter.setContentView(mFooterMenuView);
		mMenuFooter.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for outside touches to dismiss it, hence the
		// empty BitmapDrawable.
		mMenuFooter.setBackgroundDrawable(new BitmapDrawable());
		mMenuFooter.setAnimationStyle(R.style.PopUpMenuBottomAnimation);

		mHeaderMenuView = getLayoutInflater().inflate(R.layout.map_menu_header,null);
		mBtnBusline = (TextView) mHeaderMenuView.findViewById(R.id.btn_busline);
		mBtnWeather = (TextView) mHeaderMenuView.findViewById(R.id.btn_weather);
		mBtnLocationShare = (TextView) mHeaderMenuView.findViewById(R.id.btn_location_share);
		mBtnFavorites = (TextView) mHeaderMenuView.findViewById(R.id.btn_favorites);
		mBtnUserAccount = (TextView) mHeaderMenuView.findViewById(R.id.btn_user_account);
		

		mMenuHeader = new PopupWindow(this);
		mMenuHeader.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuHeader.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuHeader.setContentView(mHeaderMenuView);
		mMenuHeader.setOutsideTouchable(true);
		mMenuHeader.setBackgroundDrawable(new BitmapDrawable());
		
		// Each click first fills the shared log body with the current page and map center; the GPS
		// branch adds button code 53 and logs it.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lb.setPage(curPage);
				lb.setAction((byte) 1);
				lb.setX(mMapView.getMapCenter().x);
				lb.setY(mMapView.getMapCenter().y);
				lb.setParam("");
				if (mBtnMenuHead.equals(v)) {
					mMenuHeader.showAsDropDown(mBtnMenuHead, 0, -mHeader.getHeight() / 9);
				}	
				else if (mButtonGps.equals(v)) {
					lb.setBtn(53);
					LogRecorder.getInstance().addLog(lb);
					GpsOverlayItem gpsItem = (GpsOverlayItem) gpsOverlay
							.getItem();
					// Without a marker the user is told to wait and a LocationTimer thread watches
					// for the fix.
					if (gpsItem == null) {
						if (isEnableTip())
							showTip(getResources()
									.getText(R.string.ic_loc_wait_position)
									.toString());
						(new LocationTimer()).start();
						return;
					}
					// The button's last state picks the action: 4 centers on the marker and zooms
					// to at least 12, 7 restores the map and sets direction mode 0, 5 rotates the
					// map to the GPS angle and sets direction mode 1.
					int lastButtonState = mButtonGps.getLastState();
					
					if (lastButtonState == 4) {
						mMapView.animateTo(gpsItem.getPoint());
						if (mMapView.getZoomLevel() < 12) {
							mMapView.animateZoomTo(12.0F);
						}	
					} 
					else if (lastButtonState == 7) {
						mMapView.animateResoreMap();
						gpsOverlay.setDirectionMode(0);
					} 
					else if (lastButtonState == 5){
						mMapView.animateUnResoreMap(gpsOverlay.getGpsAngle());
						gpsOverlay.setDirectionMode(1);
					}		
					mMapView.postInvalidate();
					mTrafficManager.fetchTrafficTopic();
				} 
				else if (mBtnTraffic.equals(v)) {
					bTraffic = !bTraffic;
					if (!bTraffic) {
						mBtnTraffic.setChecked(false);
						ToastUtil.makeToast(MapActivity.this,R.string.map_traffic_off, 2).show();
					} else {
						ToastUtil.makeToast(MapActivity.this,R.string.map_traffic_on, 2).show();
					}
					mMapView.setTrafficState(bTraffic);
					mMapView.postInvalidate();
				} 
				else if(mBtnTbt.equals(v)){
					mBtnTbtBook = !mBtnTbtBook;
					if (!mBtnTbtBook) {
							ToastUtil.makeToast(MapActivity.this,
								R.string.map_radio_off,
								2).show();
					} else {
							ToastUtil.makeToast(MapActivity.this,
								R.string.map_radio_on, 2)
								.show();
					}
	 				// Turning TBT on initializes speech and RTT; if the RTT GPS dialog reports
	 				// that it did not open, RTT, the button and the flag are switched back off.
	 				if (mBtnTbtBook) {
	 					Tts.InitializeTTsDlg(MapActivity.this, null);
	 					RTTapi.SetRTTType(MapActivity.this,true); 
						boolean isOpen = RTTapi.InitializeRTTapiGpsDialog(MapActivity.this);
						if(!isOpen) {
							RTTapi.SetRTTType(MapActivity.this,false); 
							mBtnTbt.setChecked(false);
							mBtnTbtBook  = false;
						}
						else{
							mBtnTbt.setBackgroundResource(R.drawable.v3_tbt_checked);
						}
	 					
				    } else {
				    	RTTapi.SetRTTType(MapActivity.this,false); 
				    	mBtnTbt.setBackgroundResource(R.drawable.v3_tbt_unchecked);
				    }
				}
				else if (v.equals(mBtnSearch)) {
					clickItem = false;
					showSearchView(null);
				} 
				else if (mBtnRoute.equals(v)) {
					showFromToView(null);
				} 
				else if (mBtnLayer.equals(v)) {
					showLayerDlg();
				} 
				else if (mBtnChannel.equals(v)) {
					showChannelView(new Intent());
				} 
				else if (mBtnMore.equals(v)) {
					mMenuFooter.showAtLocation(mFooter, Gravity.RIGHT
							| Gravity.BOTTOM, 0, mFooter.getHeight() * 4 / 5);
				} 
				 else if (mReportButton.equals(v)) {
					
					 showTrafficView();

					} 
				else if (mBtnClearMap.equals(v)) {
					clearMapData();
				} 
				else if (mBtnWeather.equals(v)) {
					mMenuHeader.dismiss();
					Intent i = new Intent(MapActivity.this,WeatherActivity.class);
					startActivity(i);
				}  
				//显示收藏图层
				else if (mBtnFavorites.equals(v)) {
					mMenuHeader.dismiss();
					showFavoritesView();
				} 
				else if (mBtnBusline.equals(v)) {
					showBuslineView(null);
				} 
				else if (mBtnSwitchCity.equals(v)) {

					Intent intent = new Intent(mActivity,SwitchCityActivity.class);
					startActivityForResult(intent, 4097);
				} 
				else if (mBtnSystemSet.equals(v)) {
					showSystemSetting();
				} 
				else if (mBtnLocationShare.equals(v)) {
					// Location sharing needs a uid; without one the login screen opens with
					// TO_LOGIN, and onActivityResult shows the group view on success.
					if ("".equals(mPersonInfo.getUid())) {
						Intent intent = new Intent(MapActivity.this,GaoDeLoginActivity.class);
						startActivityForResult(intent, TO_LOGIN);
					} else {
						showGroupView();
					}
				} 
				else if (mBtnUserAccount.equals(v)) {
					// The account settings screen needs both a uid and a token; otherwise the
					// login screen opens.
					if ("".equals(mPersonInfo.getUid())|| "".equals(mPersonInfo.getToken())) {
						Intent intent = new Intent(MapActivity.this,GaoDeLoginActivity.class);
						startActivity(intent);
						
					} else {
						Intent intent = new Intent(MapActivity.this,V3PersonSettingActivity.class);
						startActivityForResult(intent, 4433);
					}
				}
				// Menus are dismissed after the click is handled, posted to the view, unless the
				// click came from the button that opens that menu.
				if (!mBtnMore.equals(v) && mMenuFooter.isShowing()) {
					v.post(new Runnable() {
						@Override
						public void run() {
								mMenuFooter.dismiss();
						}
					});
				} else if (!mBtnMenuHead.equals(v)) {
					v.post(new Runnable() {
						@Override
						public void run() {
							mMenuHeader.dismiss();

						}
					});
				}

			}
		};

		mBtnMenuHead.setOnClickListener(mOnClickListener);
		mButtonGps.setOnClickListener(mOnClickListener);
		mButtonZoomIn.setTouchListener(this);
		mButtonZoomOut.setTouchListener(this);
		mBtnTraffic.setOnClickListener(mOnClickListener);
		mBtnTbt.setOnClickListener(mOnClickListener);
		mBtnSearch.setOnClickListener(mOnClickListener);
		mBtnRoute.setOnClickListener(mOnClickListener);
		mBtnLayer.setOnClickListener(mOnClickListener);
		mBtnChannel.setOnClickListener(mOnClickListener);
		mBtnMore.setOnClickListener(mOnClickListener);
		mReportButton.setOnClickListener(mOnClickListener);
		mBtnClearMap.setOnClickListener(mOnClickListener);
		mBtnBusline.setOnClickListener(mOnClickListener);
		mBtnSwitchCity.setOnClickListener(mOnClickListener);
		mBtnSystemSet.setOnClickListener(mOnClickListener);
		mBtnBusline.setOnClickListener(mOnClickListener);
		mBtnWeather.setOnClickListener(mOnClickListener);
		mBtnFavorites.setOnClickListener(mOnClickListener);
		mBtnLocationShare.setOnClickListener(mOnClickListener);
		mBtnUserAccount.setOnClickListener(mOnClickListener);
	
		mMapContainer.setHeaderAndFooter(mHeaderContainer, mFooterContainer);
		
	}

	/**
	 * Enables each zoom button unless the target level reaches its limit; for example a target
	 * equal to getMaxZoomLevel disables zoom-in and leaves zoom-out enabled.
	 */
	public void setZoomButtonState(int targetZoom) {
		if (targetZoom >= mMapView.getMaxZoomLevel()) {
			mButtonZoomIn.setEnabled(false);
		}
		else {
			mButtonZoomIn.setEnabled(true);
		}
		if (targetZoom <= mMapView.getMinZoomLevel()) {
			mButtonZoomOut.setEnabled(false);
		}
		else {
			mButtonZoomOut.setEnabled(true);
		}
	}

	public void clearAllViews() {
		mViewContainer.removeAllViews();
	}

	/**
	 * A third-party launch exits without confirmation; other launches ask first.
	 */
	@Override
	protected void onExitApp() {
		if(mFromActivity == MapFromThird ){
			onExitAppConfirmed();
		}else{
			new CustomDialog(this).setDlgTitle(R.string.caution)
					.setMsg(R.string.is_menu_quit_desc)
					.setPositiveButton(R.string.sure,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onExitAppConfirmed();
								}
							})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/**
	 * Leaves any final navigation screen and on-map navigation before destroying the map, then
	 * lets the base class exit and saves cookies afterward.
	 */
	@Override
	protected void onExitAppConfirmed() {
	    FinalAutoNaviActivity autoNaviObj = FinalAutoNaviActivity.getInstance();
	    if (autoNaviObj != null) {
	    	autoNaviObj.leaveFinalAutoNavi();
	    }
	    
	    if (MapFromAutoNavi == mFromActivity){
			exitAutoNaviView();
		}
	    
		mMapView.destoryMap();
		super.onExitAppConfirmed();
		MBSOperations.saveCookie();
	}

	/**
	 * Menu opens the footer menu, or navigation settings during navigation. Back closes the
	 * innermost layer: an open menu, fetch-point mode, navigation (with confirmation), the view on
	 * top of view_type_stack, the traffic or group view, and only then the exit prompt. During
	 * navigation both keys are swallowed until the load animation is done.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
  
			if (mFromActivity == MapFromAutoNavi && !isLoadAnimDone){
				return true;
			}
			if (MapFromAutoNavi == mFromActivity){
				// isSkip tells the navigation view that the coming pause is for the settings
				// screen.
				isSkip = true;
				Intent intent = new Intent (this,AutoNaviSetActivity.class);
				startActivity(intent);
				return true ;
			}
			mMenuFooter.showAtLocation(mFooter, Gravity.RIGHT | Gravity.BOTTOM,
					0, mFooter.getHeight() * 4 / 5);
			break;
		case KeyEvent.KEYCODE_BACK:
			
			if (mFromActivity == MapFromAutoNavi && !isLoadAnimDone){
				return true;
			}
			if (mMenuHeader.isShowing()) {
				mMenuHeader.dismiss();
				return true;
			} else if (mMenuFooter.isShowing()) {
				mMenuFooter.dismiss();
				return true;
			}
			// Leaving fetch-point mode restores the previous mode; Back then continues with the
			// checks below.
			if (mFromActivity == MapFromFetchPoint) {
				mFromActivity = before_fecth_point_activity_from;
				before_fecth_point_activity_from = -1;
				bClickFetchPoint = false;
				fetchPointOverlay.clearFocus();
				fetchPointOverlay.hideTip();
			}

			if (MapFromAutoNavi == mFromActivity){
				onExitAutoNavi();
				return true;
			}
			// The top view type picks the handler: the route and bus line managers take the key
			// when they own that type; search results are cleared along with every view; otherwise
			// the search manager goes back.
			if (view_type_stack != null && view_type_stack.size() > 0) {
				String type = view_type_stack.get(view_type_stack.size() - 1);
				if (from_to_view_manager != null
						&& from_to_view_manager.containMapType(type)) {
					from_to_view_manager.onKeyBackPress();
					return true;
				}
				if (busline_manager != null
						&& busline_manager.containMapType(type)) {
					busline_manager.onKeyBackPress();
					return true;
				}
				if (type.equals(SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP)) {
					clearPoi();
				}
				// show channel on map
				if (type.equals(SearchManager.SHOW_CHANNEL_ON_MAP)) {
					clearChannelPoint();
				}

				if (type.equals("SHOW_SEARCH_TO_MAP")) {
					clearAllDialogs();
					clearPoi();
					position_search_result = null;
					return true;
				}

				if (search_manager != null) {
					search_manager.onKeyBackPress();
				}
				return true;
			} else if (traffic_view_manager != null && traffic_view_manager.isShowing()) {
				traffic_view_manager.onKeyBackPress();
				return true;
			} else if (group_view_manager != null && group_view_manager.isShowing()) {
				group_view_manager.onKeyBackPress();
				return true;
			}else{
				// mFromActivity is set to MapFromNote as soon as the exit prompt opens.
				onExitApp();
				mFromActivity = MapFromNote;
				return true;
			}

		// D-pad movement releases the GPS lock.
		case KeyEvent.KEYCODE_DPAD_UP:
			removeLock();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			removeLock();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			removeLock();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			removeLock();
			break;
		default:
			return super.onKeyDown(keyCode, event);

		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	
	/**
	 * Cancels a POI detail request started by a map label tap.
	 */
	void cancleModule() {
		if (poiModule != null) {
			poiModule.cancelNetwork();
		}

	}

	/**
	 * Applies saved camera settings. The angle is shifted by (angle + 360) % 360, so -90 becomes
	 * 270 and 450 becomes 90; the tilt is clamped to 0..45. Only GL mode uses the angle; the other
	 * mode always gets 0. Center and zoom are read from preferences only when no fitted bound is
	 * held or the map zoom is not positive, so a fitted result is not overwritten.
	 */
	public void loadMapState() {

			if (mCityCode == null) {
				mCityCode = mSharedPreferences.getString("CityCode", "010");
			}
			mMapAngle = mSharedPreferences.getInt("D", 0);
			mMapAngle = (mMapAngle + 360) % 360;
			mCameraDegree = mSharedPreferences.getInt("C", 0);
			
			if (mCameraDegree < 0) {
				mCameraDegree = 0;
			}
			if (mCameraDegree > 45) {
				mCameraDegree = 45;
			}
			if (MapStatic.removelock) {
				removeLock();
				MapStatic.removelock = false;
			}
			
			if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
				mMapView.setMapAngle(mMapAngle);
			} else {
				mMapView.setMapAngle(0);
			}
			mMapView.setCameraDegree(mCameraDegree);
			if (mMapView != null && (mapInfBound == null || mMapView.getZoomLevel() <= 0)) {
				mX = mSharedPreferences.getInt("X", 221010326);
				mY = mSharedPreferences.getInt("Y", 101713397);
				mZ = mSharedPreferences.getInt("Z", 4);
				mMapView.getController().setCenter(new GeoPoint(mX, mY));
				mMapView.getController().setZoom(mZ);
				setZoomButtonState(mZ);
				mMapView.setTrafficState(bTraffic);
				mMapView.setStiState(bSatellite);
			}
		
	}

	/**
	 * Writes camera, city and layer flags to preferences and mirrors the center and pixel bounds
	 * into MapStatic for other screens. It is called before covering views open and in onPause,
	 * and reads mTrafficOverlay, so initOverlay must have run.
	 */
	void SaveMapState() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("X", mMapView.getMapCenter().x);
		editor.putInt("Y", mMapView.getMapCenter().y);
		MapStatic.centerPt =  new GeoPoint(mMapView.getMapCenter().x, mMapView.getMapCenter().y);
		MapStatic.centerPt.x = mMapView.getMapCenter().x;
		MapStatic.centerPt.y = mMapView.getMapCenter().y;

		editor.putInt("Z", mMapView.getZoomLevel());

		editor.putInt("D", mMapView.getMapAngle());
		editor.putInt("C", mMapView.getCameraDegree());
		editor.putString("CityCode", mCityCode);
		editor.putBoolean("traffic", bTraffic);
		editor.putBoolean("satellite", bSatellite);
		editor.putBoolean("locationlayer", bLocationLayer);
		editor.putBoolean("isSaveOverLay", isSaveOverLay);
		editor.putBoolean("traffic_ugc", mTrafficOverlay.isVisible());
		editor.commit();

		MapStatic.mMapRect = mMapView.getPixel20Bound();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIPMSGONMAP:
				
				if (isEnableTip())
				    showTip((String) msg.obj);
				break;
			case MSG_TIPMSGCLEAR:
				cancelTip();
				break;
			case MSG_MAP_LEVEL_CHANGE:
				setZoomButtonState(mMapView.getZoomLevel());
				break;
			case MSG_SHOW_SHARE_DLG:
				POI p = (POI) msg.obj;
				showShareDlg( p);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Callbacks from the map view; tip text is posted through mHandler rather than shown directly.
	 */
	private MapListener             mMapListener         = new MapListener() {
		public void onMapTipInfo(String msgStr) {
			Message msg = new Message();
			msg.what = MSG_TIPMSGONMAP;
			msg.obj = msgStr;
			mHandler.sendMessage(msg);
		}

		public void onMapTipClear() {
			cancelTip();
		}

		public void onUserMapTouchEvent(MotionEvent event) {
			// Dragging outside navigation drops GPS follow and direction mode (button state 1 when
			// a location exists); during navigation it shows the navigation controls. Lifting the
			// finger asks for traffic topics for the new area.
			if (event.getAction() == MotionEvent.ACTION_MOVE ) 
			{
				if (mFromActivity == MapFromAutoNavi)
				{   
					ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
					if (view != null)
					{
						((AutoNaviOnMapView)view).showAutoNaviWidget();
					}
				}else
				{
					if (mGpsController != null && mGpsController.mLocation != null)
					{
						mButtonGps.setGpsState(1);
					}
					gpsOverlay.setDirectionMode(0);
					gpsOverlay.setCenterLocked(0);
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				mTrafficManager.fetchTrafficTopic();
				
			}
		}

		public void onShowPress(MotionEvent event) {

		}

		// A long press drops a geocode marker at the pressed point, except in fetch-point mode.
		public void onLongPress(MotionEvent event) {
			if (!bClickFetchPoint) {
				geocodeOverlay.removeAll();
				GeoPoint geoPt = mMapView
						.fromPixels((int) event.getX(), (int) event.getY());
				geocodeOverlay.setTipDetailsMode(false);
				geocodeOverlay.setItem(geoPt.x, geoPt.y, null);
				geocodeOverlay.setFocus(geocodeOverlay.getItem());
				
				mMapView.postInvalidate();
			}
		}

		// In fetch-point mode a tap places the point and fires its tap at once. Otherwise map
		// labels within 25 px of the tap are hit-tested: a tap at (100, 200) checks the box
		// 75..125 by 175..225, and the first label inside opens a map-point tip.
		public boolean onSingleTapUp(MotionEvent event) {
			if (bClickFetchPoint) {
				fetchPointOverlay.removeAll();
				int ex = (int) event.getX();
				int ey = (int) event.getY();
				GeoPoint geoPt = mMapView.fromPixels(ex, ey);
				fetchPointOverlay.setItem(geoPt.x, geoPt.y,	null);
			    fetchPointOverlay.onTap(0);
				return true;
			} else {
				ArrayList<MapLabelItem> labels = mMapView.getLabelItems();
				if (labels != null) {
					int nSize = labels.size();
					int bound = 25;
					int ex = (int) event.getX();
					int ey = (int) event.getY();
					Rect rc = new Rect(ex - bound, ey - bound, ex + bound, ey	+ bound);
					for (int i = 0; i < nSize; i++) {
						MapLabelItem item = (MapLabelItem) labels.get(i);
						if (rc.contains(item.x, item.y)) {
							mapPointOverlay.removeAll();
							mapPointOverlay.setTipDetailsMode(true);
							mapPointOverlay.setItem(item.pixel20X,
									item.pixel20Y, null, item.name);
							mapPointOverlay.onTap(0);
							return true;
						}
					}
				}
			}
			return false;
		}

		public void onMapSizeChange() {
			setZoomButtonState(mMapView.getZoomLevel());
			mTrafficManager.fetchTrafficTopic();
		}

		public void onMapLevelChange(boolean zoomIn) {
			Message msg = new Message();
			msg.what = MSG_MAP_LEVEL_CHANGE;
			mHandler.sendMessage(msg);
			mTrafficManager.onMapLevelChanged();

		}

		// During navigation the compass click goes to the navigation view's setNaviMapMode;
		// otherwise direction mode is switched off and a 3D lock drops to button state 2.
		@Override
		public void onCompassClicked() {
			if (mFromActivity == MapActivity.MapFromAutoNavi) {
				ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
				if (view != null) {
					((AutoNaviOnMapView)view).setNaviMapMode(null);
				}
			} else { 
				gpsOverlay.setDirectionMode(0);
				if (mButtonGps.isGpsCenter3DLocked()) 
				{
					mButtonGps.setGpsState(2);
				}
			}
		}
	};
	
	/**
	 * The azimuth becomes the GPS marker heading; pitch is turned into elevation.
	 */
	public void dealwithSensorChanged(float azimuth, float pitch, float roll) {
		float elevation = -pitch;
		float northDegree =  azimuth;
			if (mFromActivity == MapFromLayerFeature) {
				if (elevation >= 50) {
				}
			}

			if (gpsOverlay != null) {
					gpsOverlay.setDegrees(northDegree);
			}
			
	}

	/**
	 * Drops GPS follow (button state 1) when a location exists.
	 */
	private void removeLock() {
		if (mGpsController != null && mGpsController.mLocation != null) {
			mButtonGps.setGpsState(1);
		}
	}

	public void setLayerRefreshButtonVisibility(int vis) {
	}
	
	private boolean isEnableTip() {
		return !isMenuOpened;
	}

	/**
	 * Each tip listener logs the tap with its own source code (save 4, POI 3, GPS 1, fetch point
	 * 5, map point 6, geocode, traffic and layer points 2) before acting. A saved item opens its
	 * stored POI from the current user's favorites database.
	 */
	private TipItemizedOverlayEventListener   mSaveOverlayListener      = new TipItemizedOverlayEventListener() {

		@Override
		public void onTipItemizedItem(MapView mapView,
				TipItemizedOverlayItem item) {
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(4);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			if (item != null && ((SaveOverlayItem) item).getResponseOnTipTap()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				String user = mSaveOverlay.cur_user_id;
				PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(MapActivity.this, user);
				if (poiCooki != null) {
					int index = ((SaveOverlayItem) item).getRecordID();
					POI poi = poiCooki.getItem(index);
					if (poi != null) {
						bundle.putSerializable("POI", poi);
						bundle.putBoolean("SaveButton", true);
						intent.putExtras(bundle);
						showPoiDetailView(intent);
					}
				}
			}
		}
	};

	/**
	 * Logs the tap, then opens details for the tapped POI in the context of the view on top of
	 * view_type_stack, the current search page, or the item alone.
	 */
	private TipItemizedOverlayEventListener   mPoiOverlayListener       = new TipItemizedOverlayEventListener() {

		@Override
		public void onTipItemizedItem(MapView mapView, TipItemizedOverlayItem item) {
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(3);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null && ((POIOverlayItem) item).getResponseOnTipTap()) {
				if (view_type_stack != null && view_type_stack.size() > 0) {
					String type = view_type_stack.get(view_type_stack.size() - 1);
					if (busline_manager != null && busline_manager.containMapType(type)) {
						// Bus station results (type 1) open the tapped station; its index is (page
						// - 1) * 10 + on-screen index, so the item at index 3 on page 2 is station
						// 13. Other bus line results go back one step.
						if (busline_search_result.getResultType() == 1) {

							Intent intent = new Intent();
							int index =(busline_search_result.getCurPage()- 1) * 10+ mPoiOverlay.getLastFocusedIndex();
							busline_manager.busline_search_result.setFocusStationIndex(index); 
							POI poi = busline_manager.busline_search_result.getStation(index);
							intent.putExtra("isFromBusline", true);
							intent.putExtra("POI", poi);

							showPoiDetailView(intent);
						} else {
							busline_manager.onKeyBackPress();
						}

						return;						
					} else {
						if (from_to_view_manager != null
								&& from_to_view_manager.containMapType(type)) {
							from_to_view_manager.showResList(type);
							return;
						}
					}
				}

				// With several results on the current page, the on-screen index becomes a result
				// index by adding (page - 1) * MAX_POI_COUNT: index 4 on page 3 gives 24.
				if (position_search_result != null && position_search_result.getPoiResults(position_search_result.mCurPoiPage).length > 1) {
					Intent intent = new Intent();
					int index = mPoiOverlay.getLastFocusedIndex();
					if(index >= MapActivity.MAX_POI_COUNT )
					{
						position_search_result.mFocusedPoiIndex = MapActivity.this.last_poi_index; 
						
					}
				
					int page =  position_search_result.mCurPoiPage;
					index +=  (page-1) * MapActivity.MAX_POI_COUNT ;				
					position_search_result.mFocusedPoiIndex = index;
					POI poi = position_search_result.getPoiResults().get(
							position_search_result.mFocusedPoiIndex);

					if (poi != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("POI", poi);
						bundle.putBoolean("isList", true);
						if (search_manager != null && SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP.equals(search_manager.getCurDlgType())) {
							bundle.putBoolean("isFromWeb", true);
						}
						
						if (mFromActivity == MapFromThird) {
							bundle.putBoolean("ISGeoIntent", true);
						}
						intent.putExtras(bundle);

						// The previous detail and result views are removed so the new detail view
						// takes their place.
						search_manager.removeDlg("SHOW_POI_DETAIL");
						search_manager.removeDlg("SHOW_SEARCH_TO_MAP");
						showPoiDetailView(intent);
					}
				} else {
					// With a single result, the detail POI is built from the tapped item's own
					// fields.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					POI poi = new POI();
					poi.mId = ((POIOverlayItem) item).getPoiID();
					poi.setmName(item.getTipContent(), true);
					poi.mPoint = item.getPoint();
					poi.setmAddr(((POIOverlayItem) item).getAddress(), true);
					poi.setmPhone(((POIOverlayItem) item).getPhone(), true);
					poi.mCityCode = ((POIOverlayItem) item).getCityCode();
					poi.mCityName = ((POIOverlayItem) item).getCityName();
					poi.mResponseTap = item.getResponseOnTipTap();
					bundle.putSerializable("POI", poi);
					if (search_manager != null && SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP.equals(search_manager.getCurDlgType()))
					{
						bundle.putBoolean("isFromWeb", true);
					}
					intent.putExtras(bundle);
					if (search_manager != null) {
						search_manager.removeDlg("SHOW_POI_DETAIL");
					}
					if (search_manager != null && position_search_result != null && position_search_result.getPoiResults().size() > 1) {
						search_manager.removeDlg("SHOW_SEARCH_TO_MAP");
					}

					showPoiDetailView(intent);
				}
			}

		}
	};

	/**
	 * Opens details for the GPS marker, with MapStatic.myNearPOI as the address and the ISGPS flag
	 * set.
	 */
	private TipItemizedOverlayEventListener mGpsOverlayListener      = new TipItemizedOverlayEventListener() {

		public void onTipItemizedItem(MapView mapView, TipItemizedOverlayItem item) {
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(1);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				POI p = new POI();
				p.mPoint = item.getPoint();
				p.setmName(item.getTipContent(), true);
				p.setmAddr(MapStatic.myNearPOI, true);
				p.setmPhone(item.getPhone(), true);
				bundle.putSerializable("POI", (POI) p);
				bundle.putBoolean("ISGPS", true);
				intent.putExtras(bundle);
				showPoiDetailView(intent);
			}
		}
	};

	/**
	 * Acts only in fetch-point mode: the tapped point ends the mode and, when it was entered from
	 * car detail, is returned to the route view as a RESULT_OK result.
	 */
	private TipItemizedOverlayEventListener  mFetchPointOverlayListener = new TipItemizedOverlayEventListener() {

		public void onTipItemizedItem(MapView mapView,
				TipItemizedOverlayItem item) {
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(5);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null && mFromActivity == MapFromFetchPoint) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				POI poi = new POI();
				poi.mPoint.x = item.getPoint().x;
				poi.mPoint.y = item.getPoint().y;

				bundle.putSerializable("POI", poi);
				intent.putExtras(bundle);
				bClickFetchPoint = false;
				fetchPointOverlay.clearFocus();
				fetchPointOverlay.hideTip();
				if (before_fecth_point_activity_from == MapFromCarDetail) {
					ReturnfromToFetchPointResult(0, RESULT_OK, intent);
				}

			}
		}
	};

	/**
	 * Starts a network request for the tapped label's POI details; getPoiSearchHandler opens the
	 * result, and cancleModule cancels the request on pause.
	 */
	private TipItemizedOverlayEventListener  mMapPointOverlayListener  = new TipItemizedOverlayEventListener() {

		public void onTipItemizedItem(MapView mapView,
				TipItemizedOverlayItem item) {
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(6);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				poiModule = new PoiDetailModule(MapActivity.this,
						item.getTipContent(), item.getPoint());
				poiModule.setHandler(getPoiSearchHandler());
				poiModule.startQuestTask();
			}
		}
	};
	/**
	 * Opens details for a long-press point, but only after its reverse geocoding succeeded.
	 */
	private TipItemizedOverlayEventListener                   mGeocodeOverlayListener     = new TipItemizedOverlayEventListener() {
		@Override
		public void onTipItemizedItem(MapView mapView,TipItemizedOverlayItem item) {
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(2);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				Intent intent = new Intent();
				GeocodeOverlayItem gItem = (GeocodeOverlayItem) item;
				if (gItem.isSuccess()) {
					Bundle bundle = new Bundle();
					POI poi = new POI();
					poi.setmName(gItem.getTipContent(), true);
					poi.mPoint.x = item.getPoint().x;
					poi.mPoint.y = item.getPoint().y;

					bundle.putSerializable("POI", poi);
					bundle.putBoolean("ISGeoCode", true);
					intent.putExtras(bundle);

					if (search_manager != null) {
						search_manager.removeDlg("SHOW_POI_DETAIL");
					}

					showPoiDetailView(intent);
				}
			}
		}
	};

	/**
	 * Builds the content URL from the topic's tile id, local flag, tag id and physical flag plus
	 * network parameters, and opens it in the web view activity.
	 */
	private TipItemizedOverlayEventListener  mTrafficOverlayListener    = new TipItemizedOverlayEventListener() {

		public void onTipItemizedItem(MapView mapView,
				TipItemizedOverlayItem item) {
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(2);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				Intent intent = new Intent(mapView.getContext(), WebViewActivity.class);
				TrafficOverlayItem tItem = (TrafficOverlayItem) item;
				TrafficTopic t = tItem.mTopic;

				Bundle bundle = new Bundle();
				String url = ConfigerHelper.getInstance(MapActivity.this).getPointContentUrl()
						+ "tileid=" + t.getTileId() + "&local="
						+ t.getLocal() + "&tagid=" + t.getTagId()
						+ "&isphysic=" + t.getIsPhysic()
						+ new NetworkParam(MapActivity.this).getNetworkParam();
				Log.d("tip_url", url);

				bundle.putString("url", url);
				bundle.putString("title", "\u5fc3\u60c5");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Handles taps on channel layer points. The overlay type and the topic's polygon flag choose
	 * the action: a point on type 0 opens POI details, a polygon on type 0 fetches the info list,
	 * and on type 1 both open a web page, using the overlay's own URL when set or the configured
	 * default.
	 */
	public TipItemizedOverlayEventListener mPointOverlayListener    = new TipItemizedOverlayEventListener() {

		public void onTipItemizedItem(MapView mapView,
				TipItemizedOverlayItem item) {
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(2);
			lb.setBtn(21);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				PointOverlayItem cItem = (PointOverlayItem) item;
				PointOverlay overlay = (PointOverlay) mMapView
						.getOverlay(cItem.mLayerId);
				
				if (cItem.mTopic.mIsPoly == 0 && overlay.mType == 0) {
					POI poi = new POI();
					poi.setmName(cItem.getTipContent(), true);
					poi.setX(cItem.mTopic.mX);
					poi.setY(cItem.mTopic.mY);
					poi.setmAddr(cItem.mAddress, true);
					poi.setmPhone(cItem.getPhone(), true);
					poi.mId = cItem.mPoiID;

					Intent intent = new Intent();
					intent.putExtra("POI", poi);
					intent.putExtra("FromActivity", MapFromSingle);

					search_manager.removeDlg("SHOW_POI_DETAIL");
					search_manager.removeDlg("SHOW_SEARCH_TO_MAP");

					showPoiDetailView(intent);
				} else if (cItem.mTopic.mIsPoly == 1 && overlay.mType == 0) {

					NetManager nm = new NetManager(MapActivity.this);
					nm.getInfoList(cItem.mLayerName, cItem.mLayerId, cItem.mTileId, cItem.mTopic.mLocal,1);
				} else if (cItem.mTopic.mIsPoly == 0 && overlay.mType == 1) {

					Intent intent = new Intent(mapView.getContext(),WebViewActivity.class);
				
					String url;
					if (overlay == null || overlay.mSingleUrl == null
							|| overlay.mSingleUrl.equals("")) {
						url = ConfigerHelper.getInstance(MapActivity.this).getContentUrl();
					} else {
						url = overlay.mSingleUrl;
					}

					url += "id=" + cItem.mTopic.mMid + "&layerid="+ cItem.mLayerId
							+ new NetworkParam(MapActivity.this).getNetworkParam();
					Log.d("tip_url", url);

					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", cItem.mLayerName);
					intent.putExtras(bundle);
					showChannelDetailView(intent);
				} else if (cItem.mTopic.mIsPoly == 1 && overlay.mType == 1) {
					Intent intent = new Intent(mapView.getContext(),
							WebViewActivity.class);
					String url;
					if (overlay == null || overlay.mPolyUrl == null
							|| overlay.mPolyUrl.equals("")) {
						url = ConfigerHelper.getInstance(MapActivity.this).getPointContentUrl();
					} else {
						url = overlay.mPolyUrl;
					}
					url += "pit=" + overlay.mType + "&tileid=" + cItem.mTileId
							+ "&local=" + cItem.mTopic.mLocal + "&layerid="
							+ cItem.mLayerId
							+ new NetworkParam(MapActivity.this).getNetworkParam();

					Log.d("tip_url", url);

					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", cItem.mLayerName);
					intent.putExtras(bundle);
					showChannelDetailView(intent);
				}
			}
		}
	};

	/**
	 * The round tip button opens search around the item; the route tip button opens the route view
	 * with the item as PoiType 1.
	 */
	public TipItemizedOverlayDetailsEventListener                   mDetailsEventListener = new TipItemizedOverlayDetailsEventListener() {
		public void onRoundTipClicked(MapView mapView,
				TipItemizedOverlayItem item) {
			int source = getItemSource(item);
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(source);
			lb.setBtn(22);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				POI p = new POI();
				p.mPoint = item.getPoint();
				p.setmName(item.getTipContent(), true);
				p.setmAddr(item.getSnipper(), true);
				p.setmPhone(item.getPhone(), true);
				Intent intent = new Intent();
				intent.putExtra("POI", (POI) p);
				showSearchView(intent);
			}
		}

		public void onRouteTipClicked(MapView mapView,
				TipItemizedOverlayItem item) {
			int source = getItemSource(item);
			
			LogBody lb = new LogBody();
			lb.setPage(curPage);
			lb.setSource(source);
			lb.setBtn(23);
			lb.setAction((byte) 1);
			lb.setX(mMapView.getMapCenter().x);
			lb.setY(mMapView.getMapCenter().y);
			lb.setParam("");
			LogRecorder.getInstance().addLog(lb);
			
			if (item != null) {
				POI p = new POI();
				p.mPoint = new GeoPoint(item.getPoint().x, item.getPoint().y);
				p.setmName(item.getTipContent(), true);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("PoiType", 1);
				bundle.putSerializable("Point", (POI) p);
				intent.putExtras(bundle);

				showFromToView(intent);
			}
		}
	};
	
	/**
	 * Focusing any overlay other than the save overlay clears the save overlay's focus, so two
	 * selections do not show at once.
	 */
	private ItemizedOverlay.OnFocusChangeListener           mFocusChangeListener  = new ItemizedOverlay.OnFocusChangeListener() {

		public void onFocusChanged(ItemizedOverlay itemizedoverlay,
				OverlayItem overlayitem) {
			if (itemizedoverlay instanceof POIOverlay) {
				mPoiOverlay.getLastFocusedIndex();
				mPoiOverlay.size();
				mPoiOverlay.getLastFocusedIndex();
			}

			if (!(itemizedoverlay instanceof SaveOverlay)) {
				mSaveOverlay.clearFocus();
			}
		}
	};
	/**
	 * Reply to the daily login (1001). arg1 1 means a new version: the update dialog is shown and
	 * the download URL kept for it. Any reply object starts LayerService with its layer update
	 * time.
	 */
	private Handler                   mHandlerLogin    = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.arg1 == 1) { // has new version
					onUpdateOk();

					AssLoginResponsor loginResponsor = (AssLoginResponsor) msg.obj;
					updateUrl = loginResponsor.getDirectUrl();

				}
				AssLoginResponsor loginResponsor = (AssLoginResponsor) msg.obj;

				if (loginResponsor != null) {
					Intent intent = new Intent(MapActivity.this,
							LayerService.class);
					intent.putExtra("updatetime", loginResponsor
							.getLayerUpdateTime()); // 获得图层版本时间
					startService(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	public void onUpdateOk() {
		showDialog(DIALOG_UPDATE);
	}

	/**
	 * Starts the login without a progress dialog; the reply goes to mHandlerLogin.
	 */
	public void startNetWorkLogin() {
		if (mLoginModule == null) {
			mLoginModule = new LoginModule(this, "auto");
		}
		mLoginModule.setHandler(mHandlerLogin);
		mLoginModule.setShowProgress(false);
		mLoginModule.startLogin();
	}

	/**
	 * Returns "null" when no date was stored; onCreate compares it as text with getNow.
	 */
	private String getDate(){
		SharedPreferences date = getSharedPreferences("data", MODE_PRIVATE);
		return date.getString("date", "null");
	}

	private void setDate(String time){
		SharedPreferences date = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor edit = date.edit();
		edit.putString("date", time);
		edit.commit();
	}

	/**
	 * Formats today as "yyyy-MM-dd" in the default time zone, so the stored value changes once per
	 * calendar day.
	 */
	private String getNow(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		return df.format(d);
	}
	
	/**
	 * Builds the update and disclaimer dialogs on the first showDialog call for each id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id) {
		case DIALOG_UPDATE:
			try {
				builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.dialog_alert_icon).setTitle(
						R.string.Update);
				builder.setMessage(mLoginModule.getDesc());
				builder.setPositiveButton(R.string.Update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The package is saved under the SD path with the file name taken
								// from updateUrl; a null path or "SdError" shows an alert instead.
								boolean isSaveOk = false;
								if (HttpDownload.getSDPath() != null
										&& !HttpDownload.getSDPath().equals(
												"SdError")) {
									String filename = HttpDownload.getSDPath()
											+ "/"
											+ HttpDownload
													.getFileName(updateUrl);
									updateDownload.SendUrl(updateUrl,
											filename);
									isSaveOk = true;
								}
								if (!isSaveOk) {
									String title = getString(R.string.tel_title);
									String sdMessage = getString(R.string.sd_message);
									String Ok = getString(R.string.sure);
									DialogUtil.alertDial(MapActivity.this,
											title, sdMessage, Ok);
								}
							}
						});
				builder.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				dialog = builder.create();
				return dialog;
			} catch (Exception e) {
				// if the update dialog cannot be built, the start dialog is created instead
			}
		// The disclaimer instance is kept in mStartDialog so onPause can hide it and onResume show
		// it again.
		case DIALOG_START:
			
			LayoutInflater layout = LayoutInflater.from(this);
			View deleteView = layout.inflate(R.layout.alert_dialog, null);
			mStartDialog = new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.Disclaimer))
					.setView(deleteView)
					.setIcon(
							getResources().getDrawable(
									R.drawable.dialog_alert_icon))
					.setPositiveButton(
							getResources().getString(R.string.agree_dial),
							new DialogInterface.OnClickListener() {
								// Accepting stores Disclaimer=false and clears both flags, so the
								// dismiss listener does not exit, then runs the held-back
								// third-party task and widget request.
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences.Editor edit = mSharedPreferences
											.edit();
									edit.putBoolean("Disclaimer", false);
									edit.commit();
									mFirstStartApp = false;
									xt_dial = false;
									if (third_call != null
											&& third_call.haveSuspendTask()) {
										third_call.startSuspendTask();
									}
									processWidget();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.exit_dial),
							new DialogInterface.OnClickListener() {
								// Refusing cancels any held-back task; the dismissal then exits
								// the app, since mFirstStartApp and xt_dial are still true.
								public void onClick(DialogInterface dialog,
										int which) {
									if (third_call != null
											&& third_call.haveSuspendTask()) {
										third_call.cancelSuspendTask();
									}
									dismissDialog(DIALOG_START);
								}
							}).create();
			dialog = mStartDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each showing of the disclaimer and attaches the dismiss and key listeners.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_START:
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {

					if (mFirstStartApp) {
						if(xt_dial == true) {
						onExitAppConfirmed();
						}
					}
				}
			});
    		dialog.setOnKeyListener(keyListener);
			break;
		default:
			break;
		}
	}
	  
	/**
	 * The search key is swallowed; Back cancels a held-back task and returns false so the dialog
	 * closes, which exits through the dismiss listener.
	 */
	DialogInterface.OnKeyListener keyListener= new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {                           
			if(keyCode == KeyEvent.KEYCODE_SEARCH){
			      return true;                   
			}else if(keyCode == KeyEvent.KEYCODE_BACK){
				if (third_call != null && third_call.haveSuspendTask()) {
					third_call.cancelSuspendTask();
				}
			}
			return false;
		}
	} ;

	InviteInfo inviteInfo;

	/**
	 * Callbacks from IntentUtil for third-party requests. Both POI callbacks drop pending handler
	 * work, close every view, clear POIs and switch to MapFromThird before drawing.
	 */
	IntentCallMapInterface intent_map_callback      = new IntentCallMapInterface() {
		
		// process 3rd call method
		public void addPoi(POI poi, int zoomLevel) {
			PoiSaveFileCookie.mFocusRecordID = -1;
			
			mHandler.removeCallbacksAndMessages(null);
			clearAllDialogs();

			clearPoi();
			mFromActivity = MapActivity.MapFromThird;
			if (MapActivity.this.third_pois != null) {
				MapActivity.this.third_pois.clear();
				MapActivity.this.third_pois.addPoi(poi);
				MapActivity.this.third_pois.mFocusPoiIndex = 0;
				
				setPoiAndLinerOverlay();
				// A zoom level of 0 or below keeps the current level.
				if (zoomLevel > 0) {
					mMapView.setMapLevel(zoomLevel);
				}
				mMapView.postInvalidate();
			}

		}

		public void onNetStatInfo(int type) {
			if (type != 1) {
				showTip(getString(R.string.ic_net_error_tipinfo));
			}
		}

		public void addPois(PoiList pList) {
			
			mHandler.removeCallbacksAndMessages(null);
			clearAllDialogs();
			clearPoi();
			mFromActivity = MapActivity.MapFromThird;
			if (MapActivity.this.third_pois != null) {
				MapActivity.this.third_pois.clear();
				// After clearing, the list is replaced by the caller's object.
				MapActivity.this.third_pois = pList;
				setPoiAndLinerOverlay();
				mMapView.postInvalidate();
			}
		}

		// The invite is accepted only when the invited account matches the logged-in one: the
		// account name is compared when getWeibo() is empty, the bound mobile otherwise. On a
		// mismatch the user data is cleared, the login screen opens and a toast shows the invited
		// value from index 7 on.
		public void locationInvite(InviteInfo info) {
			inviteInfo = info;
			if(null!= inviteInfo)
			new AlertDialog.Builder(MapActivity.this).setTitle("\u9080\u8bf7\u63d0\u793a")
					.setMessage("\u60a8\u7684\u597d\u53cb"+inviteInfo.nick+"\u5411\u60a8\u53d1\u8d77\u4f4d\u7f6e\u9080\u8bf7,\u662f\u5426\u540c\u610f\u4f4d\u7f6e\u9080\u8bf7\uff1f")
					.setPositiveButton("\u540c\u610f", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if ("".equals(mPersonInfo.getUid())) {
								startActivity(new Intent(MapActivity.this,GaoDeLoginActivity.class));
							} else {
								String str = mPersonInfo.getWeibo();
								String mobile;
								if("".equals(str)){
									mobile = mPersonInfo.getuName();
								}else{
									mobile = mPersonInfo.getBindingmobile();
								}
								if (inviteInfo.BinviteMobile.equals(mobile)) {
									dialog.dismiss();
									GroupBaseDialog.last_refresh = 0L;
									GroupDataProvider dataProvider = new GroupDataProvider(MapActivity.this,
											groupCallBack);
									dataProvider.agreeSharing(inviteInfo.uid, inviteInfo.nick, inviteInfo.inviteMobile, inviteInfo.BinviteMobile
											,mPersonInfo.getUid());
								} else {
									mPersonInfo.clearData();
									ToastUtil.makeToast(MapActivity.this, "\u8bf7\u7528\u5c3e\u53f7\u4e3a"+ inviteInfo.BinviteMobile.substring(7)
											+ "\u7684\u8d26\u53f7\u767b\u5f55", Toast.LENGTH_SHORT).show();
									startActivity(new Intent(MapActivity.this,GaoDeLoginActivity.class));
								}
							}
						}
					}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
		
	};
	/**
	 * After an accepted invite, a logged-in user has the location layer switched on once and
	 * saved, and the group manager gets message 1000.
	 */
	GroupDataCallBack            groupCallBack         = new GroupDataCallBack() {

		@Override
		public void onNetDataSucc() {
			if(!mPersonInfo.getUid().equals("")) {
				if(!bLocationLayer) { 
					bLocationLayer = true;
					SharedPreferences.Editor edit=mSharedPreferences.edit();
					edit.putBoolean("locationlayer", bLocationLayer);
					edit.commit();
					mGroupManager.sendMessage(mGroupManager.obtainMessage(1000));
				}
				
			}
		}

		@Override
		public void onNetDataError(int errorCode, String errorDesc) {
			ToastUtil.makeToast(MapActivity.this, errorDesc,
					Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onNetCanceled() {
			
		}

	};
	/**
	 * Reverse geocoding reply: 1005 with arg1 1 is success, 1005 with another arg1 or 1006 is
	 * failure; both end in onConnection.
	 */
	private Handler                   mGeoHandler      = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1005:
				onConnection(msg.arg1 == 1);
				break;
			case 1006:
				onConnection(false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the share POI at the GPS marker with a fixed name and either the geocoded address or
	 * a fixed fallback text, then opens the share dialog.
	 */
	private void onConnection(boolean bTag) {
		String mAddr;

		if (bTag) {
			mAddr = mReverseGeocodeModule.getDesc();
		} else {
			mAddr = "\u672a\u77e5\u5730\u70b9";
		}
		GpsOverlayItem item = (GpsOverlayItem) gpsOverlay.getItem();
		POI poi = new POI();
		poi.setmName("\u6211\u7684\u4f4d\u7f6e\uff1a", true);
		poi.setmAddr(mAddr, true);
		poi.mPoint.x = item.getPoint().x;
		poi.mPoint.y = item.getPoint().y;
		showShareDlg( poi);
	}
	
	@Override
	public void sensorChanged(float azimuth, float pitch, float roll) {
		dealwithSensorChanged(azimuth, pitch, roll);
	}

	/**
	 * Acts only in GL mode: 0 hides all tips, 1 opens the tip of item arg2 in the overlay whose
	 * code is arg1, 2 lays the container out again so tips follow the map.
	 */
	private MapHandler mMapHandler = new MapHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
				switch (msg.what) {
				case 0:
					overlay_hidetip();
					break;
				case 1:
					overlay_showtip(msg.arg1, msg.arg2);
					break;
				case 2:
					overlay_movetip();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Taps the item in the first itemized overlay whose code matches.
	 */
	private void overlay_showtip(int code, int rank) {
		int len = mMapView.getOverlays().size();
		for (int i = 0; i < len; i++) {
			Overlay overlay = (Overlay) mMapView.getOverlays().get(i);
			if (overlay != null && overlay instanceof ItemizedOverlay) {
				TipItemizedOverlay itemizedOverlay = (TipItemizedOverlay) overlay;
				if (itemizedOverlay.getCode() == code) {
					itemizedOverlay.onTap(rank);
					break;
				}
			}
		}
	}

	private void overlay_movetip() {
		if (mMapContainer != null)
			mMapContainer.requestLayout();
	}

	private void overlay_hidetip() {
		int len = mMapView.getOverlays().size();
		for (int i = 0; i < len; i++) {
			Overlay overlay = (Overlay) mMapView.getOverlays().get(i);
			if (overlay != null && overlay instanceof TipItemizedOverlay) {
				TipItemizedOverlay itemizedOverlay = (TipItemizedOverlay) overlay;
				itemizedOverlay.setTipViewGone();
			}
		}
	}

	/**
	 * CityInfo positions: 1 name, 2 code, 3 to 5 center x, y and zoom as decimal text; a
	 * non-numeric value throws NumberFormatException. The name also goes to MapStatic.mSwitchCity,
	 * which onResume announces.
	 */
	public void setCity(String[] CityInfo) {
		mCityCode = CityInfo[2];
		mCityName = CityInfo[1];
		mX = Integer.parseInt(CityInfo[3]);
		mY = Integer.parseInt(CityInfo[4]);
		mZ = Integer.parseInt(CityInfo[5]);
		MapStatic.cityName = mCityName;
		MapStatic.mSwitchCity = mCityName;
	}
	public String mCityName;

	/**
	 * Changes the text of the shared toast and shows it; a tip shown while another is visible
	 * replaces it.
	 */
	public void showTip(String tipInfo) {
		if (tipToast != null) {
			TextView tv = (TextView) tipToast.getView().findViewById(R.id.msg);
			tv.setText(tipInfo);
			tipToast.show();
		}
	}

	void cancelTip() {
		if (tipToast != null) {
			tipToast.cancel();
		}
	}

	Vibrator vibrator;

	/**
	 * dcx is the longitude and dcy the latitude (passed as LatLongToPixels(dcy, dcx)); the call
	 * does nothing unless both are positive. With offset the point goes through
	 * Projection.offsetCoordinat.
	 */
	public void setMapCenter(double dcx, double dcy, boolean offset) {
		if (dcx > 0.0 && dcy > 0.0) {
			Point cpoint = VirtualEarthProjection.LatLongToPixels(dcy, dcx, 20);
			GeoPoint gp;
			if (offset) {
				gp = Projection.offsetCoordinat(cpoint.x, cpoint.y);
			} else {
				gp = new GeoPoint(cpoint.x, cpoint.y);
			}
			mMapView.getController().setCenter(gp);
		}
	}
	
	/**
	 * Long press on a zoom button: vibrates for 50 ms, hides the other tip and shows this button's
	 * tip for 3 seconds through tipRun and TipHandler.
	 */
	@Override
	public void timeIsComing(View view) {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		
	    if(view.equals(mButtonZoomIn)) {
	    	zoomOutTip.setVisibility(View.GONE);
			tipMsg = TipHandler.obtainMessage(ZOOMINDELAY);
			TipHandler.postDelayed(tipRun, 3000);
	    	zoomInTip.setVisibility(View.VISIBLE);
	    }
	    else {
	    	zoomInTip.setVisibility(View.GONE);
	    	tipMsg = TipHandler.obtainMessage(ZOOMOUTDELAY);
			TipHandler.postDelayed(tipRun, 3000);
			zoomOutTip.setVisibility(View.VISIBLE);	
	    }
	}
 
	/**
	 * Predicts the new level as the current level plus or minus one. The limit toast shows only
	 * while the button is still enabled, that is on the step that reaches the limit: if the
	 * maximum were 18 and the level 17, zoom-in predicts 18, shows the toast, then
	 * setZoomButtonState disables the button.
	 */
	@Override
	public void touchToZoom(View view) {
		int targetZoom = mMapView.getZoomLevel();
		if (mButtonZoomIn.equals(view)) {
			lb.setBtn(51);
			LogRecorder.getInstance().addLog(lb);
			mMapView.zoomIn();			
			targetZoom++;			
		} 
		else if (mButtonZoomOut.equals(view)) {
			lb.setBtn(52);
			LogRecorder.getInstance().addLog(lb);
			mMapView.zoomOut();
			targetZoom--;
		}	
		if (targetZoom >= mMapView.getMaxZoomLevel() && mButtonZoomIn.isEnabled()) {	
			ToastUtil.makeToast(this, R.string.map_zoom_max, 2)
					.show();
		} else if (targetZoom <= mMapView.getMinZoomLevel()
				&& mButtonZoomOut.isEnabled()) {	
			ToastUtil.makeToast(this, R.string.map_zoom_min, 2)
					.show();
		}
		setZoomButtonState(targetZoom);
	}

	public void clearPoi() {
		if (mPoiOverlay != null) {
			mPoiOverlay.clear();
		}
		if (linerOverlay != null) {
			linerOverlay.clear();
		}
	}

	// clear the overlays(save channel point)
	public void clearChannelPoint() {
		if(null==mTrafficManager||null==mTrafficManager.mPointOverlay)
		    return;
		mTrafficManager.mPointOverlay.clear();
		mTrafficManager.mPointOverlay.setVisible(false);
		mBannerView.setVisibility(View.GONE);

	}
	
	// show the overlays(save channel point)
	public void showPointOverlay(boolean isShow) {
		if(null==mTrafficManager||null==mTrafficManager.mPointOverlay)
		    return;
		mTrafficManager.mPointOverlay.setVisible(isShow);
	}

	/**
	 * The camera is saved before a view covers the map; the search manager is created on first use
	 * and MapStatic's center POI and city code are reset.
	 */
	public void showSearchView(Intent intent) {
		SaveMapState();
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}
		MapStatic.mCenterPoi = null;
		MapStatic.cityCode = null;
		search_manager.showView("SHOW_SEARCH_VIEW", intent, true);
	}
	
	public void showChannelView(Intent intent) {
		SaveMapState();
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}
		MapStatic.mCenterPoi = null;
		search_manager.showView("SHOW_CHANNEL", intent, true);
	}
	
	public void showChannelDetailView(Intent intent) {
		SaveMapState();
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}
		MapStatic.mCenterPoi = null;

		search_manager
				.showView("SHOW_CHANNEL_DETAIL", intent, true);
	}

	public void showPoiDetailView(Intent intent) {
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}

		search_manager.showView("SHOW_POI_DETAIL", intent, true);
	}

	/**
	 * Starts a keyword search through the search manager's provider after saving the camera and
	 * clearing MapStatic.cityCode.
	 */
	public void searchKeyWord(String keyword,boolean isVoiceSearch) {
		clickItem = false;
		SaveMapState();
		MapStatic.cityCode = null;
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}

		search_manager.search_provider.startKeyWordSearch(keyword,isVoiceSearch);
	}

	public void searchCategray() {
		clickItem = false;
		SaveMapState();
		MapStatic.cityCode = null;
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}
		search_manager.search_provider.startCategoryNetWork();
	}

	/**
	 * self_call is true only while the text is cleared here, letting the search layout tell this
	 * change from typing.
	 */
	public void clearSearchEdit() {
		mSearchLayout.self_call = true;
		keyWordEdit.setText("");
		mSearchLayout.self_call = false;
	}
	
	TrafficDialogManager traffic_view_manager;
	/**
	 * The traffic view is cleared and opened fresh each time.
	 */
	private void showTrafficView()
	{
		if(traffic_view_manager == null)
			traffic_view_manager = new TrafficDialogManager(this,mViewContainer);
		traffic_view_manager.clearAllDlg();
		traffic_view_manager.showView("TRAFFIC_TYPE_VIEW", null, true);
		
	}
	
	GroupDialogManager group_view_manager;
	private void showGroupView()
	{
		if(group_view_manager == null)
			group_view_manager = new GroupDialogManager(this,mViewContainer);
		group_view_manager.clearAllDlg();
		group_view_manager.showView("GROUP_V4SHARE_VIEW",null, true);
	}

	public void removeAlignedViews() 
	{
		mMapHeaderContainer.setVisibility(View.GONE);
		mMapFooterContainer.setVisibility(View.GONE);
	}

	public void showAlignedViews()
	{
		mMapHeaderContainer.setVisibility(View.VISIBLE);
		mMapFooterContainer.setVisibility(View.VISIBLE);
	}


	/**
	 * Hides every tip, focuses the given item and creates its tip 10 ms later, then centers on it
	 * and fits the map to the POIs and route. GPS follow is dropped so the fitted view stays, and
	 * a shown channel layer is hidden once.
	 */
	private void showFocusedTip(POIOverlayItem focusdPoiItem) {
		if (gpsOverlay != null) {
			gpsOverlay.hideAllTips(mMapView.getOverlays());
		}
		if (focusdPoiItem != null) {
			if (!fromCitySelector) {
				mPoiOverlay.setFocus(focusdPoiItem);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPoiOverlay.createTip(mPoiOverlay.getFocus());
						mPoiOverlay.mTipOverlayView.setVisibility(View.VISIBLE);
					}
				}, 10);
			}
		}

		if (mPoiOverlay.size() > 0) {
			if (focusdPoiItem != null) {
				mMapView.getController().setCenter(focusdPoiItem.getPoint());
				mPoiOverlay.setFocus(focusdPoiItem);
			}

			// The bound is the POI bound joined with the route bound, then adjusted around the
			// focused point.
			mapInfBound = mPoiOverlay.getBound();
			if (linerOverlay.getSize() > 0) {
				mapInfBound.union(linerOverlay.getBound());
			}
			if (focusdPoiItem != null) {
				mapInfBound = MapUtil.getCenterAdjustBound(mapInfBound,
						focusdPoiItem.getPoint());
			}
			if (mapInfBound != null) {
				mMapView.setMapZoom(mapInfBound.left,mapInfBound.top, mapInfBound.right, mapInfBound.bottom);
				mButtonGps.setGpsState(1);
				gpsOverlay.setDirectionMode(0);

			}
			if (mIsShowChannel && mTrafficManager.mPointOverlay != null) {
				mIsShowChannel = false;
				mLayerItem = null;
				mTagItem = null;
				showPointOverlay(false);
			}
		}
	}

	// clear overlays
	public void clearMapData() {
		// Returns to MapFromNote, restores the map header and footer, resets every stored result,
		// hides the traffic and location layers, and clears channel points.
		mFromActivity = MapFromNote;
		resumeFromView();

		if (position_search_result != null)
			position_search_result.reset();
		if (busline_search_result != null)
			busline_search_result.reset();
		if (bus_path_search_result != null)
			bus_path_search_result.reset();
		if (car_path_search_result != null)
			car_path_search_result.reset();

		mTrafficOverlay.clear();
		mTrafficOverlay.setVisible(false);
		bLocationLayer  = false;
		mLocationOverlay.clear();
		
		// clear channel_show data
		clearChannelPoint();
	}

	/**
	 * The map header is shown again when its container has exactly one child, and the footer when
	 * its container has exactly two; then POIs, route and widgets are reset.
	 */
	public void resumeFromView() {

		if (mHeaderContainer.getChildCount() == 1
				&& mMapHeaderContainer.getVisibility() == View.GONE) {
			mMapHeaderContainer.setVisibility(View.VISIBLE);
		}

		if (mFooterContainer.getChildCount() == 2
				&& mMapFooterContainer.getVisibility() == View.GONE) {
			mMapFooterContainer.setVisibility(View.VISIBLE);
		}

		mPoiOverlay.clear();
		linerOverlay.clear();

		showWidget();
	}

	/**
	 * A null result is ignored; otherwise it is stored, drawn with tip details off, and focused.
	 */
	public void addBusLineToMap(BusLineSearchResult result) {
		if (result != null) {
			busline_search_result = result;

			busline_search_result.addLineToOverlay(this, mPoiOverlay,linerOverlay);
			mPoiOverlay.setTipDetailsMode(false);
			POIOverlayItem focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();

			showFocusedTip(focusdPoiItem);
		}
	}
    
	public void addBusStationToMap(BusLineSearchResult result) {
		busline_search_result = result;
		busline_search_result.addPoiToOverlay(this, mPoiOverlay);
		mPoiOverlay.setTipDetailsMode(true);
		POIOverlayItem focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();

		showFocusedTip(focusdPoiItem);
	}
	
	/**
	 * Order of checks: car path result, bus path result (list or detail by "isList"), the
	 * navigation flag, otherwise the plain route view. Starting navigation stops LocationService;
	 * exitAutoNaviView starts it again.
	 */
	public void showFromToView(Intent intent) {
		if (from_to_view_manager == null) {
			from_to_view_manager = new FromToManager(this,mViewContainer);
		}
		from_to_view_manager.resetResult();
		if (intent != null) {
			CarPathSearchResult resCarPath = (CarPathSearchResult) intent.getSerializableExtra("CarPathSearchResult");
			if (resCarPath != null) {
				from_to_view_manager.setCarPathSearchResult(resCarPath);
				from_to_view_manager.showView("FROM_TO_CAR_MAP_VIEW",intent,	true);
				return;
			}
			BusPathSearchResult resBusPath = (BusPathSearchResult) intent.getSerializableExtra("BusPathSearchResult");
			if (resBusPath != null) {
				from_to_view_manager.setBusPathSearchResult(resBusPath);
				if( intent.getBooleanExtra("isList", false))
					from_to_view_manager.showView("FROM_TO_BUS_LIST_VIEW",intent, true);
				else
				    from_to_view_manager.showView("FROM_TO_BUS_DETAIL_VIEW",intent, true);
				return;
			}
			if (intent.getBooleanExtra("ShowAutoNaviOnMapView", false))
			{
				isUseAnim = true;
				clearDialogs(MapFromCarDetail);
				stopService(new Intent(this, LocationService.class));
				from_to_view_manager.showView("FROM_TO_AUTONAVI_MAP_VIEW",intent, true);
				return;
			}
		}
		from_to_view_manager.showView("FROM_TO_VIEW", intent, true);
	}
        
	public void resetMapRect() {
		MapStatic.mMapRect = mMapView.getPixel20Bound();
	}

	/**
	 * Enters fetch-point mode from car detail: rendering resumes, the map header and footer
	 * return, other overlays are emptied or hidden and made unfocusable, and the next tap on the
	 * map places the point.
	 */
	public void startFromtoFecthPoint() {
		mMapView.renderResume();
		showAlignedViews();
		before_fecth_point_activity_from = MapFromCarDetail;
		mFromActivity = MapFromFetchPoint;
		bClickFetchPoint = true;
		mButtonGps.bNoLock = true;
		PoiSaveFileCookie.mFocusRecordID = -1;

		if (gpsOverlay != null) {
			gpsOverlay.clearFocus();
			gpsOverlay.hideTip();
			gpsOverlay.setFocusable(false);
		}

		if (mSaveOverlay != null) {
			mSaveOverlay.clear();
			mSaveOverlay.hideTip();
			mSaveOverlay.setFocusable(false);
		}

		if (mPoiOverlay != null) {
			mPoiOverlay.clear();
			mPoiOverlay.hideTip();
			mPoiOverlay.setFocusable(false);
		}

		if (mapPointOverlay != null) {
			mapPointOverlay.hideTip();
		}
		if (geocodeOverlay != null) {
			geocodeOverlay.hideTip();
		}
		if (mTrafficOverlay != null) {
			mTrafficOverlay.hideTip();
		}
		if (mLocationOverlay != null) {
			mLocationOverlay.hideTip();
		}
		if (linerOverlay != null) {
			linerOverlay.clear();
		}

		showTip(getResources().getText(R.string.act_fromto_fetchpoint)
				.toString());
	}

	/**
	 * Leaves fetch-point mode; when the route view is active, the mode goes back to
	 * MapFromCarDetail, rendering pauses and the point is handed to the route view.
	 */
	private void ReturnfromToFetchPointResult(int requestCode, int resultCode,
			Intent data) {
		before_fecth_point_activity_from = -1;
		bClickFetchPoint = false;
		if (from_to_view_manager != null && from_to_view_manager.isActivited() == true) {
			mFromActivity = MapFromCarDetail;
			mMapView.renderPause();
			from_to_view_manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Moves focus to the next or previous POI, drops GPS follow when a location exists, animates
	 * to it and returns the focused index.
	 */
	public int focusNext(boolean isNext) {
		OverlayItem item = mPoiOverlay.nextFocus(isNext);
		if (item != null) {
			if (mGpsController != null && mGpsController.mLocation != null) {
				mButtonGps.setGpsState(1);
			}
			mPoiOverlay.setFocus(item);
			mMapView.animateTo(item.getPoint());
		}
		
		mMapView.postInvalidate();
		return mPoiOverlay.getLastFocusedIndex();
	}

	public void addPoiSearchToMap(PositionSearchResult result) {
		position_search_result = result;
		position_search_result.addPoiToOverlay(this, mPoiOverlay);
		mPoiOverlay.setTipDetailsMode(true);
		POIOverlayItem focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();

		showFocusedTip(focusdPoiItem);
	}

	public void addCarRouteToMap(CarPathSearchResult result) {
		car_path_search_result = result;
		car_path_search_result.addLineToOverlay(this, mPoiOverlay, linerOverlay);
		mPoiOverlay.setTipDetailsMode(false);
		POIOverlayItem focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();

		showFocusedTip(focusdPoiItem);
	}
	
	public void addBusRouteToMap(BusPathSearchResult result) {
		bus_path_search_result = result;
		bus_path_search_result.addLineToOverlay(this, mPoiOverlay, linerOverlay);
		mPoiOverlay.setTipDetailsMode(false);

		POIOverlayItem focusdPoiItem = (POIOverlayItem) mPoiOverlay.getFocus();
		showFocusedTip(focusdPoiItem);
	}
	
	/**
	 * -1 moves focus back; any other value moves it forward.
	 */
	public void SetBusListPoiFocus(int index) {
		if (index == -1) {
			focusNext(false);
		} else {
			focusNext(true);
		}
	}

	public void showFavoritesView() {
		if (favorites_manager == null) {
			favorites_manager = new FavoritesManager(this,mViewContainer);
		}
		favorites_manager.resetResult();
		favorites_manager.showView("SHOW_FAVORITES_VIEW", null,true);
	}

	public void refreshFavoritesPoi() {
		if (isSaveOverLay) {
			mSaveOverlay.setVisible(true);
			mSaveOverlay.loadSaves();
		} else {
			mSaveOverlay.setVisible(false);
		}
		mSaveOverlay.clearFocus();
		mSaveOverlay.hideTip();
		
	}
	
    public void unLock()
    {
		if (mGpsController != null && mGpsController.mLocation != null) {
			mButtonGps.setGpsState(1);
		}
		gpsOverlay.setDirectionMode(0);
		gpsOverlay.setCenterLocked(0);
		
    }
    
	/**
	 * Centers the map from the bundle when it holds valid values, drops GPS follow, turns the
	 * favorites overlay on (isSaveOverLay is set without being saved) and creates the focused
	 * item's tip 500 ms later.
	 */
	public void showFavoritesPoi(Bundle bundle) {
		if (bundle != null) {
			int bundleX = bundle.getInt("CenterX", 0);
			int bundleY = bundle.getInt("CenterY", 0);
			int bundleZ = bundle.getInt("Zoom", -1);

			if (bundleX != 0 && bundleY != 0 && bundleZ != -1) {
				mX = bundleX;
				mY = bundleY;
				mZ = bundleZ;
			}

			mPoi = (POI) bundle.getSerializable("POI");

			unLock();

			mapInfBound = null;
			mMapView.setMapCenter(mX, mY);
			mMapView.setMapLevel(mZ);

			isSaveOverLay = true;
			mSaveOverlay.setTipDetailsMode(true);
			mSaveOverlay.setDrawFocusedItem(true);
			 
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSaveOverlay.createTip(mSaveOverlay.getFocus());
					mSaveOverlay.mTipOverlayView.setVisibility(View.VISIBLE);
				}
			}, 500);

			if (isSaveOverLay) {
				mSaveOverlay.setVisible(true);
				mSaveOverlay.loadSaves();
			} else {
				mSaveOverlay.setVisible(false);
			}

			mMapView.postInvalidate();
			
		}
	}

	/**
	 * Clears the previous bus line result, then opens the search view (type 0) or the detail view
	 * (type 1) for a result passed in the intent, or an empty search view.
	 */
	public void showBuslineView(Intent intent) {
		if (busline_manager == null) {
			busline_manager = new BusLineManager(this);
		}

		if (busline_manager.busline_search_result != null) {
			busline_manager.busline_search_result.reset();
		}

		if (intent != null) {
			busline_search_result = (BusLineSearchResult) intent.getSerializableExtra("busline");
			if (busline_search_result != null) {
				busline_manager.busline_search_result = busline_search_result;
				int type = intent.getIntExtra("type", 0);
				if (type == 0) {
					busline_manager.showView("BUS_LINE_SEARCH_VIEW",intent, true);
				} else if (type == 1) {
					busline_manager.showView(
							"BUS_LINE_SEARCH_DETAIL_VIEW",
							intent, true);
				}
				return;
			}
		}
		busline_manager.showView("BUS_LINE_SEARCH_VIEW", null,true);
	}

	private Handler mPoiSearchHandle = null;

	/**
	 * Created on first use. 1001 carries the POI detail reply: an empty POI shows a network error
	 * dialog, otherwise any open dialog is closed and the detail view opened. 1002 shows the error
	 * text.
	 */
	public Handler getPoiSearchHandler() {
		if (mPoiSearchHandle == null) {
			mPoiSearchHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1001:
						MpsPoiDetailResponsor poiDetailResponsor = (MpsPoiDetailResponsor) msg.obj;
						POI poi = poiDetailResponsor.getPoi();

						if (poi == null) {
							new CustomDialog(MapActivity.this)
									.setDlgTitle(R.string.alert_tip)
									.setMsg(R.string.sns_network_error_msg)
									.setNegativeButton(
											R.string.alert_button_confirm, null)
									.show();
						} else {
							Intent intent = new Intent();
							intent.putExtra("POI", poi);
							intent.putExtra("isFromWeb", true);
							
							// when the detail dialog is opened, close it, then open a new one
							if(search_manager!=null&&search_manager.getCurDlgType()!=null) {
								search_manager.dismissCurViewDialog();
								search_manager.removeDlg("SHOW_POI_DETAIL");
							}
							showPoiDetailView(intent);
						}
						break;
					case 1002:
						DialogUtil.resultError(MapActivity.this,
								msg.obj.toString(), null);
						break;
					default:
						break;
					}
				}
			};
		}
		return mPoiSearchHandle;
	}

	/**
	 * Re-applies zoom button visibility for the new orientation and lets an active navigation view
	 * or HUD redraw.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setWidets(newConfig.orientation);
		if (mFromActivity == MapFromAutoNavi){
			ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
			if (view != null) {
				((AutoNaviOnMapView)view).onConfigurationChanged();
			}
		}
		if (isHudDlgShowing()){
			ViewDlgInterface view = search_manager.cur_view_dlg;
			if (view != null){
				((AutoNaviHudDialog)view).show(null);
			}
		}
	}
	
	public void showLayerDlg() {
		if (mLayerDialog == null) {
			mLayerDialog = new LayerDialog(this, mTrafficManager, mGroupManager,mMapView );
		}
		mLayerDialog.show();
	}
	
	public void showSystemSetting() {
		Intent intent = new Intent(mActivity, SystemActivity.class);
		startActivity(intent);
	}
	
	// this dialog shows the share menu items
	public void showShareDlg( final POI poi)
	{
		
		// One-shot: isNeedShowShare is cleared on entry, so later calls show nothing until it is
		// set again. Position 0 shares through MessageShared; other positions open the share
		// activity.
		if (MapStatic.isNeedShowShare) {
			MapStatic.isNeedShowShare = false;
			final ListDialog shareDlg = new ListDialog(this);
			ListAdapter la = new ArrayAdapter<String>(this,
					R.layout.list_dialog_item_1, WeiBoDB.providers);
			shareDlg.setDlgTitle(getString(R.string.share_dialog));
			shareDlg.setAdapter(la);
			shareDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						MessageShared m = new MessageShared(MapActivity.this);
						m.sharePOI( poi, poi.getmAddr());
					} else {
						dealInternalShare(position, poi);
					}
					shareDlg.dismiss();

				}
			});
			shareDlg.show();         
		}
	}
	/**
	 * Passes the provider at that position and the POI's name, coordinates, address, phone and id
	 * to the share activity.
	 */
	public void dealInternalShare(int which, POI poi) {
		Intent intent = new Intent(this, WeiBoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("provider", WeiBoDB.getProvider(which));
		bundle.putString("poiname", poi.getmName());
		bundle.putInt("poi_x", poi.mPoint.x);
		bundle.putInt("poi_y", poi.mPoint.y);
		bundle.putString("poiaddress", poi.getmAddr());
		bundle.putString("poiPhone",  poi.getmPhone());
		bundle.putString("poi_id", poi.mId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Each toggle flips its flag, saves it to preferences, applies it to the map and redraws.
	 */
	public void reverseSaveOverlay() {
		
		isSaveOverLay = !isSaveOverLay;

		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean("isSaveOverLay", isSaveOverLay);
		edit.commit();

		refreshFavoritesPoi();

		mMapView.postInvalidate();
	}
	
	public void reverseTraffic() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		bTraffic = !bTraffic;
		mBtnTraffic.setChecked(bTraffic);
		edit.putBoolean("traffic", bTraffic);
		mMapView.setTrafficState(bTraffic);
		edit.commit();

		mMapView.postInvalidate();
	}
	
	public void reverseSatellite() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		bSatellite = !bSatellite;
		edit.putBoolean("satellite", bSatellite);
		mMapView.setStiState(bSatellite);
		edit.commit();
		mMapView.postInvalidate();
	}

	/**
	 * Converts a level-20 pixel point to its tile, builds the level-20 quadkey with one character
	 * per level, and keeps as many characters as the current zoom level: zoom 12 keeps the first
	 * 12.
	 */
	public String getTileId(int x, int y) {
		Point p = new Point(x, y);
		GeoPoint levelGeoPoint = VirtualEarthProjection.PixelsToTile(p.x, p.y);
		String tileId = VirtualEarthProjection.TileToQuadKey(levelGeoPoint.x,
				levelGeoPoint.y, 20);
		tileId = tileId.substring(0, mMapView.getZoomLevel());
		return tileId;
	}

	/**
	 * 4097 is the city selector: in bus line mode the bus line manager sees the result first, then
	 * the city is applied, GPS follow dropped and the map moved to the city. 4433 clears the
	 * friends list after the account screen. Other codes go to the current traffic dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4097) {
			if (resultCode == RESULT_OK) {
                if(mFromActivity == MapActivity.MapFromBusLine){
					busline_manager.onActivityResult(requestCode, resultCode, data);
				}
				String[] selectCityInfo = data.getStringArrayExtra("selectcity");
				setCity(selectCityInfo);
				if (mGpsController != null && mGpsController.mLocation != null) {
					mButtonGps.setGpsState(1);
				}
				fromCitySelector = true;
				mapInfBound = null;
				splashLocate = false;
				mMapView.getController().setCenter(new GeoPoint(mX, mY));
				mMapView.getController().setZoom(mZ);
				setZoomButtonState(mZ);
				mMapView.postInvalidate();
			}
		}else if (requestCode == REQUEST_GROUP_LIST) {
			setIntent(new Intent());
			if(data!=null) {
			mGroupManager.mFriendsList = (FriendsList) data.getSerializableExtra("friendsList");
			}
		}else if (requestCode == REQUEST_SYNC_LOGIN_PERSON) {
			if(favorites_manager != null){
				favorites_manager.onActivityResult( requestCode, resultCode,data);
			}
			
		} else if (requestCode == TO_LOGIN) {
			if (resultCode == RESULT_OK) {
				showGroupView();
			}
		} else if (requestCode == 4433) {
			mGroupManager.mFriendsList = null;
		}else if(requestCode == REQUEST_LAYER_LOGIN){
			if(resultCode == RESULT_OK && mLayerDialog != null)
				mLayerDialog.onLocationShareClick();
		}else {
				
				traffic_view_manager.cur_view_dlg.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Returns the same source codes the tap listeners log: POI 3, GPS 1, geocode 2, save 4, banner
	 * 7, anything else 6.
	 */
	public int getItemSource(Object item) {
		int source;
		if (item instanceof POIOverlayItem) {
			source = 3;
		} else if (item instanceof GpsOverlayItem) {
			source = 1;
		} else if (item instanceof GeocodeOverlayItem) {
			source = 2;
		} else if (item instanceof SaveOverlayItem) {
			source = 4;
		} else if (item instanceof BannerOverlayItem) {
			source = 7;
		} else {
			source = 6;
		}
		return source;
	}
	/**
	 * Removes the map headers and footers of every manager except the one that owns currentModule;
	 * MapFromCarDetail and MapFromBusDetail keep the route manager's.
	 */
	public void clearDialogs(int currentModule) {

		if (gpsOverlay != null) {
			gpsOverlay.hideAllTips(mMapView.getOverlays());
		}
		
	    if (currentModule != MapFromPoiDetail
	    		&& search_manager != null) {
	       search_manager.revomeAllMapHeaderFooter();
	    }
		
	    if (currentModule != MapFromBusDetail
	    		&& currentModule != MapFromCarDetail
	    		&& from_to_view_manager != null) {
	    	from_to_view_manager.revomeAllMapHeaderFooter();
	    }
	    
	    if (currentModule != MapFromBusLine
	    		&& busline_manager != null) {
			busline_manager.revomeAllMapHeaderFooter();
		}
	    
	    
	}

	/**
	 * Empties view_type_stack, clears every manager's views and returns to MapFromNote.
	 */
	public void clearAllDialogs() {

		view_type_stack.clear();
		if (search_manager != null) {
			search_manager.backClear();
		}

		if (from_to_view_manager != null) {
			from_to_view_manager.backClear();
		}

		if (busline_manager != null) {
			busline_manager.backClear();
		}

		if (favorites_manager != null) {
			favorites_manager.clearAllDlg();
		}
		mFromActivity = MapFromNote;
	}

	/**
	 * Landscape hides the zoom buttons; portrait shows them when the preference allows and
	 * navigation is not running, and otherwise leaves them as they are.
	 */
	private void setWidets(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mButtonZoomIn.setVisibility(View.GONE);
			mButtonZoomOut.setVisibility(View.GONE);
		} else if (mSharedPreferences.getBoolean("showzoombtn", true) && mFromActivity != MapFromAutoNavi) {
			mButtonZoomIn.setVisibility(View.VISIBLE);
			mButtonZoomOut.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by Back; only OK leaves
	 * navigation through exitAutoNaviView.
	 */
	@Override
	protected void onExitAutoNavi(){
		super.onExitAutoNavi();  
 	    String dialogMsg = "\u786e\u8ba4\u8981\u9000\u51fa\u5bfc\u822a?";  
 	    
 	    CustomDialog cusDlg = new CustomDialog(this);
 		cusDlg.setDlgTitle("\u63d0\u793a\u4fe1\u606f");
 		cusDlg.setMsg(dialogMsg);
 		cusDlg.setCancelable(false);
 		cusDlg.setPositiveButton(R.string.Ok, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					exitAutoNaviView();
				}
		 })	
		.setNegativeButton(R.string.Cancel, null);
 		cusDlg.show();
	}
	
	
	/**
	 * Hides POIs, tips, the GPS marker and the map buttons for navigation; showWidget brings them
	 * back according to the preferences.
	 */
	private void hideWidget(){
		clearPoi();
		if(mPoiOverlay != null ){
			mPoiOverlay.hideAllTips(mMapView.getOverlays());
		}		
		if (gpsOverlay != null) {
			gpsOverlay.setVisible( false);
		}
		mButtonZoomIn.setVisibility(View.GONE);
		mButtonZoomOut.setVisibility(View.GONE);
		mButtonGps.setVisibility(View.GONE);
		mBtnTraffic.setVisibility(View.GONE);
		mBtnTbt.setVisibility(View.GONE);
	}
	
	
	/**
	 * The zoom buttons return only in portrait and when the preference allows.
	 */
	private void showWidget(){
		if(gpsOverlay != null ){
			gpsOverlay.setVisible(true);
		}		
		if(mPoiOverlay != null ){
			mPoiOverlay.setVisible(true);
		}		
		if(mSharedPreferences.getBoolean("showzoombtn", true) && !isOrientationLandscape()){
			mButtonZoomIn.setVisibility(View.VISIBLE);
			mButtonZoomOut.setVisibility(View.VISIBLE);
		}
		mButtonGps.setVisibility(View.VISIBLE);
		if (mSharedPreferences.getBoolean("showtrafficbtn",true)) {
			mBtnTraffic.setVisibility(View.VISIBLE);
		}
		if (mSharedPreferences.getBoolean("showtbtbtn", false)) {
			mBtnTbt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds a new navigation overlay to the map and hides the normal map widgets.
	 */
	public void addNaviOverlayToMapView() {
		naviOverlay = new NaviOverlay(this, mMapView);
		
		mMapView.getOverlays().add(naviOverlay);
		naviOverlay.setMapView(mMapView);
		hideWidget();
	}
	
	/**
	 * Opens the HUD through the search manager, which isHudDlgShowing checks by its dialog type.
	 */
	public void showAutoNaviHudView(Intent intent)
	{
		if (search_manager == null) {
			search_manager = new SearchManager(this,mViewContainer);
		}
	    search_manager.showView("SHOW_AUTONAVI_HUD", intent, true);
	}
	
	public boolean isOrientationLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * The navigation view saves its state so handleIntent(Bundle) can restore it after a restart.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFromActivity == MapFromAutoNavi){
			ViewDlgInterface view = from_to_view_manager.cur_view_dlg;
			if (view != null) {
				((AutoNaviOnMapView)view).onSaveInstanceState(outState);
			}
		}
	}
	
	/**
	 * Restores on-map navigation when "CurMapStatus" is MapFromAutoNavi, passing the whole bundle
	 * to showFromToView with the navigation flag set; other values are ignored.
	 */
	private void handleIntent(Bundle savedInstanceState){
		int cur = savedInstanceState.getInt("CurMapStatus");
		if (cur == MapFromAutoNavi)
		{
			mFromActivity = MapFromAutoNavi;
			Intent intent = new Intent();
			intent.putExtras(savedInstanceState);
			intent.putExtra("ShowAutoNaviOnMapView", true);
			showFromToView(intent);
		}	
	}
	
	/**
	 * Reads a navi: URI from an intent with the "com.autonavi.minimap.ACTION" action and stores
	 * the destination in fromThdPoint. It returns true for any navi: URI, even one with a parse
	 * error, and then stops a running navigation engine.
	 */
	private boolean processGeoIntent(){
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null || (!action.equals("com.autonavi.minimap.ACTION"))){
			return false;
		}
		
		String dataString = intent.getDataString();
		if (dataString == null) {
			return false;
		}
		
		Uri uri = Uri.parse(dataString);
		String scheme = uri.getScheme();
		if ("navi".equals(scheme)) {
			// substring(5) drops the "navi:" prefix. Tokens are latitude, longitude, offset flag
			// (1 means offset), calcType and a network "sa" value: "navi:30.5,114.2,1,0" gives
			// latitude 30.5, longitude 114.2, offset on and calcType 0.
			String uriStr = dataString.substring(5);
			boolean offset = false;
			StringTokenizer stkt = new StringTokenizer(uriStr, ",");
			int tIndex = 0;
			double lat = 0;
			double lon = 0;
			boolean error = false;
			while (stkt.hasMoreTokens()) {
				try {
					String tempStr = stkt.nextToken();
					if (tIndex == 0) {
						double dLat = Double.parseDouble(tempStr);
						lat = dLat;
					} else if (tIndex == 1) {
						double dLon = Double.parseDouble(tempStr);
						lon = dLon;
					} else if (tIndex == 2) { // offset
						int set = Integer.parseInt(tempStr);
						if (set == 1) {
							offset = true;
						}
					} else if (tIndex == 3) { // calcType
						calcType = Integer.parseInt(tempStr);
					}
					else if (tIndex == 4) {
						NetworkParam newSA = new NetworkParam(this);
						newSA.setSa(tempStr);
					}

					tIndex++;
				} catch (Exception e) {
					error = true;
				}
			}
			// Any token that fails to parse sets error, and no destination point is computed, so
			// no navigation opens. The error dialog is the only feedback.
			if (error) {
				new CustomDialog(this)
						.setDlgTitle(R.string.has_wrong)
						.setMsg(R.string.para_wrong)
						.setPositiveButton(R.string.sure,
								null)
						.show();
			} else {
				Point pixels = VirtualEarthProjection.LatLongToPixels(lat, lon,	20);
				fromThdPoint = new GeoPoint();
				fromThdPoint.x = pixels.x;
				fromThdPoint.y = pixels.y;
				if (offset)
					fromThdPoint = Projection
							.offsetCoordinat(pixels.x, pixels.y);
  
			}

			if (AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
				AutoNaviEngine.getInstance().stopAutoNaviEngine();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * True when the search manager is showing the HUD dialog type.
	 */
	public boolean isHudDlgShowing(){
		return search_manager != null && search_manager.isShowing() 
		&& search_manager.getCurDlgType().equals("SHOW_AUTONAVI_HUD") ;
	}
	
	/**
	 * Drops GPS follow, animates to the friend, refreshes the group layer and highlights that
	 * friend in the location overlay.
	 */
	public void viewFriend(String phoneNum,GeoPoint selectPoint,HashMap<String, Friend> shareMap) {
		unLock();
		mMapView.animateTo(selectPoint);
		mGroupManager.updateLayer(shareMap);
		if (mLocationOverlay != null) {
			mLocationOverlay.viewFriend(phoneNum);
		}
	}
	
	/**
	 * Steps back out of the navigation view, resets navigation flags and the engine, returns to
	 * MapFromPoiDetail, removes the first navigation overlay from the map, frees its arrow and
	 * starts LocationService again.
	 */
	public void exitAutoNaviView(){
		if (from_to_view_manager != null){
			from_to_view_manager.onKeyBackPress();
		}
		isLocationSuccess = false;
		isLoadAnimDone =false;
		from_to_view_manager.isSimulateNavi = true;
	    mMapContainer.isCompassVisible = true;
		AutoNaviEngine.getInstance().stopAutoNaviEngine();
		AutoNaviEngine.getInstance().setIsNaviView(false);
		AutoNaviEngine.getInstance().resetStartingNavi(false);
		mFromActivity = MapActivity.MapFromPoiDetail;
		int len = mMapView.getOverlays().size();
		for (int i = 0; i < len; i++) {
			Overlay overlay = (Overlay) mMapView.getOverlays().get(i);
			if (overlay != null && overlay instanceof NaviOverlay) {
				mMapView.getOverlays().remove(i);
				break;
			}
		}
		if (naviOverlay != null){
			naviOverlay.recyclyNaviArrow();
		}
		naviOverlay = null;
	    startService(new Intent(this, LocationService.class));
		
	}
	
	/**
	 * True when GPS or sensor hardware exists and the GPS angle is positive or createMap was
	 * already cleared; the first non-positive reading after onCreate returns false.
	 */
	public boolean isDegreeRight()
	{
		boolean result = false;
		if (mHardCheck.hasGPSDevice() || mHardCheck.hasSensorFeature(3))		 
		{
			if (gpsOverlay.getGpsAngle() <= 0 && createMap) {
				createMap = false;
			} else {
				result = true;
			}
		}
		 
		return result;
	}
	/**
	 * Waits in the background for a location after the GPS button is pressed without a fix;
	 * bLocationTimer keeps a second timer from starting, and an exception just restarts the wait
	 * loop. The failure tip is shown from this thread.
	 */
	private class LocationTimer extends Thread {
		public LocationTimer() {
			super("LocationTimer");
		}

		@Override
		public void run() {
			if (!bLocationTimer) {
				bLocationTimer = true;
				if (mGpsController != null)
					mGpsController.wakeupNoGpsProvider();
				while (true) {
					try {
						// keep polling while a location item exists; report failure once it is gone
						GpsOverlayItem gpsItem;
						do {
							sleep(15000);
							gpsItem = (GpsOverlayItem) gpsOverlay
									.getItem();
						} while (gpsItem != null);
						if (isEnableTip())
							showTip(getResources().getText(
									R.string.ic_loc_fail).toString());
						bLocationTimer = false;
						return;
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * bLocationTimer is true while a LocationTimer runs; bClickFetchPoint is true in fetch-point
	 * mode, where taps place a point and long presses do nothing.
	 */
	public boolean bLocationTimer = false;
	public boolean bClickFetchPoint = false;
	
}
