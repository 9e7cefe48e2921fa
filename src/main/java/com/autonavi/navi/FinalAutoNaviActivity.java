/*
 * Runs the turn-by-turn navigation screen over a map, either as real GPS navigation or as a
 * simulated drive. The destination comes from launch extras, from a saved Bundle, or from a
 * "navi:" URI. requestNaviLine prepares the shared AutoNaviEngine singleton; a simulated drive
 * requests its route at once, while real navigation waits for the first GPS fix delivered to the
 * broadcast receiver. The engine reports back through naviHandler messages (redraw, reroute, lane
 * info, junction images, route success or failure), which update text views, the overlay and
 * dialogs. A 5000 ms restore timer returns the map to the car after the user moves it. The
 * persisted ISINTERRUPTNETREQUEST flag carries an interrupted route request from onPause to
 * onResume, where the user can continue or leave.
 */
package com.autonavi.navi;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.MiniHandler;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.MapListener;
import com.autonavi.minimap.map.OverlayMarker;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.Projection;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;
import com.autonavi.navi.naviservice.LocationService;
import com.autonavi.navi.naviwidget.AutoNaviTrafficPanelView;
import com.autonavi.navi.naviwidget.DriveWayView;
import com.autonavi.navi.naviwidget.NaviOverlay;
import com.autonavi.navi.naviwidget.NaviRoadEnlargeView;
import com.autonavi.navi.naviwidget.PointtoDirView;
import com.autonavi.tbt.DGNaviInfor;
import com.autonavi.tbt.TmcBar;
import com.iflytek.tts.TtsService.Tts;

import java.util.StringTokenizer;

/**
 * 自定义导航和模拟导航界面
 *
 */
public class FinalAutoNaviActivity extends BaseActivity {
	/**
	 * Set as the last step of onCreate and cleared at the end of leaveFinalAutoNavi, so
	 * getInstance returns null before creation finishes and after teardown; leaveFinalAutoNavi
	 * also uses it as its run-once guard.
	 */
	private static FinalAutoNaviActivity instance = null;
	/**
	 * 地图MapView
	 */
	private MapView autonaviMapView;
	/**
	 * 横屏和竖屏view
	 */
	private View autonavititleland, autonavititleport, autonavilayoutlandbottom, autonavilayoutportbottom;
	/**
	 * 放大路口图
	 */
	private NaviRoadEnlargeView naviRoadEnlargeView;

	/**
	 * Created once by initOverlay and re-registered through add2Native when the map is rebuilt in
	 * onResume; in GL map mode it is also the thing that actually draws each frame through
	 * draw_v2.
	 */
	private NaviOverlay naviOverlay;

	/**
	 * 恢复车标
	 */
	private ImageButton resetNaviCarBut;
	/**
	 * 北向
	 */
	private ImageView northMode;
	/**
	 * Compass view; its getBound rectangle separates taps and drags on the compass from those on
	 * the map in autonaviMapListener.
	 */
	private PointtoDirView pointtoDirView;
	private DriveWayView driveWayView;
	private AutoNaviTrafficPanelView autoNaviTrafficPanelView;

	/**
	 * 是否模拟导航
	 */
	private boolean isSimNavi;
	/**
	 * 计算路径的方式(推荐、最短路程等)
	 */
	private int calcType = -1;
	/**
	 * 对话框提示内容
	 */
	private String dialogMsg = null;
	/**
	 * 模拟起点坐标
	 */
	private GeoPoint simuStartPoint = null;
	/**
	 * 终点坐标
	 */
	private GeoPoint naviDestPoint = null;
	/**
	 * 导航第三点坐标
	 */
	private GeoPoint naviThroughPoint = null;

	/**
	 * True after onCreate and false after onPause, so the first onResume following onCreate skips
	 * the map re-initialisation block and only later resumes rebuild the map state.
	 */
	boolean mMapInited = false;

	/**
	 * 标记 是否启动导航activity时解析intent出错
	 */
	private boolean error = false;

	/**
	 * Handles the three buttons. The reset button cancels the pending restore timer before
	 * restoring, so the car is not reset twice. The north button is only visible in north-up mode,
	 * so it flips the stored preference and switches to heading-up. The HUD button sets isSkip, so
	 * onPause does not pause the engine, and passes the cached guidance strings and the
	 * destination to the HUD screen; naviDestPoint must be non-null here.
	 */
	private View.OnClickListener onClick = new OnClickListener() {

		@Override
        public void onClick(View v) {
			if (autonaviMapView != null) {
				if (v == resetNaviCarBut) {
					removeCallbacks(restoreHandler, restoreRunnable);
					resetNaviCar();
				} else if (northMode == v) {
					changeNaviMapMode();
					setNaviMapMode(true);
				} else if (hudButton == v) {
					isSkip = true;
					Intent it = new Intent(FinalAutoNaviActivity.this, AutoNaviHudActivity.class);
					it.putExtra("ISSIMNAVI", isSimNavi);
					it.putExtra("NEXTROADNAMESTR", nextRoadNameStr);
					it.putExtra("RESID", resId);
					it.putExtra("RESTDISTANCESTR", restDistanceStr + "KM");
					it.putExtra("NEXTROADNAMEDISTACESTR", nextRoadNameDistaceStr);
					it.putExtra("CALCTYPE", calcType);
					it.putExtra("NaviDestinateX", naviDestPoint.x);
					it.putExtra("NaviDestinateY", naviDestPoint.y);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			}
		}

	};

	/**
	 * Set on REROUTE and not cleared anywhere shown; once true, PATHCALCSUCESS no longer calls
	 * startGPSNavi for real navigation and only adds the speed-limit layer.
	 */
	private boolean isDeviate = false;
	/**
	 * Runs on the main thread and receives the messages the engine posts after setNaviHandler;
	 * every case touches views, so it must stay on the UI looper.
	 */
	private Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新导航信息
			case Constra.REDRAW: {
				if (naviOverlay != null) {
					GeoPoint geoPoint = null;
					Point pp = null;
					// isNaviView is true while the user is browsing (overlay mode 2): the map is
					// only rotated and never re-centred, so a user drag is not undone by the next
					// redraw.
					if (AutoNaviEngine.getInstance().isNaviView()) {
						if (AutoNaviEngine.getInstance().getMapNaviMode()) {
							int nForward = AutoNaviEngine.getInstance().getCarDir();
							autonaviMapView.setMapAngle(nForward);
							//pointtoDirView指南针
							postInvalidateCps(nForward);
						} else {
							autonaviMapView.setMapAngle(0);
						}
					} else {
						// Following the car in heading-up mode rotates the map to the car heading
						// and anchors it at (nWidth/2, nHeight/3); on a 480x800 screen that is
						// screen point (240, 266).
						if (AutoNaviEngine.getInstance().getMapNaviMode()) {
							// 获取车标位置
							geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
							// 车头方向
							int nForward = AutoNaviEngine.getInstance().getCarDir();
							autonaviMapView.setMapAngle(nForward);
							// In GL mode the centre and the screen anchor pp are handed to
							// naviOverlay.draw_v2 below instead of being set on the view; in the
							// other modes the view is positioned here and repainted with
							// postInvalidate.
							if (MapContainer.mMode != MapContainer.MODE_GLMAP) {
								autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
								autonaviMapView.setMapCenterScreen(nWidth / 2, nHeight / 3);
								
							} else {
								pp = new Point(nWidth / 2, nHeight / 3);
							}
							//pointtoDirView指南针
							postInvalidateCps(nForward);
						} else {

							// 获取车标位置
							geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
							autonaviMapView.setMapAngle(0);
							if (MapContainer.mMode != MapContainer.MODE_GLMAP) {
								autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
							} else {
								pp = null;
							}
						}
					}
					// Guidance text is refreshed on every redraw tick, before the map is drawn.
					DGNaviInfor stDGNaviInfor = AutoNaviEngine.getInstance().getNaviInfo();
					updateNaviInfor(stDGNaviInfor);
					if(MapContainer.mMode == MapContainer.MODE_GLMAP){
						naviOverlay.draw_v2(autonaviMapView, geoPoint, pp);
					} else {
						autonaviMapView.postInvalidate();
					}
				}

				// The compass can move after a layout change, so its clickable rectangle is
				// recomputed from its current left and top on each redraw while it is visible.
				if (pointtoDirView != null && pointtoDirView.getVisibility() == View.VISIBLE) {
					setCanClickRect();
				}

				break;
			}
			// 刷新地图
			case 16:
				// Message 16 repaints the map without moving it; in GL mode draw_v2 gets a null
				// centre and a null anchor.
				if (autonaviMapView != null) {
					if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
						naviOverlay.draw_v2(autonaviMapView, null, null);
					} else {
						autonaviMapView.postInvalidate();
					}
				}
				break;
			// 导航结束
			case Constra.ENDNAVI: {
				if (distanceTimeText != null) {
					distanceTimeText.setText("0分钟");
				}
				// At the end of a simulated drive the screen stays open and only the engine state
				// is set; a real navigation closes the activity, which runs leaveFinalAutoNavi
				// from onDestroy.
				if (isSimNavi) {
					AutoNaviEngine.getInstance().setNaviState(true);
				} else {
					finish();
				}
				break;
			}
			// 提示偏离路线
			case Constra.REROUTE:
				// On leaving the route, the deviation flag is set, any open progress dialog is
				// closed first because destroyProgressDialog clears dialogMsg, the message is
				// spoken, the junction image is hidden, and a progress dialog is shown until the
				// new route arrives.
				isDeviate = true;
				destroyProgressDialog();
				AutoNaviEngine.getInstance().playNaviSound(0, "您已偏离路线，正在重新搜索路线");
				dialogMsg = "您已偏离路线，正在重新搜索路线";
				hideRoadEnlargePng();
				showProgressDlg();
				break;
			case Constra.SHOWLANEINFO:
				showDriveWayView(msg);
				break;
			case Constra.HIDELANEINFO:
				hideDriveWayView();
				break;
			// 路径请求成功，开始导航
			case Constra.PATHCALCSUCESS:
				// Starts GPS guidance only for the first real route; after a reroute, real
				// navigation starts nothing new, while a simulated drive always restarts
				// emulation. The speed-limit text views are bound afterwards in every case.
				destroyProgressDialog();
				if (!isSimNavi && !isDeviate) {
					AutoNaviEngine.getInstance().startGPSNavi();
				} else if (isSimNavi) {
					AutoNaviEngine.getInstance().startEmulatorNavi();
				}
				// 添加电子眼
				addElectronicEyeToLayout();
				break;
			// 网络请求路径失败
			case Constra.REQUEST_NAVILINE_FAIL:
				// Shows a one-button dialog whose OK button finishes the activity.
				destroyProgressDialog();
				dialogMsg = "线路请求失败,请稍候再试.";
				showAutoNaviTipDlg(true, null, null);
				break;
			// 显示拥堵信息条
			case Constra.CREATE_TMCBAR:
				showTmcBar((TmcBar) msg.obj);
				break;
			case Constra.CREATE_TRAFFIC_PANEL:
				createTrafficPanel(msg);
				break;
			case Constra.CREATE_ROAD_ENLARGE_PNG:
				showRoadEnlargePng(msg);
				break;
			case Constra.CREATE_RECT:
				setCanClickRect();
				break;
			case Constra.HIDE_ROAD_ENLARGE:
				hideRoadEnlargePng();
				break;
			// 路径计算失败
			case MiniHandler.REQUESTNAVIPATHFAIL:
				// arg1 selects the outcome: 2 shows a timeout dialog and 3 a data-loading dialog
				// (both finish on OK); any other value shows a toast and finishes at once.
				destroyProgressDialog();
				if (msg.arg1 == 2) {// 超时错误
					dialogMsg = "请求超时!";
					showAutoNaviTipDlg(true, null, null);
				} else if (msg.arg1 == 3) { // 数据加载出错
					dialogMsg = "数据加载失败，请检查网络设置.";
					showAutoNaviTipDlg(true, null, null);
				} else {
					ToastUtil.makeToast(getApplicationContext(), "路径计算失败.",Toast.LENGTH_LONG).show();
					finish();
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * 下一路名与距离
	 */
	private TextView nextRoadNameText, nextRoadSignDisText, distanceElectronicEyeText;
	/**
	 * 下一路名
	 */
	private String nextRoadNameStr = "欢迎使用星途导航";
	/**
	 * 当前路
	 */
	private TextView curRoadNameText, restDistance;
	/**
	 * 显示电子眼限速值
	 */
	private TextView limitSpeedText;

	/**
	 * Used in onPause to pause navigation while a call is ringing, even when the user is moving to
	 * the HUD screen.
	 */
	private TelephonyManager telephonyManager;
	/**
	 * Last guidance strings, cached so that loadLandOrPortLayout can refill freshly bound views
	 * after a rotation and the HUD intent can carry the current values.
	 */
	private String curRoadNameStr, restDistanceStr, distanceTimeTextStr, nextRoadNameDistaceStr;
	/**
	 * Last turn icon code from m_Icon; codes 0 and 1 are never drawn by updateNaviInfor or by the
	 * landscape layout.
	 */
	private int resId;
	private ImageView roadsign;
	/**
	 * Top layer of the map container that holds the speed-limit layout; replaced on each
	 * addWidgetToTopView call and emptied on teardown.
	 */
	private LinearLayout topView;
	private LinearLayout.LayoutParams params;
	private View layerView;
	/**
	 * Screen size in pixels, refreshed by getScreenInfo in onCreate, in onResume after a pause and
	 * on rotation; it is used for the car anchor and the lane view position.
	 */
	private int nWidth, nHeight;

	private ImageButton hudButton = null;

	/**
	 * Makes the receiver request the route only on the first GPS fix; onResume resets it when an
	 * interrupted request is offered again, so the next fix requests the route anew.
	 */
	private boolean isLocationSuccess = false;

	/**
	 * Registered only for real navigation, between onResume and onPause. A fix counts only when a
	 * destination exists and the location comes from the GPS provider; network fixes are ignored.
	 * The "fail" action is deliberately ignored, and the "gps.fail" action only warns the user.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("sub.autonavi.location.ok")) {
						if (naviDestPoint != null && (mGpsController != null) && (mGpsController.mLocation != null)
								&& (mGpsController.mLocation.getProvider().equals(LocationManager.GPS_PROVIDER))){
							if (!isLocationSuccess) {
								destroyProgressDialog();
								dialogMsg = "正在下载导航数据,请稍等...";
								showProgressDlg();
								simuStartPoint = new GeoPoint();
								// The fix is converted to pixel coordinates at level 20, the same
								// projection processGeoIntent uses for a URI destination, so the
								// start and the destination share one coordinate space.
								simuStartPoint.x = VirtualEarthProjection.LatLongToPixels(
										mGpsController.mLocation.getLatitude(), mGpsController.mLocation.getLongitude(),
										20).x;
								simuStartPoint.y = VirtualEarthProjection.LatLongToPixels(
										mGpsController.mLocation.getLatitude(), mGpsController.mLocation.getLongitude(),
										20).y;
								AutoNaviEngine.getInstance().onNaviGpsLocationChanged(mGpsController.mLocation);
								// With a through point the engine gets the flag true and its
								// coordinates; without one it gets false and 0.0, 0.0 as
								// placeholders.
								if (naviThroughPoint != null) {
									final boolean IS_THROUGH_POINT = true;
									AutoNaviEngine.getInstance().requestNaviLine(calcType, simuStartPoint.x,
											simuStartPoint.y, IS_THROUGH_POINT, naviThroughPoint.x, naviThroughPoint.y,
											naviDestPoint.x, naviDestPoint.y);
								} else {
									final boolean IS_THROUGH_POINT = false;
									AutoNaviEngine.getInstance().requestNaviLine(calcType, simuStartPoint.x,
											simuStartPoint.y, IS_THROUGH_POINT, 0.0, 0.0, naviDestPoint.x, naviDestPoint.y);
								}
								isLocationSuccess = true;
							}
							// Every later GPS fix is forwarded to the engine to drive the car
							// position.
							AutoNaviEngine.getInstance().onNaviGpsLocationChanged(mGpsController.mLocation);
						}
					} else if (action.equals("sub.autonavi.location.fail")) {
						// 定位失败不做处理
					} else if(action.equals("sub.autonavi.location.gps.fail")){

						// Only speaks and shows a toast; navigation state and the route are left
						// unchanged.
						AutoNaviEngine.getInstance().playNaviSound(0, "GPS信号丢失，正在重新获取");
						ToastUtil.makeToast(getApplicationContext(), "GPS信号丢失，正在重新获取...", Toast.LENGTH_LONG).show();
						
					}
				}
			}
		}

	};

	/**
	 * True when onPause paused the engine; onResume then resumes it and clears the flag.
	 */
	private boolean isPauseNavi = false;
	/**
	 * Set just before opening the HUD screen so the following onPause keeps guidance running;
	 * onResume clears it.
	 */
	private boolean isSkip = false;
	/**
	 * Zoom level that loadMapState applies on every resume.
	 */
	private int targetZoom = 17;
	/**
	 * Delay in milliseconds for the return-to-car timer started by postDelayed.
	 */
	final private int delayMillis = 5000;
	/**
	 * Every caller pairs removeCallbacks with postDelayed, so at most one restore is pending and
	 * each interaction restarts the full 5000 ms wait.
	 */
	private Handler restoreHandler = new Handler();
	private Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			resetNaviCar();
		}
	};

	/**
	 * Only handles HIDE_HUD_BUTTON, which the map listener posts 5000 ms after the last drag.
	 */
	private Handler disapperHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 隐藏HUD按钮
			case Constra.HIDE_HUD_BUTTON:
				if (hudButton != null)
					hudButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 进度条
	 */
	private ProgressDlg progressDlg = null;
	/**
	 * Holds only the two-button dialog, so onPause can dismiss it when a request was interrupted;
	 * the one-button dialog uses a local variable with the same name.
	 */
	private CustomDialog cusDlg;
	/**
	 * Map callbacks that keep the restore timer running while the user interacts with the map
	 * during navigation; level and size changes and compass clicks are ignored.
	 */
	private MapListener autonaviMapListener = new MapListener() {

		@Override
		public void onMapLevelChange(boolean changed) {
			// Do Nothing
		}

		@Override
		public void onMapSizeChange() {
			// Do Nothing
		}

		// Dragging anywhere but the compass switches to browse mode 2. It shows the reset and HUD
		// buttons, and restarts the 5000 ms return-to-car timer. The HUD button hides again after
		// 5000 ms via HIDE_HUD_BUTTON.
		@Override
		public void onUserMapTouchEvent(MotionEvent event) {
			if (AutoNaviEngine.getInstance().isStartingNavi() && event.getAction() == MotionEvent.ACTION_MOVE) {
				if (pointtoDirView == null || !pointtoDirView.getBound().contains((int) event.getX(), (int) event.getY())) {
					naviOverlay.setNaviMode(autonaviMapView, 2);
					AutoNaviEngine.getInstance().setIsNaviView(true);
					if (resetNaviCarBut != null)
						resetNaviCarBut.setVisibility(View.VISIBLE);
					if (hudButton != null)
						hudButton.setVisibility(View.VISIBLE);

					removeCallbacks(restoreHandler, restoreRunnable);
					postDelayed(restoreHandler, restoreRunnable);
					
					if(disapperHandler != null) {
						disapperHandler.removeMessages(Constra.HIDE_HUD_BUTTON);
						disapperHandler.sendEmptyMessageDelayed(Constra.HIDE_HUD_BUTTON, 5000);
					}
				}
			}
		}

		@Override
		public void onCompassClicked() {
			// Do Nothing
		}

		// Showing or clearing a map tip counts as user activity and restarts the return-to-car
		// timer.
		@Override
		public void onMapTipInfo(String tipInfo) {
			removeCallbacks(restoreHandler, restoreRunnable);
			postDelayed(restoreHandler, restoreRunnable);
		}

		@Override
		public void onMapTipClear() {
			removeCallbacks(restoreHandler, restoreRunnable);
			postDelayed(restoreHandler, restoreRunnable);
		}

		@Override
		public void onLongPress(MotionEvent motionevent) {
			if (AutoNaviEngine.getInstance().isStartingNavi()) {
				removeCallbacks(restoreHandler, restoreRunnable);
				postDelayed(restoreHandler, restoreRunnable);
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionevent) {
			// A tap inside the compass is only possible in heading-up mode, so it flips the stored
			// preference and switches to north-up; any other tap restarts the timer. The event is
			// always reported as consumed.
			if (AutoNaviEngine.getInstance().isStartingNavi() && pointtoDirView != null) {
				int x = (int) motionevent.getX();
				int y = (int) motionevent.getY();
				if (pointtoDirView.getBound().contains(x, y)) {
					changeNaviMapMode();
					setNaviMapMode(false);
				} else {
					removeCallbacks(restoreHandler, restoreRunnable);
					postDelayed(restoreHandler, restoreRunnable);

				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent motionevent) {
			// A press outside the compass restarts the timer; a press on the compass leaves it
			// alone, so the tap handler can switch modes.
			if (AutoNaviEngine.getInstance().isStartingNavi() && pointtoDirView != null) {
				int x = (int) motionevent.getX();
				int y = (int) motionevent.getY();
				if (!pointtoDirView.getBound().contains(x, y)) {
					removeCallbacks(restoreHandler, restoreRunnable);
					postDelayed(restoreHandler, restoreRunnable);
				}
			}
		}
	};

	static {
		// The native guidance and speech libraries are loaded when the class is initialised,
		// before any instance exists; a missing library fails at that point with
		// UnsatisfiedLinkError.
		System.loadLibrary("tbt");
		System.loadLibrary("Aisound");
	}

	public FinalAutoNaviActivity() {
		super();
	}

	/**
	 * A "navi:" URI launch clears the interrupt flag and uses the parsed destination; when parsing
	 * failed, fromThdPoint is null and no route is requested. Any other launch reads the
	 * simulation flag, route method and points from the extras, where SimuNaviStart and
	 * NaviThroughPos may be absent.
	 */
	@Override
	protected void handleIntent(final Intent intent) {
		if (processGeoIntent()) { // 来源于外部intent的导航请求
			changeInterrupValue(false);
			naviDestPoint = fromThdPoint;
			if (naviDestPoint == null) {
				return;
			}
		} else {
			Bundle bundle = intent.getExtras();
			isSimNavi = bundle.getBoolean("IsSimNavi");
			calcType = bundle.getInt("NaviMethod");
			naviDestPoint = (GeoPoint) bundle.getSerializable("NaviDestinate");
			simuStartPoint = (GeoPoint) bundle.getSerializable("SimuNaviStart");
			naviThroughPoint = (GeoPoint) bundle.getSerializable("NaviThroughPos");
		}
		requestNaviLine();
	}

	/**
	 * Does nothing while the interrupt flag is set; onResume then offers to continue instead.
	 * Otherwise it shows the progress dialog, initialises the engine the first time or stops a
	 * running one, applies the traffic-broadcast preference, and hands over the simulation flag
	 * and naviHandler. Only a simulated drive requests the route here, from simuStartPoint, which
	 * must be non-null, and without a through point; real navigation waits for the receiver's
	 * first GPS fix.
	 */
	private void requestNaviLine() {
		SharedPreferences sharedPreferences = getSharedPreferences("INTERRUPTNETREQUEST", MODE_PRIVATE);
		boolean isInterruptNetRequest = sharedPreferences.getBoolean("ISINTERRUPTNETREQUEST", false);
		if (!isInterruptNetRequest) {
			if (isSimNavi) {
				dialogMsg = "正在下载导航数据,请稍等...";
			} else {
				dialogMsg = "等待GPS定位结果...";
			}
			showProgressDlg();
			if (!AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
				AutoNaviEngine.getInstance().initNaviEngine(getApplicationContext());
			} else {
				AutoNaviEngine.getInstance().stopAutoNaviEngine();
			}
			SharedPreferences autoNaviSetSharedPreferences = getSharedPreferences("SharedPreferences",
					Context.MODE_PRIVATE);
			AutoNaviEngine.getInstance().openTrafficeRadio(autoNaviSetSharedPreferences.getBoolean("RoadStatusPlay", true));
			AutoNaviEngine.getInstance().setIsEmulatorNavi(isSimNavi);
			AutoNaviEngine.getInstance().setNaviHandler(naviHandler);
			if (isSimNavi) {
				AutoNaviEngine.getInstance().requestNaviLine(calcType, simuStartPoint.x, simuStartPoint.y, false, 0.0,
						0.0, naviDestPoint.x, naviDestPoint.y);
			}
		}

	}

	/**
	 * Set to MapFromGeoIntent for a URI launch, so leaveFinalAutoNavi does not restart
	 * LocationService for that case.
	 */
	private int mFromActivity;
	public static final int MapFromGeoIntent = 1004;
	// 来源于外部Intent的目的地坐标
	private GeoPoint fromThdPoint;
	private TextView distanceTimeText;

	/**
	 * Returns true for any "navi:" URI, even a malformed one. substring(5) drops the "navi:"
	 * prefix and the rest is split on commas: for "navi:39.9,116.4,1,2,x" lat is 39.9, lon is
	 * 116.4, the third token 1 turns on the offset, calcType becomes 2, and "x" goes to
	 * NetworkParam.setSa. For "navi:39.9,116.4" calcType keeps -1. A token that fails to parse
	 * sets error.
	 */
	private boolean processGeoIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null && action.equals("com.autonavi.minimap.ACTION")) {
			mFromActivity = MapFromGeoIntent;
			String url = intent.getDataString();
			if (url != null) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme.equals("navi")) {
					url = url.substring(5);
					boolean offset = false;
					StringTokenizer stkt = new StringTokenizer(url, ",");
					double lat = 0.0;
					double lon = 0.0;
					int j = 0;
					while (stkt.hasMoreTokens()) {
						try {
							String tempStr = stkt.nextToken();
							if (j == 0) {
								lat = Double.parseDouble(tempStr);
							} else if (j == 1) {
								lon = Double.parseDouble(tempStr);
							} else if (j == 2 && Integer.parseInt(tempStr) == 1) {
								offset = true;
							} else if (j == 3) {
								calcType = Integer.parseInt(tempStr);
							} else if (j == 4) {
								NetworkParam net = new NetworkParam(this);
								net.setSa(tempStr);
							}
							j++;
						} catch (Exception e) {
							error = true;
						}
					}
					// On a parse error only a dialog is shown and fromThdPoint stays null, so
					// handleIntent asks for no route and the location receiver takes no fix.
					if (error) {
						new CustomDialog(this).setDlgTitle(R.string.has_wrong).setMsg(R.string.para_wrong).setPositiveButton(R.string.sure, null).show();
					} else {
						// The coordinates become level-20 pixel coordinates; with the offset flag,
						// the point is replaced by the result of Projection.offsetCoordinat on
						// those pixels.
						Point point = VirtualEarthProjection.LatLongToPixels(lat, lon, 20);
						fromThdPoint = new GeoPoint();
						fromThdPoint.x = point.x;
						fromThdPoint.y = point.y;
						if (offset) {
							fromThdPoint = Projection.offsetCoordinat(point.x, point.y);
						}
					}
					// Stops an engine that is already running, for example from an earlier
					// navigation, before the new request.
					if (AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
						AutoNaviEngine.getInstance().stopAutoNaviEngine();
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops LocationService while this screen runs; leaveFinalAutoNavi restarts it. A fresh launch
	 * clears the interrupt flag and reads the intent, while a recreation reads the saved Bundle.
	 * initWidget must come before initOverlay and bindOverlayToMapLayout, since both need
	 * autonaviMapView; mMapInited is set so the first onResume skips its rebuild block.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.finalautonavilayout);
		stopService(new Intent(this, LocationService.class));
		if (savedState == null) {
			changeInterrupValue(false);
			handleIntent(getIntent());
		} else {
			handleIntent(savedState);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getScreenInfo();
		initWidget();

		initOverlay();

		bindOverlayToMapLayout();

		mMapInited = true;
		instance = this;
	}

	/**
	 * Returns null before onCreate completes and after leaveFinalAutoNavi.
	 */
	public static FinalAutoNaviActivity getInstance() {
		return instance;
	}

	/**
	 * 处理存储的Bundle
	 *
	 * @param savedInstanceState
	 */
	private void handleIntent(Bundle savedInstanceState) {
		// Reads the keys written by onSaveInstanceState, which are also the names of the launch
		// extras.
		naviDestPoint = (GeoPoint) savedInstanceState.getSerializable("NaviDestinate");
		simuStartPoint = (GeoPoint) savedInstanceState.getSerializable("SimuNaviStart");
		isSimNavi = savedInstanceState.getBoolean("IsSimNavi");
		calcType = savedInstanceState.getInt("NaviMethod");
		naviThroughPoint = (GeoPoint) savedInstanceState.getSerializable("NaviThroughPos");
		requestNaviLine();
	}

	/**
	 * 初始化UI控件
	 */
	private void initWidget() {
		// Picks the vector or the GL map view according to MapContainer.mMode and shares it with
		// the engine and the static OverlayMarker.mMapView; a mode that is neither leaves
		// autonaviMapView null.
		mMapContainer = (MapContainer) this.findViewById(R.id.autonaviMapView);
		mMapContainer.isCompassVisible = false;
		if (MapContainer.mMode == MapContainer.MODE_VMAP) {
			autonaviMapView = mMapContainer.mVMap;
		} else if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			autonaviMapView = mMapContainer.mGLMap;
		}
		AutoNaviEngine.getInstance().setMapView(autonaviMapView);
		OverlayMarker.mMapView = autonaviMapView;
		autonaviMapView.onResume();

		this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		this.distanceElectronicEyeText = (TextView) findViewById(R.id.distanceElectronicEyeText);

		northMode = (ImageView) findViewById(R.id.north);
		resetNaviCarBut = (ImageButton) findViewById(R.id.GpsButton);
		pointtoDirView = (PointtoDirView) findViewById(R.id.pointtoDirView);
		this.hudButton = (ImageButton) findViewById(R.id.hudButton);
		curRoadNameText = (TextView) findViewById(R.id.curRoadNameText);

		autonavititleland = findViewById(R.id.autonavititleland);
		autonavititleport = findViewById(R.id.autonavititleport);
		autonavilayoutlandbottom = findViewById(R.id.autonavilayoutlandbottom);
		autonavilayoutportbottom = findViewById(R.id.autonavilayoutportbottom);

		this.naviRoadEnlargeView = (NaviRoadEnlargeView) findViewById(R.id.naviRoadEnlargeView);
		addWidgetToTopView();
		setWidgetListener();
	}

	/**
	 * Empties any previous top layer, then inflates the speed-limit layout into the container's
	 * top view. params is kept in a field so addElectronicEyeToLayout can later set its top
	 * margin.
	 */
	private void addWidgetToTopView() {
		// 添加电子眼限速图层
		if (topView != null) {
			topView.removeAllViews();
			topView.destroyDrawingCache();
			topView = null;
		}
		topView = mMapContainer.getTopView();
		layerView = getLayoutInflater().inflate(R.layout.autonavilayout_electroniceye_limitspeed, null);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topView.addView(layerView, params);
	}

	/**
	 * 添加电子眼限速提示
	 */
	private void addElectronicEyeToLayout() {
		// The top margin of the speed-limit layer is nHeight/8 in landscape and nHeight/6 in
		// portrait: 480 px tall gives 60, 800 px tall gives 133, and any other orientation gives
		// 0. It needs params and layerView from addWidgetToTopView, and it rebinds the text fields
		// to layerView, replacing the view found in the activity layout.
		this.limitSpeedText = null;
		this.distanceElectronicEyeText = null;
		int y = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			y = nHeight / 8;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			y = nHeight / 6;
		}
		params.setMargins(0, y, 0, 0);

		this.limitSpeedText = (TextView) layerView.findViewById(R.id.limitSpeedText);
		this.distanceElectronicEyeText = (TextView) layerView.findViewById(R.id.distanceElectronicEyeText);
	}

	private void setWidgetListener() {
		// Needs initWidget to have set autonaviMapView and the three buttons.
		autonaviMapView.setMapListener(autonaviMapListener);
		resetNaviCarBut.setOnClickListener(onClick);
		northMode.setOnClickListener(onClick);
		this.hudButton.setOnClickListener(onClick);
	}

	/**
	 * An undefined orientation leaves the current layout as it is.
	 */
	private void loadTitleBackground() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandOrPortLayout(true);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadLandOrPortLayout(false);
		}
	}

	/**
	 * 根据横竖屏切换界面
	 *
	 * @param isLandScape
	 *            是否为横屏
	 */
	private void loadLandOrPortLayout(boolean isLandScape) {
		// Shows one pair of title and bottom views, hides the other, and rebinds the text-view
		// fields to the visible pair, so updateNaviInfor writes to what is on screen. The new
		// views are filled from the cached strings. Landscape skips icon codes 0 and 1, while
		// portrait sets the icon for any code.
		if (isLandScape) {
			if (autonavititleport != null)
				autonavititleport.setVisibility(View.GONE);
			if (autonavilayoutportbottom != null)
				autonavilayoutportbottom.setVisibility(View.GONE);
			if (autonavititleland != null) {
				autonavititleland.setVisibility(View.VISIBLE);
				nextRoadNameText = (TextView) autonavititleland.findViewById(R.id.nextRoadNameText);
				nextRoadNameText.setText(nextRoadNameStr);
				roadsign = (ImageView) autonavititleland.findViewById(R.id.roadsign);
				if (resId != 0 && resId != 1) {
					roadsign.setImageResource(AutoNaviEngine.getInstance().getDrawableID("sou", resId));
				}
				nextRoadSignDisText = (TextView) autonavititleland.findViewById(R.id.nextRoadSignDisText);
				if (nextRoadNameDistaceStr != null)
					nextRoadSignDisText.setText(nextRoadNameDistaceStr);
			}
			if (autonavilayoutlandbottom != null) {
				autonavilayoutlandbottom.setVisibility(View.VISIBLE);
				curRoadNameText = (TextView) autonavilayoutlandbottom.findViewById(R.id.curRoadNameText);
				curRoadNameText.setText(curRoadNameStr);
				restDistance = (TextView) autonavilayoutlandbottom.findViewById(R.id.restDistance);
				restDistance.setText(restDistanceStr);
				distanceTimeText = (TextView) autonavilayoutlandbottom.findViewById(R.id.distanceTimeText);
				distanceTimeText.setText("(" + distanceTimeTextStr + ")");
			}
		} else {
			if (autonavititleport != null) {
				autonavititleport.setVisibility(View.VISIBLE);
				nextRoadNameText = (TextView) autonavititleport.findViewById(R.id.nextRoadNameText);
				nextRoadNameText.setText(nextRoadNameStr);
				roadsign = (ImageView) autonavititleport.findViewById(R.id.roadsign);
				roadsign.setImageResource(AutoNaviEngine.getInstance().getDrawableID("sou", resId));
				nextRoadSignDisText = (TextView) autonavititleport.findViewById(R.id.nextRoadSignDisText);
				if (nextRoadNameDistaceStr != null)
					nextRoadSignDisText.setText(nextRoadNameDistaceStr);
			}
			if (autonavilayoutportbottom != null) {
				autonavilayoutportbottom.setVisibility(View.VISIBLE);
				curRoadNameText = (TextView) autonavilayoutportbottom.findViewById(R.id.curRoadNameText);
				curRoadNameText.setText(curRoadNameStr);
				restDistance = (TextView) autonavilayoutportbottom.findViewById(R.id.restDistance);
				restDistance.setText(restDistanceStr);
				distanceTimeText = (TextView) autonavilayoutportbottom.findViewById(R.id.distanceTimeText);
				distanceTimeText.setText("(" + distanceTimeTextStr + ")");
			}
			if (autonavititleland != null)
				autonavititleland.setVisibility(View.GONE);
			if (autonavilayoutlandbottom != null)
				autonavilayoutlandbottom.setVisibility(View.GONE);
		}

	}

	/**
	 * The first call creates the overlay; later calls, after the map was paused and resumed,
	 * re-register the existing overlay with the native map.
	 */
	private void initOverlay() {

			if (naviOverlay == null) {
				naviOverlay = new NaviOverlay(this, autonaviMapView);
			} else {
				naviOverlay.add2Native(autonaviMapView);
			}
			AutoNaviEngine.getInstance().setNaviEngineContext(getApplicationContext());

	}

	private void bindOverlayToMapLayout() {
		// 自动导航固有层
		if (autonaviMapView != null) {
			// Clearing first makes naviOverlay the only overlay and keeps repeated calls in
			// onResume from adding it twice.
			autonaviMapView.getOverlays().clear();

			if (naviOverlay != null) {
				autonaviMapView.getOverlays().add(naviOverlay);
				naviOverlay.setMapView(autonaviMapView);
			}
		}
	}

	private void setCanClickRect() {
		if (pointtoDirView != null) {
			// Recomputes the compass hit area from its current position; called after lanes or
			// layout change the screen.
			pointtoDirView.setCanClickRect(pointtoDirView.getLeft(), pointtoDirView.getTop());
		}
	}

	private void getScreenInfo() {
		// The default display's current size; after a rotation, width and height swap, e.g.
		// 480x800 becomes 800x480.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		nWidth = outMetrics.widthPixels;
		nHeight = outMetrics.heightPixels;
	}

	private void showRoadEnlargePng(Message msg) {
		// Draws the junction background and arrow from the byte arrays and sizes in the message
		// Bundle, then slides the view in; with no Bundle nothing happens.
		if (msg != null) {
			Bundle bundle = msg.getData();
			if (bundle != null && naviRoadEnlargeView != null) {
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.autonavi_title_in);
				naviRoadEnlargeView.showRoadEnlargePng(bundle.getByteArray("BACKGROUNDBYTEARR"),
						bundle.getByteArray("ARROWBYTEARR"), bundle.getInt("BACKGROUNDBYTEARRSIZE"),
						bundle.getInt("ARROWBYTEARRSIZE"));
				naviRoadEnlargeView.setVisibility(View.VISIBLE);
				naviRoadEnlargeView.startAnimation(operatingAnim);
				naviRoadEnlargeView.postInvalidate();
			}
		}
	}

	private void hideRoadEnlargePng() {
		// Only runs when the view is not already GONE. Its bitmaps are released and the view
		// hidden in onAnimationEnd, so the image stays visible while it slides out.
		if (naviRoadEnlargeView != null && naviRoadEnlargeView.getVisibility() != View.GONE) {
			Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.header_view_out);
			operatingAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					naviRoadEnlargeView.recycleRecource();
					naviRoadEnlargeView.setVisibility(View.GONE);
				}
			});
			naviRoadEnlargeView.startAnimation(operatingAnim);
		}
	}

	/**
	 * Turns the compass needle to the car heading and repaints it.
	 */
	private void postInvalidateCps(int nForward) {
		if (pointtoDirView != null) {

			pointtoDirView.setPointToFlagAngle(nForward);
			pointtoDirView.postInvalidate();
		}

	}

	/**
	 * 设置交通路况显示面板信息
	 */
	private void showTmcBar(TmcBar tmcBar) {
	}

	/**
	 * 更新导航信息显示<br>
	 *
	 * @param stDGNaviInfor
	 *            导航传递参数
	 */
	private void updateNaviInfor(DGNaviInfor stDGNaviInfor) {

		// 参数赋值
		if (stDGNaviInfor == null) {
			return;
		}

		// Nothing is updated once the overlay or the map has been released by leaveFinalAutoNavi.
		if (naviOverlay == null || autonaviMapView == null) {
			return;
		}

		// 当前路名
		curRoadNameStr = stDGNaviInfor.m_CurRoadName;
		if (curRoadNameText != null && curRoadNameStr != null) {
			curRoadNameText.setText(curRoadNameStr);
		}

		// 下一条路名
		nextRoadNameStr = stDGNaviInfor.m_NextRoadName;
		if (nextRoadNameText != null && nextRoadNameStr != null) {
			nextRoadNameText.setText(nextRoadNameStr);
		}

		// 赋图标值
		if (roadsign != null) {
			// resId is cached only while an icon view is bound; codes 0 and 1 leave the previous
			// image in place.
			resId = stDGNaviInfor.m_Icon;
			if (resId != 0 && resId != 1) {
				roadsign.setImageResource(AutoNaviEngine.getInstance().getDrawableID("sou", resId));
			}
		}

		// 限速
		if (stDGNaviInfor.m_CameraSpeed != 0 && this.limitSpeedText != null) {
			// A camera speed of 60 is shown as the text "60"; zero hides the limit.
			this.limitSpeedText.setText("" + stDGNaviInfor.m_CameraSpeed);
			this.limitSpeedText.setVisibility(View.VISIBLE);
		} else if (stDGNaviInfor.m_CameraSpeed == 0 && this.limitSpeedText != null) {
			this.limitSpeedText.setVisibility(View.GONE);
		}

		// 电子眼
		if (this.distanceElectronicEyeText != null && stDGNaviInfor.m_CameraDist == -1) {
			// A camera distance of -1 hides the view; any other value, e.g. 350, is shown as
			// "350m".
			this.distanceElectronicEyeText.setVisibility(View.GONE);
		} else if (this.distanceElectronicEyeText != null) {
			this.distanceElectronicEyeText.setVisibility(View.VISIBLE);
			this.distanceElectronicEyeText.setText("" + stDGNaviInfor.m_CameraDist + "m");
		}

		if (nextRoadSignDisText != null) {
			// The engine formats the segment and route distances and the remaining time; each
			// string is cached only while its view exists.
			nextRoadNameDistaceStr = AutoNaviEngine.getInstance().switchStrFromMeter(stDGNaviInfor.m_SegRemainDis);
			if (nextRoadNameDistaceStr != null) {
				nextRoadSignDisText.setText(nextRoadNameDistaceStr);
			}
		}
		// 剩余距离
		if (restDistance != null) {
			restDistanceStr = AutoNaviEngine.getInstance().getRestDistance(stDGNaviInfor.m_RouteRemainDis);
			restDistance.setText(restDistanceStr);
		}
		// 剩余时间
		if (distanceTimeText != null) {
			distanceTimeTextStr = AutoNaviEngine.getInstance().getRestTime(stDGNaviInfor.m_RouteRemainTime);
			distanceTimeText.setText("(" + distanceTimeTextStr + ")");
		}
	}

	/**
	 * If a request was interrupted, isLocationSuccess is reset and the continue-or-exit dialog is
	 * offered. After a pause the map is rebuilt (render, widgets, speed-limit layer, overlay) in
	 * that order, since the layer needs the new top view. Then the handler is re-attached, the
	 * layout matches the orientation, the map state and settings are reloaded, the receiver is
	 * registered, and a REDRAW refreshes the screen at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("INTERRUPTNETREQUEST", MODE_PRIVATE);
		boolean isInterruptNetRequest = sharedPreferences.getBoolean("ISINTERRUPTNETREQUEST", false);
		if (isInterruptNetRequest) {
			isLocationSuccess = false;
			dialogMsg = "导航已暂停,是否继续导航";
			showAutoNaviTipDlg(false, "继续", "退出");
		}
		OverlayMarker.clearCache();
		
		if (!mMapInited && autonaviMapView != null) {
			autonaviMapView.renderResume();
			OverlayMarker.mMapView = autonaviMapView;
			autonaviMapView.onResume();
			
			getScreenInfo();
			addWidgetToTopView();
			addElectronicEyeToLayout();
			initOverlay();
			bindOverlayToMapLayout();
		}

		AutoNaviEngine.getInstance().setNaviHandler(naviHandler);
		loadTitleBackground();
		loadMapState(); // 在loadmapState中调用onResumeNaviStatus();
		registerUpdateLocation();
        // The engine is resumed when this screen paused it or when not returning from the HUD, and
        // only if the engine is not paused on its own and navigation has started. Back from the
        // HUD with no ringing call, isSkip is true and isPauseNavi false, so no resume call is
        // made.
        if ((isPauseNavi || !isSkip) && (!AutoNaviEngine.getInstance().isPauseNavi())
                && (AutoNaviEngine.getInstance().isStartingNavi()))
		{
			AutoNaviEngine.getInstance().resumeAutoNavi();
			isPauseNavi = false;
		}
		isSkip = false;
		
		if(naviHandler != null) {
			naviHandler.sendEmptyMessage(Constra.REDRAW);
		}
		
        
	}

	/**
	 * 界面从后台恢复执行该方法
	 */
	private void onResumeNaviStatus() {
		// Applies the settings again: ScreenMode true locks portrait, NaviMapMode (default true,
		// heading-up) sets the map mode, "traffic" (default false) toggles live traffic, and
		// RoadStatusPlay (default true) toggles traffic broadcasts.
		SharedPreferences autoNaviSetSharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		boolean isLockScreenPort = autoNaviSetSharedPreferences.getBoolean("ScreenMode", false);
		if (isLockScreenPort) {
			// 锁定竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 不锁定方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		AutoNaviEngine.getInstance().setMapNaviMode(autoNaviSetSharedPreferences.getBoolean("NaviMapMode", true));
		setNaviMapMode(AutoNaviEngine.getInstance().getMapNaviMode());

		boolean isOpenTraffic = autoNaviSetSharedPreferences.getBoolean("traffic", false);
		if (autonaviMapView != null) {
			autonaviMapView.setTrafficState(isOpenTraffic);
			// 刷新以显示实时交通状况
			autonaviMapView.postInvalidate();
		}
		AutoNaviEngine.getInstance().openTrafficeRadio(autoNaviSetSharedPreferences.getBoolean("RoadStatusPlay", true));
	}

	private void registerUpdateLocation() {
		// Paired with the unregister call in onPause under the same isSimNavi check, so
		// registration and unregistration stay balanced.
		if (!isSimNavi) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("sub.autonavi.location.ok");
			intentFilter.addAction("sub.autonavi.location.fail");
			intentFilter.addAction("sub.autonavi.location.gps.fail");
			registerReceiver(br, intentFilter);
		}
	}

	/**
	 * An open progress dialog means a route request is still running: it is cancelled, and the
	 * interrupt flag is stored so onResume can offer to continue. A stored flag also dismisses the
	 * two-button dialog, so onResume shows a fresh one. The engine is paused and speech is stopped
	 * when a call is ringing or when not moving to the HUD.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapInited = false;
		if((progressDlg != null) && (progressDlg.isShowing())) {
			destroyProgressDialog();
			AutoNaviEngine.getInstance().cancelNetWork();
			dialogMsg = "导航已暂停,是否继续导航";
			changeInterrupValue(true);
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("INTERRUPTNETREQUEST", MODE_PRIVATE);
		boolean isNetInterrupt = sharedPreferences.getBoolean("ISINTERRUPTNETREQUEST", false);
		if(cusDlg != null && isNetInterrupt) {
			cusDlg.dismiss();
			cusDlg = null;
		}
		if ((this.telephonyManager != null && this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)
				|| !isSkip) {
			isPauseNavi = true;
			AutoNaviEngine.getInstance().pauseAutoNavi();
			//其他界面将导航切入后台后，判断Tts播音是否停止，如果未停止则停止播音
			if(Tts.JniIsCreated()){
				Tts.JniStop();
			}
		}
		if(!isSimNavi) {
			unregisterReceiver(br);
		}
		OverlayMarker.clearCache();
		autonaviMapView.renderPause();
	}

	private void loadMapState() {
		// Re-centres on the car at targetZoom (17), then reapplies the stored settings through
		// onResumeNaviStatus.
		if (autonaviMapView != null) {
			// 获取车标位置
			GeoPoint gp = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
			autonaviMapView.getController().setCenter(gp);
			autonaviMapView.getController().setZoom(targetZoom);
			// 从后台返回时要根据AutoNaviSetActivity中的记录重新设置地图显示状体
			// 地图方向或锁屏方向
			onResumeNaviStatus();
		}
	}

	private void hideDriveWayView() {
		// Hides the lane view, frees its bitmaps, and recomputes the compass hit area.
		if (driveWayView != null) {
			driveWayView.setVisibility(View.GONE);
			driveWayView.recycleDriveWayViewRescource();
		}

		setCanClickRect();
	}

	private void createTrafficPanel(Message msg) {
		// Passes the panel size and bytes from the message Bundle to the traffic panel view, if
		// there is one.
		if (msg != null) {
			Bundle bundle = msg.getData();
			int iSize = bundle.getInt("TRAFFICPANELSIZE");
			byte[] panelBuf = bundle.getByteArray("TRAFFICPANELBYTEARRAY");
			if (autoNaviTrafficPanelView != null) {
				autoNaviTrafficPanelView.buildTrafficPanelBitmap(iSize, panelBuf);
				autoNaviTrafficPanelView.invalidate();
			}
		}
	}

	private void showDriveWayView(Message msg) {
		// The lane bitmap is drawn only when both arrays are present and is positioned from the
		// screen size; the compass rectangle is refreshed in either case.
		if (this.driveWayView != null) {
			Bundle bundle = msg.getData();
			byte[] laneBackInfo = bundle.getByteArray("laneBackInfo");
			byte[] laneSelectInfo = bundle.getByteArray("laneSelectInfo");
			if (laneBackInfo != null && laneSelectInfo != null) {
				this.driveWayView.loadDriveWayBitmap(laneBackInfo, laneSelectInfo);
				driveWayView.setBitmapPosition(nWidth, nHeight);
				this.driveWayView.setVisibility(View.VISIBLE);
				this.driveWayView.invalidate();
			}
			setCanClickRect();
		}
	}

	/**
	 * The views are rebound first, then getScreenInfo reads the new size, and only then is the
	 * speed-limit margin recomputed, since it uses nHeight.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadLandOrPortLayout(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandOrPortLayout(true);
		}
		// 切换横竖屏重新获取宽高像素
		getScreenInfo();

		addElectronicEyeToLayout();
		setCanClickRect();
		showTmcBar(null);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * true means heading-up: the compass is shown and the north button hidden. While the user is
	 * browsing, overlay mode 2 is kept, the map is only rotated to the heading, and the timer
	 * restarts; otherwise mode 0 follows the car, anchored at (nWidth/2, nHeight/3). false means
	 * north-up: angle 0, mode 2 while browsing or mode 1 centred on the car. Only the engine's
	 * mode is updated; the preference is written by changeNaviMapMode.
	 */
	private void setNaviMapMode(boolean bNaviMode) {

		if (autonaviMapView != null) {
			if (bNaviMode) {
				if (northMode != null) {
					northMode.setVisibility(View.GONE);
				}

				if (pointtoDirView != null) {
					pointtoDirView.setVisibility(View.VISIBLE);
					pointtoDirView.postInvalidate();
				}

				if (AutoNaviEngine.getInstance().isNaviView()) {
					naviOverlay.setNaviMode(autonaviMapView, 2);


					int nForward = AutoNaviEngine.getInstance().getCarDir();
					autonaviMapView.setMapAngle(nForward);
					removeCallbacks(restoreHandler, restoreRunnable);
					postDelayed(restoreHandler, restoreRunnable);
				} else {
					naviOverlay.setNaviMode(autonaviMapView, 0);

					// 获取车标位置
					GeoPoint p = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
					// 车头方向
					int nForward = AutoNaviEngine.getInstance().getCarDir();
					autonaviMapView.setMapAngle(nForward);
					autonaviMapView.setMapCenter(p.x, p.y);
					autonaviMapView.setMapCenterScreen(nWidth / 2, nHeight / 3);
					postInvalidateCps(nForward);
				}

			} else {
				if (northMode != null) {
					northMode.setVisibility(View.VISIBLE);
				}

				if (pointtoDirView != null) {
					pointtoDirView.setVisibility(View.GONE);
				}
				if (AutoNaviEngine.getInstance().isNaviView()) {
					naviOverlay.setNaviMode(autonaviMapView, 2);


					// 北向
					autonaviMapView.setMapAngle(0);

					removeCallbacks(restoreHandler, restoreRunnable);
					postDelayed(restoreHandler, restoreRunnable);
				} else {
					naviOverlay.setNaviMode(autonaviMapView, 1);

					// 获取车标位置
					GeoPoint p = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
					// 北向
					autonaviMapView.setMapAngle(0);
					autonaviMapView.setMapCenter(p.x, p.y);
				}
			}
			autonaviMapView.postInvalidate();
			AutoNaviEngine.getInstance().setMapNaviMode(bNaviMode);
		}

	}

	/**
	 * Only flips the stored NaviMapMode (default true) and does not touch the map; callers follow
	 * with setNaviMapMode. commit writes synchronously, so the next onResumeNaviStatus reads the
	 * new value.
	 */
	private void changeNaviMapMode() {
		SharedPreferences autoNaviSetSharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		autoNaviSetSharedPreferences.edit()
				.putBoolean("NaviMapMode", !autoNaviSetSharedPreferences.getBoolean("NaviMapMode", true)).commit();
	}

	/**
	 * The null check covers calls that arrive after leaveFinalAutoNavi has set restoreHandler to
	 * null.
	 */
	private void removeCallbacks(Handler iHandler, Runnable iRun) {
		if (iHandler != null)
			iHandler.removeCallbacks(iRun);
	}

	/**
	 * Schedules the runnable delayMillis (5000 ms) from now; it does nothing once the handler is
	 * null.
	 */
	private void postDelayed(Handler iHandler, Runnable iRun) {
		if (iHandler != null)
			iHandler.postDelayed(iRun, delayMillis);
	}

	/**
	 * Returns from browsing to following the car in the stored mode: heading-up uses overlay mode
	 * 0, the car heading and the (nWidth/2, nHeight/3) anchor, while north-up uses mode 1 at angle
	 * 0. It hides the reset button and clears isNaviView so redraws follow the car again.
	 */
	private void resetNaviCar() {
		if (autonaviMapView != null) {

			if (AutoNaviEngine.getInstance().getMapNaviMode()) {
				naviOverlay.setNaviMode(autonaviMapView, 0);

				// 获取车标位置
				GeoPoint p = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
				// 车头方向
				int nForward = AutoNaviEngine.getInstance().getCarDir();
				autonaviMapView.setMapAngle(nForward);
				autonaviMapView.setMapCenter(p.x, p.y);
				autonaviMapView.setMapCenterScreen(nWidth / 2, nHeight / 3);

				if (northMode != null && (northMode.getVisibility() == View.VISIBLE)) {
					northMode.setVisibility(View.GONE);
				}

				if (pointtoDirView != null) {
					pointtoDirView.setVisibility(View.VISIBLE);
					pointtoDirView.setPointToFlagAngle(nForward);
				}
			} else {

				naviOverlay.setNaviMode(autonaviMapView, 1);

				// 获取车标位置
				GeoPoint p = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
				// 北向
				autonaviMapView.setMapAngle(0);
				autonaviMapView.setMapCenter(p.x, p.y);


				if (pointtoDirView != null && (pointtoDirView.getVisibility() == View.VISIBLE)) {
					pointtoDirView.setVisibility(View.GONE);
				}
				if (northMode != null) {
					northMode.setVisibility(View.VISIBLE);
				}
			}

			autonaviMapView.postInvalidate();
			resetNaviCarBut.setVisibility(View.GONE);
			AutoNaviEngine.getInstance().setIsNaviView(false);
		}
	}

	@Override
	protected void onDestroy() {
		leaveFinalAutoNavi();
		super.onDestroy();
	}

	/**
	 * The instance guard makes a second call do nothing. Views and bitmaps are released, the
	 * interrupt flag is cleared, LocationService is restarted unless the launch came from a URI,
	 * and the engine is stopped. All handler messages are removed before the handlers are nulled,
	 * so the null-guarded helpers and listeners skip them afterwards. The map is destroyed last.
	 */
	public void leaveFinalAutoNavi() {
		if (instance != null) {
				if (topView != null) {
					topView.removeAllViews();
					topView = null;
				}
				
				if(naviRoadEnlargeView != null) {
					naviRoadEnlargeView.recycleRecource();
					naviRoadEnlargeView = null;
				}
				changeInterrupValue(false);
				if (mFromActivity != MapFromGeoIntent) {
					startService(new Intent(this, LocationService.class));
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				dialogMsg = null;
				if (naviOverlay != null) {
					naviOverlay.recyclyNaviArrow();
					naviOverlay = null;
				}
				AutoNaviEngine.getInstance().stopAutoNaviEngine();
				if (naviHandler != null) {
					naviHandler.removeMessages(Constra.PATHCALCSUCESS);
					naviHandler.removeMessages(Constra.REDRAW);
					naviHandler.removeCallbacksAndMessages(null);
					naviHandler = null;
				}
				if (disapperHandler != null) {
					disapperHandler = null;
				}
				if (restoreHandler != null) {
					restoreHandler.removeCallbacks(restoreRunnable);
					restoreHandler = null;
				}
				AutoNaviEngine.getInstance().setIsNaviView(false);
				AutoNaviEngine.getInstance().resetStartingNavi(false);
				if (pointtoDirView != null) {
					pointtoDirView.recyclePointtoOverlayRec();
					pointtoDirView = null;
				}
				if(autonaviMapView != null) {
					autonaviMapView.getOverlays().clear();
					autonaviMapView.destoryMap();
					autonaviMapView = null;
				}
				instance = null;
		}
	}

	/**
	 * Back opens a confirmation dialog instead of leaving; search is swallowed; menu opens the
	 * settings screen and then lets the base class handle the key too.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (isSimNavi) {
				dialogMsg = "确认要退出模拟导航?";
			} else {
				dialogMsg = "确认要退出导航?";
			}
			showAutoNaviTipDlg(false, "确定", "取消");
			break;
		case KeyEvent.KEYCODE_SEARCH:
			// 屏蔽搜索键
			break;
		case KeyEvent.KEYCODE_MENU:
			// 进入导航设置界面
			gotoNextActivity();
			consumed = super.onKeyDown(keyCode, event);
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * 转入导航 设置界面
	 */
	private void gotoNextActivity() {
		// Settings changed on that screen take effect through onResumeNaviStatus when navigation
		// returns to the front.
		Intent it = new Intent(this, AutoNaviSetActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(it);
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDlg() {
		// Closes any dialog already shown and builds the new one from the current dialogMsg, so
		// callers set the message after any destroyProgressDialog call. Cancelling the dialog ends
		// navigation through listener.
		destroyProgressDialog();
		progressDlg = new ProgressDlg(this, dialogMsg);
		progressDlg.setCancelable(true);
		progressDlg.setOnCancelListener(listener);
		progressDlg.show();
	}

	/**
	 * The button labels are compared with these strings to choose the action, so the labels
	 * callers pass must match them exactly.
	 */
	final private String continueNavi = "继续";
	final private String exitAutoNavi = "退出";

	/**
	 * 显示提示对话框
	 */
	private void showAutoNaviTipDlg(boolean isOneBut, final String leftBtnStr, final String rightBtnStr) {
		// The one-button form finishes the activity on OK. In the two-button form a left label
		// "继续" clears the interrupt flag and re-requests the route, and any other left label
		// finishes; the right button finishes only when it reads "退出". With the back-key labels
		// ("确定", "取消") the left button finishes and the right one runs no action of its own here.
		if (isOneBut) {
			CustomDialog cusDlg = new CustomDialog(this);
			cusDlg.setDlgTitle("提示信息");
			cusDlg.setMsg(dialogMsg);
			cusDlg.setCancelable(false);
			cusDlg.setPositiveButton(R.string.Ok,new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			cusDlg.show();
		} else {
			cusDlg = new CustomDialog(this);
			cusDlg.setDlgTitle("提示信息");
			cusDlg.setMsg(dialogMsg);
			cusDlg.setCancelable(false);
			cusDlg.setPositiveButton(leftBtnStr,new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leftBtnStr.equals(continueNavi)) {
						changeInterrupValue(false);
						requestNaviLine();
					} else {
						finish();
					}
				}
			}).setNegativeButton(rightBtnStr,new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightBtnStr.equals(exitAutoNavi)) {
						finish();
					}
				}
			});
			cusDlg.show();
		}
	}

	/**
	 * Cancelling the progress dialog drops queued engine messages, cancels the network request,
	 * and finishes the activity.
	 */
	private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (naviHandler != null) {
				naviHandler.removeCallbacksAndMessages(null);
			}
			destroyProgressDialog();
			AutoNaviEngine.getInstance().cancelNetWork();
			 finish();
		}
	};

	/**
	 * commit writes synchronously, so requestNaviLine, onPause and onResume read the value that
	 * was just stored.
	 */
	private void changeInterrupValue(boolean interruptValue) {
		SharedPreferences sharedPreferences = getSharedPreferences("INTERRUPTNETREQUEST", MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("ISINTERRUPTNETREQUEST", interruptValue);
		editor.commit();
	}

	/**
	 * 销毁进度条对话框
	 */
	private void destroyProgressDialog() {
		// Acts only when the dialog is showing, and then also clears dialogMsg; a message set
		// before this call is lost.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
			dialogMsg = null;
		}

	}

	/**
	 * Uses the same keys that handleIntent(Bundle) and onRestoreInstanceState read.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedBundle) {
		super.onSaveInstanceState(savedBundle);
		savedBundle.putSerializable("NaviDestinate", naviDestPoint);
		savedBundle.putSerializable("SimuNaviStart", simuStartPoint);
		savedBundle.putSerializable("NaviThroughPos", naviThroughPoint);
		savedBundle.putBoolean("IsSimNavi", isSimNavi);
		savedBundle.putInt("NaviMethod", calcType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle mSavedInstanceState) {
		super.onRestoreInstanceState(mSavedInstanceState);
		naviDestPoint = (GeoPoint) mSavedInstanceState.getSerializable("NaviDestinate");
		simuStartPoint = (GeoPoint) mSavedInstanceState.getSerializable("SimuNaviStart");
		naviThroughPoint = (GeoPoint) mSavedInstanceState.getSerializable("NaviThroughPos");
		isSimNavi = mSavedInstanceState.getBoolean("IsSimNavi");
		calcType = mSavedInstanceState.getInt("NaviMethod");
	}

	/**
	 * Index 1 or 3 keeps the screen on. Index 4 disables the keyguard and, if no wake lock is
	 * held, acquires a full wake lock with ON_AFTER_RELEASE, then calls destroyBrightSceen, which
	 * releases it and clears both fields. Any other index does nothing.
	 */
	private void setScreenTimeOut(int backlightIndex) {
		switch (backlightIndex) {
		case 1:
		case 3:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 4:
			unlockKeyguard();
			if (powerManager == null) {
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, AUTONAVI_BRIGHT);
				wakeLock.acquire();
			}
			destroyBrightSceen();
			break;
		default:
			break;
		}
	}

	/**
	 * Doubles as the marker that a wake lock has been created; destroyBrightSceen resets it to
	 * null.
	 */
	private PowerManager powerManager = null;

	/**
	 * 解锁屏幕
	 */
	private void unlockKeyguard() {
		// Disables the keyguard through the KeyguardManager lock API, under the AUTONAVI_BRIGHT
		// tag.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock keyguardLock;
		keyguardLock = keyguardManager.newKeyguardLock(AUTONAVI_BRIGHT);
		keyguardLock.disableKeyguard();
	}

	private android.os.PowerManager.WakeLock wakeLock = null;
	/**
	 * Tag shared by the wake lock and the keyguard lock.
	 */
	private final String AUTONAVI_BRIGHT = "SOME_ACTIVITY_BRIGHT";

	/**
	 * 释放屏幕常亮锁
	 */
	private void destroyBrightSceen() {
		// Releases the wake lock if one is held and clears both fields, so setScreenTimeOut(4) can
		// create a new one.
		if (powerManager != null) {
			powerManager = null;
		}

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 是否为横屏
	 *
	 * @return true为横屏，false为竖屏
	 */
	public boolean isOrientationLandscape() {
		// Returns false for portrait and also for an undefined orientation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Set in initWidget; it supplies the map view for the current mode and the top view for the
	 * speed-limit layer.
	 */
	private MapContainer mMapContainer;
}
