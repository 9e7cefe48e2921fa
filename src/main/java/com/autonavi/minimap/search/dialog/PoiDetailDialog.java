/*
 * Shows the detail screen for one point of interest inside the search flow. handleIntent reads the
 * POI and its source flags from the launching intent, works out distance and bearing from the
 * current location, binds the title, buttons and image, and then fills the content. A POI with an
 * id gets a web detail page; a GPS point or a geocoded point gets name and address text instead.
 * Orientation readings pass from sensorListener through MapStatic.compassValue to compassHandler,
 * which rotates the compass arrow. Network replies either fill in a reverse-geocoded address or
 * rebuild the whole view from a freshly fetched POI.
 */
package com.autonavi.minimap.search.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.WeiBoActivity;
import com.autonavi.minimap.base.SensorHelper;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.errorback.PosErrorBackActivity;
import com.autonavi.minimap.intent.MessageShared;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.PoiDetailModule;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.module.SearchPositionModule;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailResponsor;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.AngleUtil;
import com.autonavi.minimap.util.CalculateDistane;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.JavaScriptMethods;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.PhoneUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.weibo.WeiBoDB;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ExtendedWebView;
import com.autonavi.minimap.widget.ListDialog;
import com.autonavi.minimap.widget.WebImageView;
import com.autonavi.navi.FinalAutoNaviActivity;
import com.melridex.amap.FloorSelectorActivity;
import com.iflytek.tts.TtsService.TTSIntitialDlgObserver;
import com.iflytek.tts.TtsService.Tts;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/**
 * 实体点详情
 *
 */
public class PoiDetailDialog extends SearchBaseDialog implements View.OnClickListener, ExtendedWebView.OnWebViewEventListener {
	/**
	 * Labels for the navigation mode list. Debuggable builds use the longer array, so the fifth
	 * choice (list position 4) only appears there.
	 */
	public static String[] NaviDebugproviders = {"速度最快", "费用最少", "距离最短", "躲避拥堵", "模拟导航"};
    public static String[] NaviReleaseproviders = {"速度最快", "费用最少", "距离最短", "躲避拥堵"};
    /**
     * Decoded in setView only to measure its size and then recycled. Only the half sizes below
     * outlive it, as the pivot refreshCompass rotates around.
     */
    Bitmap arrow; 
    /** 箭头图片的中点X坐标 */  
    int mWidth;  
    /** 箭头图片的中点Y坐标 */  
    int mHeight;
    
	/**
	 * The latest detail request. The reply handler keeps it so it can close its progress bar and
	 * cancel it after any reply.
	 */
	PoiDetailModule poi_detail_task_ = null;
	SearchPositionModule mSearchPositionModule;
	private String mPhone;
	private String mLog;
	String tel = null;
	/**
	 * Copy of the POI point taken in handleIntent. It is the destination for the distance and
	 * bearing calculation.
	 */
	public GeoPoint curGeoPoint;
	private POI curPoi;
	public int mScreenPos;
	/** 横屏 */
	private static final int SCREEN_ORIENTATION_HORIZEN = 0;
	/** 竖屏 */
	private static final int SCREEN_ORIENTATION_VERTICAL = 1;

	/**
	 * Recomputed from the display's width and height in setView and setData.
	 */
	public int mScreenOrientation = SCREEN_ORIENTATION_HORIZEN;
	public EditText mUserET = null;
	public EditText mPwdET = null;
	public EditText mWeiBotTxtET = null;
	public int mproviderIndex = 0;
	/**
	 * onClick matches these views by identity. btn_Navigate is bound only when isGPSPoint is
	 * false, and btn_Error belongs to the popup menu layout, not the dialog layout.
	 */
	private View btn_back, btn_ViewMap, btn_Routing, btn_Navigate, btn_save,
			btn_SearchArround, btn_Call, btn_Share, btn_Error, btn_Indoormap;
	private String mName = "";
	private String mAddress = "";
	/** 滚回顶部按钮视图 */
	private Button btn_scrollUp;
	/** 滚回顶部按钮容器视图 */
	private LinearLayout mToTopLayout;
	private ScrollView mScrollView;
	private ExtendedWebView mWebView;
	private WebImageView img;
	/**
	 * Handed to the web view's JavaScript bridge in setView and setData.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Source flags, most of them reset from the intent in handleIntent. They choose the branch
	 * taken when the map image is clicked, and which text setData shows.
	 */
	public boolean isGPSPoint = false;
	public boolean isOpenSaveFile = false;
	public boolean isFromSave = false;
	public boolean clickSave = false;
	public boolean isGeoCode = false;
	public boolean isGeoIntent = false;
	public boolean isFromBanner = false;
	public boolean isFromBusline = false;
	public String username;
	public String pwd;
	public String provider;
	public String mSinaKey;
	public String mSinaSecret;
	public String macAddress;

	
	/**
	 * The view_type key matches the name onClick later passes to search_manager.removeDlg to close
	 * this dialog.
	 */
	public PoiDetailDialog(SearchManager manager) {
		super(manager);
		view_type = "SHOW_POI_DETAIL";
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft input mode is set before super.onCreate. setView then builds the UI, which
		// handleIntent later relies on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		// Device id kept so AuthDialogListener can store a Weibo token against it.
		macAddress = WeiBoDB.getDerviceID(map_activity);
		this.setView();
		this.setOwnerActivity(search_manager.map_activity);
	}
	
	/**
	 * Every message, whatever its content, just triggers refreshCompass on this handler's thread.
	 * This moves sensor callbacks onto the thread that owns the views.
	 */
	public Handler compassHandler = new Handler(){            
        @Override            
        public void handleMessage(Message msg) {                  
            super.handleMessage(msg);
            refreshCompass();
        }  
    };
    
    @Override
	protected void setView() {
		setContentView(R.layout.v3_poi_detail);
		
        arrow = BitmapFactory.decodeResource(map_activity.getResources(), R.drawable.v2_heading_arrow);  
        // Half width and half height give the arrow's centre, which is the rotation pivot used by
        // refreshCompass.
        mWidth = arrow.getWidth()/2;  
        mHeight = arrow.getHeight()/2;
        
        if (arrow != null && !arrow.isRecycled()) {
            arrow.recycle();
        }
   
		LayoutInflater mInflater = map_activity.getLayoutInflater();
		// The menu layout is inflated apart from the dialog. showMenu places it in a PopupWindow,
		// and initButton looks up btn_Error inside it.
		menu_content = mInflater
				.inflate(R.layout.v3_poi_detail_menu, null);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		// the menu shows over the scroll view, and BaseDialog hides it through this view
		menu_footer = mScrollView;
		mWebView = (ExtendedWebView) findViewById(R.id.webView);
		// setView can run again from handler_poi_detail_, which re-inflates the layout. Every view
		// reference must then be fetched again, which is why that handler calls the init methods
		// and setData afterwards.
		mWebView.initializeWebView(new JavaScriptMethods(map_activity, mWebView), mHandler, true);
		mWebView.setOnWebViewEventListener(this);
		img = (WebImageView) findViewById(R.id.img);
		img.setAnimationEnable(true);
		img.setOnClickListener(this);
		btn_scrollUp = (Button) findViewById(R.id.btn_scrollUp);
		btn_scrollUp.setOnClickListener(this);
		mScreenOrientation = getScreenOrientation();
		mToTopLayout = (LinearLayout) findViewById(R.id.to_top_label);
	}

	@Override
	public void show(Intent intent) {
		// super.show runs first so the views exist before handleIntent fills them.
		super.show();
		handleIntent(intent);
	}
	
	@Override
	public void dismissViewDlg() {
		super.dismissViewDlg();
	}

	public void setPOi(POI curPoi) {
	}

	/**
	 * destory current dialog.
	 */
	public void destory() {
	}

	/**
	 * The last azimuth that was passed on to the compass.
	 */
	private float tempValue;
	SensorHelper.SensorHelperListener sensorListener = new SensorHelper.SensorHelperListener(){
		@Override
		public void sensorChanged(float azimuth, float pitch, float roll)
		{
			   // Only changes of more than one degree cause a redraw. For example, going from 10.4
			   // to 11.2 is ignored, while going from 10.4 to 11.6 is passed on and becomes the
			   // new tempValue.
			   if (Math.abs(azimuth - tempValue) > 1) {
                   // Stored globally because refreshCompass reads it from there, not from the
                   // message.
                   MapStatic.compassValue = azimuth;
                   Message msg = compassHandler.obtainMessage();
                   compassHandler.sendMessage(msg);
                   tempValue = azimuth;
               }
		}
	};
	/**
	 * Requests the POI image at the size given by the dimension resources, passing a copy of the
	 * POI.
	 */
	private void initImg() {
		if(img != null ) {
			int imgWidth = (int) map_activity.getResources().getDimension(
					R.dimen.v3_poi_webimg_width);
			int imgHeight = (int) map_activity.getResources().getDimension(
					R.dimen.v3_poi_webimg_height);
			img.setWebImageFromPoi(imgWidth, imgHeight, 0, curPoi.getCopy(),map_activity);
		}
	}
	
	/**
	 * True only when custom_phone is non-null and non-empty.
	 */
	private boolean hasPhone(){
		if(curPoi.custom_phone == null || curPoi.custom_phone.equals(""))
			return false;
		else
			return true;
	}
	
	/**
	 * Looks up favorites by the point's x, y and name. It returns false when no favorites database
	 * instance is available.
	 */
	public boolean checkSave(POI currPoi) {
		PoiSaveFileCookie poiCooki = DataBaseCookiHelper
				.getPoiDataBaseInstance(map_activity);
		if (poiCooki != null){
			if(poiCooki.isHaveSave(currPoi.mPoint.x,currPoi.mPoint.y, currPoi.getmName())){
				return true;
			}
		}
		return false;
	}

	private TextView mTitle;
	private TextView mPoiName;
	private TextView mPoiAddr;
	private TextView  distance;
	private ImageView  compassView;
	
	/**
	 * Must run before the setText methods, refreshCompass and setData, because they all use the
	 * views fetched here.
	 */
	public void initTitle(){
		mTitle = (TextView) findViewById(R.id.title_tv);
		mTitle.setText(curPoi.getmName());
		
		mPoiName = (TextView) findViewById(R.id.PoiName);
		mPoiAddr = (TextView) findViewById(R.id.PoiAddr);
        distance = (TextView) findViewById(R.id.distance);
        compassView = (ImageView) findViewById(R.id.compass);
	}

	/**
	 * Uses the custom name and address. mName and mAddress are kept because dealInternalShare
	 * sends them. An empty name leaves the previous text in place, while an empty address clears
	 * its text view.
	 */
	public void setTextPoi() {
		mName = curPoi.custom_name.trim();
		if ((mName != null) && (mName.length() != 0) ){
			mPoiName.setText(mName);
		}
		mAddress = curPoi.custom_addr.trim();
		if ((mAddress != null) && (mAddress.length() != 0)){
			mPoiAddr.setText(mAddress);
		}else{
			mPoiAddr.setText("");
		}
	
	}
	
	
	/**
	 * Hides the name row when the name is empty. The address is shown as-is and also stored in
	 * mAddress for sharing.
	 */
	public void setTextGeo() {
		
		if(curPoi.getmName() != null && !"".equals(curPoi.getmName())){
			mPoiName.setText(curPoi.getmName());
			mPoiName.setVisibility(View.VISIBLE);
		} else {
			mPoiName.setVisibility(View.GONE);
		}
				
		mPoiAddr.setText(curPoi.getmAddr());
		mAddress = curPoi.getmAddr();
	}
	
	/**
	 * Replaces the POI name with the "my location" string. It hides distance and compass, since
	 * the point is the user's own position.
	 */
	public void setTextGps() {
		curPoi.setmName(map_activity.getString(R.string.LocationMe), true);
		mPoiName.setText(curPoi.getmName());
		if (!"".equals(curPoi.getmAddr())) {
			mPoiAddr.setText(curPoi.getmAddr());
		} else {
			mPoiAddr.setText("");
		}
		distance.setVisibility(View.GONE);
		compassView.setVisibility(View.GONE);

	}

	public void initButton() {
		btn_back = findViewById(R.id.view_back_btn); 
		btn_back.setOnClickListener(this);
		
		// This is the same view as img, so a tap on the image takes the view-map branch in
		// onClick.
		btn_ViewMap = findViewById(R.id.img);
		btn_ViewMap.setOnClickListener(this);
		
		btn_Routing = findViewById(R.id.route_layout);
		btn_Routing.setOnClickListener(this);

		if (isGPSPoint == false) {
			btn_Navigate = findViewById(R.id.navi_layout); 
			btn_Navigate.setOnClickListener(this);
		}
		
		btn_save = findViewById(R.id.btn_save); 
		btn_save.setOnClickListener(this);
		
		btn_SearchArround = findViewById(R.id.btn_search); 
		btn_SearchArround.setOnClickListener(this);

		btn_Call = findViewById(R.id.call_layout); 
	
		
		// The call button's enabled state follows getmPhone, and both the row and the inner button
		// are switched together.
		String phoneNum = curPoi.getmPhone();
		if (phoneNum == null || phoneNum.equals("")) {
			btn_Call.setEnabled(false);
			Button btn = (Button)findViewById(R.id.btn_call);
			btn.setEnabled(false);
		} else {
			btn_Call.setEnabled(true);
			Button btn = (Button)findViewById(R.id.btn_call);
			btn.setEnabled(true);
		}
		btn_Call.setOnClickListener(this);

		btn_Share = findViewById(R.id.share_layout); 
		btn_Share.setOnClickListener(this);
		
		btn_Error = menu_content.findViewById(R.id.btn_error);
		btn_Error.setOnClickListener(this);		
		
		btn_Indoormap = findViewById(R.id.btn_indoor_map);
		btn_Indoormap.setOnClickListener(this);		
		
		// The indoor map button shows only when the first cpdatas entry has the source
		// POI.DIAN_DAO.
		if (curPoi.cpdatas != null && curPoi.cpdatas.length > 0 && POI.DIAN_DAO.equals(curPoi.cpdatas[0].getSource())) {
			btn_Indoormap.setVisibility(View.VISIBLE);
		} else {
			btn_Indoormap.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		final POI p = curPoi;

		// Any open popup menu is closed first, whichever button was pressed.
		if (isMenuShowing()) {
			hideMenu(v);
		}
		if (v == btn_ViewMap) {
			BaseActivity.clickItem = false;
			// 查看地图
			// 显示收藏的点
			if (isFromSave || isOpenSaveFile) {
				Bundle bundle = new Bundle();
				curPoi.mIconId = 11;
				PoiSaveFileCookie.mFocusRecordID = curPoi.curId;
				bundle.putInt("FromActivity", MapActivity.MapFromFavorites);
				bundle.putInt("CenterX", curPoi.getX());
				bundle.putInt("CenterY", curPoi.getY());
				bundle.putInt("Zoom", 17);
				map_activity.showFavoritesPoi(bundle);
				dismissViewDlg();
			}
			// 显示搜索到的点
			else if (isFromWeb) {
				// 关闭
				search_manager.removeDlg("SHOW_SEARCH_VIEW");
				search_manager.removeDlg("SHOW_SEARCH_LIST_VIEW");
				search_manager.removeDlg("SHOW_POI_DETAIL");
				// 显示地图点
				POI[] pois = new POI[1];
				
				pois[0] = curPoi;
				map_activity.search_manager.search_provider.position_search_result.setPoiResults(pois, true);
				search_manager.search_provider.position_search_result.mCurPoiPage = 1;
				search_manager.search_provider.position_search_result.mFocusedPoiIndex = 0;
				map_activity.addPoiSearchToMap(search_manager.search_provider.position_search_result);
				dismissViewDlg();
				search_manager.showView(SearchManager.SHOW_CHANNEL_DETAIL_ON_MAP, null, true);
			} else if(isGeoCode){//地理编码的位置点，直接返回
				goback();
			} else if (isFromBusline) {
				dismissViewDlg();
				map_activity.busline_manager.showView("BUS_LINE_STATION_MAP_VIEW", null, true);
				map_activity.addBusStationToMap(map_activity.busline_manager.busline_search_result);
			} else {
				Intent intent = new Intent(map_activity, MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("POI", curPoi);
				bundle.putBoolean("isGPSPoint", isGPSPoint);
				bundle.putBoolean("isGeoCode", isGeoCode);
				bundle.putInt("FromActivity", MapActivity.MapFromSingle);
				intent.putExtras(bundle);
				search_manager.showView("SHOW_SEARCH_TO_MAP",
						intent, true);
				dismissViewDlg();
			}
		} else if (v == btn_SearchArround) {
			// Opens the search view with this POI as the centre for a nearby search.
			BaseActivity.clickItem = true;
			Intent i = new Intent();
			i.putExtra("POI", p);
			map_activity.showSearchView(i);
			dismissViewDlg();
		} else if (v == btn_Routing) {
			Intent intent = new Intent(map_activity, MapActivity.class);
			Bundle bundle = new Bundle();
			// PoiType is 0 when the point is the GPS position and 1 otherwise. The same POI is
			// passed as "Point" in both cases.
			if (isGPSPoint == true) {
				bundle.putInt("PoiType", 0);// 起点为GPS点
				bundle.putSerializable("Point", p);
			} else{
				bundle.putInt("PoiType", 1);// 起点为地图选择点
				bundle.putSerializable("Point", p);
			}

			intent.putExtras(bundle);
			map_activity.showFromToView(intent);
			dismissViewDlg();
			search_manager.revomeAllMapHeaderFooter();
		} else if (v == btn_save) {
			PoiSaveFileCookie poiCooki = DataBaseCookiHelper
					.getPoiDataBaseInstance(map_activity);
			if (poiCooki != null) {
				// clickSave holds the current favorite state. A save goes ahead only if
				// beyondCount lets it, and that check shows its own alert. Favorites are refreshed
				// after either action.
				if (clickSave == false) {
					if(beyondCount() == false){						
						poiCooki.save(curPoi);
						clickSave = true;
						btn_save.setSelected(true);
						ToastUtil.makeToast(map_activity, "收藏成功!",
								4).show();
					}
				} else {
					poiCooki.delete(curPoi.mPoint.x, curPoi.mPoint.y, curPoi.getmName());
					ToastUtil.makeToast(
							map_activity.getApplicationContext(),
							"取消收藏!",
							4).show();
					// Deleting clears the focused favorite record id.
					PoiSaveFileCookie.mFocusRecordID = -2;
					clickSave = false;
					btn_save.setSelected(false);
				}
				map_activity.refreshFavoritesPoi();
			}
		} else if (v.equals(btn_Navigate)) {
			// Without an enabled GPS provider, the user is offered the location settings screen
			// instead of navigation.
			if (!map_activity.mGpsController.isProviderEnabled()) {
				// 有选项的对话框
				final CustomDialog gpsDlg = new CustomDialog(map_activity);
				gpsDlg.setDlgTitle(R.string.caution)
				.setMsg("需要打开GPS才能导航，现在打开GPS?")
				.setPositiveButton(R.string.sure, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gpsDlg.dismiss();
						Intent it = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						map_activity.startActivity(it);
					}
				})
				.setNegativeButton(R.string.Cancel,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				gpsDlg.show();
				

			} else {
				try {
					PackageInfo packageInfo = map_activity.getPackageManager()
							.getPackageInfo(map_activity.getPackageName(), 0);
					int flags = packageInfo.applicationInfo.flags;
					String[] modeList = NaviReleaseproviders;
					// Debuggable builds offer the extra simulated navigation choice.
					if((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
						modeList = NaviDebugproviders;
					}
					// 选择导航方式的对话框
					final ListDialog naviDialog = new ListDialog(
							map_activity);
					ListAdapter la = new ArrayAdapter<String>(
							map_activity,
							R.layout.list_dialog_item_1,
							modeList);
					naviDialog.setDlgTitle(map_activity
							.getString(R.string.navi_dialog));
					naviDialog.setAdapter(la);
					naviDialog
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view, int position,
										long id) {
									naviDialog.dismiss();
									// The list position is turned into a route method by
									// Convert.getCarRouteMethod, and the result is passed on to
									// gotoAutoNaviActivity.
									gotoAutoNaviActivity(Convert.getCarRouteMethod(position));
								}
							});
					naviDialog.show();
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

			}
		} else if (v.equals(btn_Call)) {
			String call = curPoi.custom_phone;
			if (call.length() > 0) {
				// Dashes are removed and numbers are split on ';'. For example,
				// "010-1234;010-5678" gives two entries and a pick list, while "010-1234" is
				// dialed at once.
				String StrTmp = call.replace("-", "");
				final String[] nums = StrTmp.split(";");
				if (nums.length > 1) {
					// 多个号码的列表对话框
					final ListDialog dlg = new ListDialog(map_activity);
					ListAdapter la = new ArrayAdapter<String>(map_activity,
							R.layout.list_dialog_item_1, nums);
					dlg.setDlgTitle("拨打电话");
					dlg.setAdapter(la);
					dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							final String num = nums[position];
							PhoneUtil.makeCall(map_activity, num);
							dlg.dismiss();
						}
					});
					dlg.show();
				} else {
					PhoneUtil.makeCall(map_activity, nums[0]);
				}
			}
			
		} else if (v.equals(btn_Share)) {
			// 显示分享微博
			final ListDialog shareDlg = new ListDialog(map_activity);
			ListAdapter la = new ArrayAdapter<String>(map_activity,
					R.layout.list_dialog_item_1, WeiBoDB.providers);
			shareDlg.setDlgTitle(map_activity.getString(R.string.share_dialog));
			shareDlg.setAdapter(la);
			shareDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position,
						long id) {
					// Position 0 shares through MessageShared. Every other provider goes to
					// dealShare with its position.
					if(position == 0){
						MessageShared m = new MessageShared(map_activity);
						m.sharePOI(curPoi.getCopy(), null);
					}
					else{
						dealShare(position);
					}
				
					shareDlg.dismiss();
				}
			});
			shareDlg.show();
		} else if (v.equals(btn_back)) {
			goback();
		}else if (v.equals(btn_scrollUp)) {
			mScrollView.fullScroll(View.FOCUS_UP);
		}else if (v.equals(btn_Error)) {
			Intent intent = new Intent(map_activity, PosErrorBackActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("errbacktype", "pos");
			bundle.putString("atmenu", "posdetail");

			bundle.putSerializable("POI", curPoi);
			intent.putExtras(bundle);
			// The error report object is built directly from the intent and activity, not started
			// with startActivity.
			new PosErrorBackActivity(intent,
					map_activity);
		}else if (v.equals(btn_Indoormap)) {

        	// The first cpdatas entry supplies the mall id, and the POI supplies the mall name and
        	// city code.
        	if ( curPoi.cpdatas != null && curPoi.cpdatas.length>0 ) {
                Bundle bundle = new Bundle();

                bundle.putString("mallId", curPoi.cpdatas[0].getCpid());
                bundle.putString("mallName",  curPoi.getmName());
                bundle.putString("cityCode",  curPoi.getmCityCode());
                
                Intent intent = new Intent(map_activity, FloorSelectorActivity.class);
                intent.putExtras(bundle);
                map_activity.startActivity(intent);
			}

			
		}
		
	}
	
	public void goback(){
		
	
		// Back handling is delegated to the search manager, which decides what shows next.
		search_manager.onKeyBackPress();
	}

	private void gotoAutoNaviActivity(int index) {
		Bundle bundle = new Bundle();
		// The destination is the POI point, and the start point for simulation is gpsGeoPoint from
		// handleIntent.
		GeoPoint naviDestinatePoint = new GeoPoint(curPoi.mPoint.x, curPoi.mPoint.y);// 导航终点
		bundle.putSerializable("NaviDestinate", naviDestinatePoint);
		bundle.putSerializable("SimuNaviStart", gpsGeoPoint);// 导航起点
		// 设置是否是模拟导航（模拟导航调试使用）
		if(index == 5){
			bundle.putBoolean("IsSimNavi", true);
			bundle.putInt("NaviMethod", 4);
		}else{
			bundle.putBoolean("IsSimNavi", false);
			bundle.putInt("NaviMethod", index);
		}
		// If the TTS init state is 2, navigation starts at once. Otherwise the bundle is parked in
		// ttsDialog and the TTS init dialog starts navigation when it reports back.
		if(Tts.TTS_GetInitState() == 2){
			startNavi(bundle);
		}
		else{
			ttsDialog.SetObject(bundle);
			Tts.InitializeTTsDlg(map_activity, ttsDialog);
		}
	}
	
	TTSIntitialDlgObserver ttsDialog = new TTSIntitialDlgObserver() {

		@Override
		public void TTSIntitialType(int aType, Object iObject) {
			// The object is the bundle stored through SetObject. aType is not checked, so every
			// callback starts navigation.
			Bundle bundle = (Bundle) iObject;
			startNavi(bundle);
		}

	};
    
	private void startNavi(Bundle bundle)
	{
		Intent intent = new Intent(map_activity,
			FinalAutoNaviActivity.class);
		intent.putExtras(bundle);
		// Adds the flag asking the navigation screen to show on the map view.
		intent.putExtra("ShowAutoNaviOnMapView", true);
		map_activity.startActivity(intent);

	}
	
    public void dealShare(int which){
    	// Always takes the internal share path, so this method never reaches dealExternalShare.
    	dealInternalShare(which);
    }

	public void dealExternalShare(int which) {
		try {
			POI poiItem = curPoi;
			Intent intent = new Intent(map_activity, WeiBoActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("dispatch", "share");
			bundle.putString("pid", poiItem.mId);
			bundle.putString("pname", poiItem.getmName());
			if (poiItem.mPoint != null) {
				// Pixel coordinates are turned into latitude and longitude at level 20. Address
				// and phone are added only when non-empty, and any exception is printed.
				CDPoint dpt = VirtualEarthProjection.PixelsToLatLong(
						poiItem.mPoint.x, poiItem.mPoint.y,
						20);
				bundle.putString("lat", Double.toString(dpt.y));
				bundle.putString("lng", Double.toString(dpt.x));
			}
			if (poiItem.getmAddr() != null && poiItem.getmAddr().length() > 0) {
				bundle.putString("address", poiItem.getmAddr());
			}
			if (poiItem.getmPhone() != null && poiItem.getmPhone().length() > 0) {
				bundle.putString("phone", poiItem.getmPhone());
			}
			intent.putExtra("weibo", which);
			intent.putExtras(bundle);
			map_activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void dealInternalShare(int which){
		Intent intent = new Intent(map_activity, WeiBoActivity.class);
		Bundle bundle = new Bundle();
		// The provider name comes from WeiBoDB by list index. Name and address come from mName and
		// mAddress, which the setText methods filled in.
		bundle.putString("provider", WeiBoDB.getProvider(which));
		bundle.putString("poiname", mName);
		bundle.putInt("poi_x", curPoi.mPoint.x);
		bundle.putInt("poi_y", curPoi.mPoint.y);
		bundle.putString("poiaddress", mAddress);
		bundle.putString("poiPhone", curPoi.getmPhone());
		bundle.putString("poi_id", curPoi.mId);
		intent.putExtras(bundle);
		map_activity.startActivity(intent);
    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}



	/**
	 * 判断是否超过100条的限制
	 */
	public boolean beyondCount() {
		boolean res = false;
		int totalCount = 0;
		PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(map_activity);
		if (poiCooki != null)
			totalCount = poiCooki.getRecordCount();
		int count = totalCount;
		// More than 99 records blocks the save. With 99 stored, the 100th still goes through; with
		// 100 stored, the alert shows and true is returned.
		if (count > 99) {
			new AlertDialog.Builder(map_activity).setTitle(R.string.alert_tip)
					.setMessage(R.string.menu_save_needDel)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			res = true;
		}
		return res;
	}
	
	@Override
	protected void showMenu() {
		if (menu_content != null) {
			// The popup is created once and reused. The outside-touchable setting with a
			// background drawable lets taps outside close it. It is anchored bottom-right over the
			// scroll view.
			if (menu_window == null) {
				menu_window = new PopupWindow(map_activity);
				menu_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				menu_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				menu_window.setContentView(menu_content);
				// 设置menu相关属性，如：背景，焦点等等
				menu_window.setOutsideTouchable(true);
				menu_window.setBackgroundDrawable(new BitmapDrawable());

			}

			menu_window.showAtLocation(mScrollView, Gravity.BOTTOM
					| Gravity.RIGHT, 0, 0);

		}
	}
	protected void hideMenu(View v) {
		if (menu_content != null && menu_window != null) {
			// The dismiss is posted to the view's queue, so it runs after the current click has
			// been handled.
			v.post(new Runnable() {
				@Override
				public void run() {
					menu_window.dismiss();
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The menu key toggles the popup, the back key goes through goback, and both are marked as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isMenuShowing()) {
				hideMenu();
			} else {
				showMenu();
			}
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	//////////////////////////////////////////////////
	//以下为网络访问
	//////////////////////////////////////////////////
	public void startReverseGeoNetWork(int geox,int geoy,boolean bShowProgress) {
		// The module is created lazily and then reused. Its replies go to mGeoHandler, and the
		// progress display is chosen per call.
		if (mReverseGeocodeModule == null) {
			mReverseGeocodeModule = new ReverseGeocodeModule(map_activity);
		}
		mReverseGeocodeModule.setHandler(mGeoHandler);		
		mReverseGeocodeModule.setShowProgress(bShowProgress);
		mReverseGeocodeModule.startReverseGeocode(geox, geoy);
	}

	private Handler mGeoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1005 with arg1 1 counts as success and with arg1 0 as failure; any other arg1 is
			// ignored. 1006 is always a failure.
			case 1005: {
				if (msg.arg1 == 1) {
					onConnection(true);
				} else if (msg.arg1 == 0) {
					onConnection(false);
				}
				break;
			}
			case 1006: {
				onConnection(false);
				break;
			}
			}
		}
	};

	public ReverseGeocodeModule mReverseGeocodeModule = null;

	/** 处理Handler接收到的连接状态 */
	private void onConnection(boolean bOK) {
		// On success, the fetched description becomes the POI address and is shown, even if the
		// address row was hidden. On failure, only the POI's stored address changes, to the "my
		// location" string.
		if (bOK) {
			curPoi.setmAddr(mReverseGeocodeModule.getDesc(), true);
			if (mPoiAddr.getVisibility() == View.GONE) {
				mPoiAddr.setVisibility(View.VISIBLE);
			}
			mAddress = curPoi.getmAddr();
			mPoiAddr.setText(mAddress);
		} else {
			curPoi.setmAddr(map_activity.getString(R.string.LocationMe), true);
		}
	}
	
	
	@Override
	public void onWebViewPageStart(WebView webView) {
	
	}
	 @Override
	public void onWebViewPageFinished(WebView webView) {
	  	 
    	// The web view was hidden right after loadUrl and becomes visible here. An error URL hides
    	// the scroll-to-top bar. Otherwise the bar shows after one second, but only if the content
    	// is taller than the scroll view.
    	mWebView.setVisibility(View.VISIBLE);
			if (mToTopLayout != null) {
				String url =  webView.getUrl();
				if(url != null){
					if (url.contains("error")) {
						mToTopLayout.setVisibility(View.INVISIBLE);
					} else {
						mScrollView.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (canScroll()) {
									mToTopLayout.setVisibility(View.VISIBLE);
								}
							}

						}, 1000);
    		}
    	}
    }
			
	}
	
	 @Override
	public void onWebViewPageRefresh(WebView webView) {
		
	}
	 @Override
	public void onWebViewPageCanceled(WebView webView) {
	
	}
	 /**
	     * 判断是否可以滚动
	     */
	    private boolean canScroll() {
	        // Scrollable only when the first child is taller than the scroll view. With no child
	        // it returns false.
	        View child = mScrollView.getChildAt(0);
	        if (child != null) {
	            int childHeight = child.getHeight();
	            return mScrollView.getHeight() < childHeight;
	        }
	        return false;
	    }
	    

	/**
	 * 获取屏幕方向
	 */
	private int getScreenOrientation() {
		// 屏幕显示宽度
		int width = map_activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// 屏幕显示高度
		int height = map_activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Equal width and height count as vertical.
		if (width > height) {
			return SCREEN_ORIENTATION_HORIZEN;
		}
		return SCREEN_ORIENTATION_VERTICAL;
	}
	
	public void refreshCompass(){
		// A degree of 720 marks no bearing and hides the compass; distance is also hidden when it
		// is -100. Otherwise the rotation is 90 - degree - compassValue around the arrow's centre.
		// For example, a degree of 30 with a compass of 45 rotates by 15.
		if (curPoi.degree  == 720) {
			compassView.setVisibility(View.GONE);
			if(curPoi.mDistance == -100){
				distance.setVisibility(View.GONE);
			}
		} else {
			compassView.setVisibility(View.VISIBLE);
			Matrix matrix = new Matrix(); 
			matrix.postRotate((float)(90 - curPoi.degree - MapStatic.compassValue), mWidth, mHeight);
            compassView.setImageMatrix(matrix);
            compassView.postInvalidate();
		}
	}
	
	/**
	 * Set from the intent; selects the web result branch when the map image is clicked.
	 */
	private boolean isFromWeb = false;
	//重新向网络请求数据
	private void restartSetPoiFromNet(String PoiIDStr) {
		// Each call replaces the previous request object with a new one that reports to
		// handler_poi_detail_.
		poi_detail_task_ = new PoiDetailModule(map_activity, PoiIDStr);
		poi_detail_task_.setHandler(handler_poi_detail_);
		poi_detail_task_.startQuestTask();
		
	}

	private Handler handler_poi_detail_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// On a reply carrying a POI, that POI becomes current with icon id 11 and the
				// layout is rebuilt. The popup is given the newly inflated menu content, and all
				// views are then bound and filled again in that order.
				case 1001: {
					MpsPoiDetailResponsor resq = (MpsPoiDetailResponsor) msg.obj;
					if(resq != null){
						POI currPoi = resq.getPoi();
						if (currPoi != null) {
							currPoi.mIconId = 11;
							curPoi = currPoi;
							setView();
							if (menu_window != null) {
								menu_window.setContentView(menu_content);
							}
							initTitle();
							initButton();
							initImg();
							setData();
						}
					}
					break;
				}
				default:
					break;
				}
				// Runs for any message, so the progress bar is closed and the request cancelled
				// even when no POI came back.
				if(poi_detail_task_ != null) {
					poi_detail_task_.destroyProgressBar();
					poi_detail_task_.cancelNetwork();
				}
			} catch (Exception e) {
				e.toString();
			}
		}
	};

	/**
	 * Start point for navigation, taken in handleIntent either from the GPS controller or from the
	 * saved map state.
	 */
	public GeoPoint gpsGeoPoint;// 导航起点使用的当前位置
	public GeoPoint gpsPt;

    public GeoPoint loadMapState() {
    	GeoPoint pt = new GeoPoint();
    	SharedPreferences sharedPreferences = 
    		map_activity.getSharedPreferences("SharedPreferences", 0);
    	// Reads the saved map position. It falls back to fixed default values when a key is
    	// missing or stored as zero.
    	pt.x  = sharedPreferences.getInt("X", 221010326);
    	if(pt.x == 0){
    		pt.x = 221010326;
    	}
    	pt.y  = sharedPreferences.getInt("Y", 101713397);
    	if(pt.y == 0){
    		pt.y = 101713397;
    	}
    	return pt;
    }
    
    // 设置要显示的页面
	@Override
	protected void setData() {	
		// Repeats the display part of handleIntent after a rebuild. It binds scroll-up, the
		// orientation and the web view again because setView inflated fresh views.
		final String poiId = curPoi.mId;
		if (poiId != null && !poiId.equals("")) {
			setTextPoi();
			
			btn_scrollUp = (Button) findViewById(R.id.btn_scrollUp);
			btn_scrollUp.setOnClickListener(this);
			mScreenOrientation = getScreenOrientation();
			mToTopLayout = (LinearLayout) findViewById(R.id.to_top_label);
			// The detail URL is the configured base plus the POI id, the POI type and the shared
			// network parameters.
			String url = ConfigerHelper.getInstance(map_activity).getPoiDetailUrl()
					+ "?pid=" + poiId + "&pit=" + curPoi.type + new NetworkParam(map_activity).getNetworkParam();
			mWebView.initializeWebView(new JavaScriptMethods(
					map_activity, mWebView), mHandler, true);
			mWebView.setOnWebViewEventListener(this);
			if (url != null) {
				// The page loads while the view is briefly visible and then stays hidden until
				// onWebViewPageFinished shows it.
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
				mWebView.setVisibility(View.GONE);
			}		
		} else if(isGPSPoint == true) {//GPS点的显示
						
			setTextGps();
			
			mWebView.setVisibility(View.GONE);
		} else {//地址搜索的显示
			
			setTextGeo();
			mWebView.setVisibility(View.GONE);
		}
		// Points opened from favorites count as saved. Any other point is looked up by position
		// and name.
		if(isFromSave || isOpenSaveFile){
			clickSave = true;
		}else{		
			clickSave = checkSave(curPoi);		
		}
		btn_save.setSelected(clickSave);
		if(curPoi.mDistance == -100){
			distance.setVisibility(View.GONE);
		} else{
			distance.setText(MapUtil.getLengDesc(curPoi.mDistance));
		}
	}
	
	public void handleIntent(Intent intent)
	{
		// 启动方向传感器
		SensorHelper.getInstance(map_activity).startSensor(SensorManager.SENSOR_ORIENTATION);
		SensorHelper.getInstance(map_activity).setSensorListener(sensorListener);

		
		POI poi = null;
		// The scroll-to-top bar stays hidden until onWebViewPageFinished decides whether to show
		// it.
		if (mToTopLayout != null) {
			mToTopLayout.setVisibility(View.GONE);
		}
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			poi = (POI) bundle.getSerializable("POI");
			isGPSPoint = bundle.getBoolean("ISGPS",false);
			isGeoCode = bundle.getBoolean("ISGeoCode",false);
			isGeoIntent = bundle.getBoolean("ISGeoIntent",false);
			isFromSave = bundle.getBoolean("save", false);
			isFromBanner = bundle.getBoolean("isFromBanner",false);
			isFromWeb = bundle.getBoolean("isFromWeb");
			isFromBusline = bundle.getBoolean("isFromBusline");
			mLog = bundle.getString("log");
		}
		if(poi != null){
			curPoi = poi;
			// Without a GPS controller, the saved map position serves as the start point.
			// Otherwise the latest location does.
			if (map_activity.mGpsController == null) {
				gpsGeoPoint = loadMapState();
			} else {
				gpsGeoPoint = map_activity.mGpsController.getLatestLocation();
			}
			curGeoPoint = curPoi.mPoint.getCopy();
			MapStatic.centerPt = curPoi.mPoint.getCopy();
			
			GeoPoint srcPt = gpsGeoPoint;
			
			// With no controller or no fix, there is no source point. The code then takes the else
			// branch, which sets distance -100 and degree 720.
			if(map_activity.mGpsController == null || map_activity.mGpsController.mLocation == null) {
				srcPt = null;
			}
			GeoPoint dstPt = curGeoPoint;
			// A source at (0,0) is also treated as no position.
			if ((srcPt != null) && (dstPt != null)
					&& !(srcPt.x == 0 && srcPt.y == 0) ){
				curPoi.mDistance = CalculateDistane.calcDist(srcPt.x,
						srcPt.y, dstPt.x, dstPt.y);// 求出两点距离
				// isDegreeRight decides whether a bearing is computed or the 720 no-bearing marker
				// is set.
				if(map_activity.isDegreeRight()){
					curPoi.degree = (float) AngleUtil.getAngleDegree(
							srcPt.x, srcPt.y, dstPt.x, dstPt.y); //求出两点方向
                } else{
                	curPoi.degree = 720.0F;
                }
		} else{
			curPoi.mDistance = -100;
			curPoi.degree = 720.0F;
		}
		}
		if (curPoi != null) {
			initTitle();
			initButton();
			initImg();
			
			// Distance and compass are shown here only when valid. The steps below hide them again
			// in some cases.
			if (curPoi.mDistance != -100) {// 距离有效时显示距离
				distance.setVisibility(View.VISIBLE);
			}
			if (curPoi.degree  != 720.0F) {
				compassView.setVisibility(View.VISIBLE);
			}
			final String poiId = curPoi.mId;
			if (poiId != null && !poiId.equals("")) {
				setTextPoi();
				String url = ConfigerHelper.getInstance(map_activity).getPoiDetailUrl()
						+ "?pid=" + poiId + "&pit=" + curPoi.type + new NetworkParam(map_activity).getNetworkParam();
				if (url != null) {
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(url);
					mWebView.setVisibility(View.GONE);
				}		
			} else if(isGPSPoint == true) {//GPS点的显示
				setTextGps();
				mWebView.setVisibility(View.GONE);
			} else {//地址搜索的显示
				setTextGeo();
				mWebView.setVisibility(View.GONE);
			}
			
			if(isFromSave || isOpenSaveFile){
				clickSave = true;
			}else{		
				clickSave = checkSave(curPoi);		
			}
			btn_save.setSelected(clickSave);
			if(curPoi.mDistance == -100){
				distance.setVisibility(View.GONE);
			} else{
				distance.setText(MapUtil.getLengDesc(curPoi.mDistance));
			}
			
			// A geo intent whose POI has an id also starts a detail fetch, and its reply rebuilds
			// the whole view.
			if(isGeoIntent){
				String idstr = curPoi.mId;
				if (idstr != null && idstr.length() > 0) {
					restartSetPoiFromNet(idstr);
				}
			}
		}
		
	
	}

	private void getWeiboAuthor() {
		// The shared Weibo instance is created only if the activity has none. It is then set up
		// with the configured key and secret and authorized with AuthDialogListener.
		if (map_activity.mWeibo == null) {
			map_activity.mWeibo = Weibo.getInstance();
		}
		mSinaKey = ConfigerHelper.getInstance(map_activity).getSinaKey();
		mSinaSecret = ConfigerHelper.getInstance(map_activity).getSinaSecret();
		map_activity.mWeibo.setupConsumerConfig(mSinaKey, mSinaSecret);
		map_activity.mWeibo.setRedirectUrl("http://www.sina.com");
		map_activity.mWeibo.authorize(map_activity, new AuthDialogListener(), false);
	}

	// 微博授权回调
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The token and expiry from authorization are used to build the access token, which
			// also uses the stored secret. The token is saved against the device id, then sharing
			// runs with provider index 1.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			AccessToken accessToken = new AccessToken(token, mSinaSecret);
			accessToken.setExpiresTime(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			new WeiBoDB(map_activity).newSina(macAddress, "sina", token, expires_in);
			dealShare(1);
		}

		@Override
		public void onError(DialogError e) {
			// Authorization errors, cancels and exceptions each show only a long toast, and
			// nothing is shared.
			Toast.makeText(map_activity.getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(map_activity.getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(map_activity.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
