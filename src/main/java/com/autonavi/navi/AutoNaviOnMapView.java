/*
 * Runs the turn-by-turn navigation screen laid over the shared map: it swaps the map's header and
 * footer for navigation layouts, starts route calculation through the AutoNaviEngine singleton,
 * and reacts to engine messages posted to naviHandler (redraw, arrival, reroute, route success or
 * failure, junction enlargement show and hide). Control starts in show(), which stores the intent
 * and plays the out-animations; loadLandOrPortLayout then inflates the layouts and plays the
 * in-animation, whose end callback adds the navigation overlay and runs handleIntent to read the
 * route points and request a route. The shared field dialogMsg supplies the text for both the
 * progress dialog and the tip dialogs. Preferences file "SharedPreferences" holds map mode, screen
 * lock, traffic and radio settings, while "INTERRUPTNETREQUEST" records a route request cut off by
 * a pause so onResume can offer to continue. After the user touches the map, a 5-second delayed
 * runnable returns the map to following the car.
 */
package com.autonavi.navi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MiniHandler;
import com.autonavi.minimap.fromtodialog.FromToManager;
import com.autonavi.minimap.fromtoview.FromToBaseView;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;
import com.autonavi.navi.naviwidget.NaviOverlay;
import com.autonavi.navi.naviwidget.NaviRoadEnlargeView;
import com.autonavi.tbt.DGNaviInfor;
import com.iflytek.tts.TtsService.Tts;

/**
 * Relies on the inherited fields map_activity, from_to_manager, header_view, footer_view,
 * view_dlg_type and is_showing from FromToBaseView.
 */
public class AutoNaviOnMapView extends FromToBaseView {

	/** 地图顶部容器 */
	private LinearLayout topView;
	/** 电子眼限速布局 */
	private View layerView;
	/**
	 * Layout params under which layerView sits in topView; addWidgetToTopView creates them, so it
	 * must run before addElectronicEyeToLayout adjusts their top margin.
	 */
	private LinearLayout.LayoutParams params;
	/** 当前道路名称字符串 */
	private String curRoadNameStr;

	/** 下一条道路名称指定路段的内容,将变换转变为String类型 */
	private String nextRoadNameDistaceStr;

	/** 距离终点时间字符串 */
	private String distanceTimeTextStr;

	/** 剩余距离字符串 */
	private String restDistanceStr;

	/** ImageView 指南针 */
	private ImageView northMode;

	/** 路线偏离,重新计算路线对话框 */
	ProgressDlg progressDlg;

	/** 路口示意图 */
	private ImageView roadsign;
	/** hud */
	private ImageButton hudButton;

	/** gps按钮 */
	private ImageButton GpsButton;

	/** 当前道路名称 */
	private TextView curRoadNameText;

	/** 距离终点时间 */
	private TextView distanceTimeText;

	/** 剩余距离 */
	private TextView restDistance;

	/** 下一路口路径名字 */
	private TextView nextRoadNameText;

	/** 距离下一路口的距离 */
	private TextView nextRoadSignDisText;

	/** 限速值 */
	private TextView limitSpeedText;

	/** 距离电子眼距离 */
	private TextView distanceElectronicEyeText;

	/** 屏幕宽度 */
	private int nWidth;

	/** 屏幕高度 */
	private int nHeight;

	/** 顶部view1 */
	private View roadEnlargeView;

	/** 设置GPS信息 */
	private SetGPSInfor sgi;

	/** 是否偏离路线 */
	private boolean isDeviate;

	/** 下一路口图标 */
	private int resId;

	/** 地图缩放级别 */
	private int targetZoom = 17;

	/** 目的地点 */
	private GeoPoint naviDestPoint = null;

	/** 模拟导航起点 */
	private GeoPoint simuStartPoint = null;

	/** 途径点 */
	private GeoPoint naviThroughPoint = null;

	/** 导航路线类型 */
	private int calcType;

	/** Intent */
	private Intent intent;

	/** Handler */
	private Handler handler = new Handler();

	/** 头部和底部View进入动画 */
	private Animation header_in_anim, footer_in_anim;

	/**
	 * AnimationListener
	 * 
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		// Attached only to header_in_anim, so this runs once each time that animation is newly
		// created. Posting to the handler runs the work after the animation callback returns; the
		// overlay is added before handleIntent so the overlay exists before a route can be
		// requested.
		@Override
		public void onAnimationEnd(Animation animation) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					setData();
					handleIntent(intent);
					// 做个标记,让自定义动画播放完毕
					map_activity.isLoadAnimDone = true;
				}
			});

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	};

	/**
	 * Read from the MapActivity singleton when the view is constructed, so that activity must
	 * already exist.
	 */
	private MapView autonaviMapView = MapActivity.getInstance().mMapView;

	/** 添加显示控件的handler */
	private Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case is sent by AutoNaviEngine after setNaviHandler registers this handler in
			// requestNaviLine or onResumeAutoNaviOnMapView.
			switch (msg.what) {
			// 重绘
			case Constra.REDRAW:
				/** 添加导航图层 */
				NaviOverlay naviOverlay = MapActivity.getInstance().naviOverlay;
				// With no overlay the whole redraw is skipped, including the text update by
				// updateNaviInfor.
				if (naviOverlay != null) {
					/** @param geoPoint 当前位置的经纬度值 */
					GeoPoint geoPoint = null;
					/** @param p 给点在屏幕上的位置 */
					Point p = null;
					/** 设置地图旋转角度 */
					if (AutoNaviEngine.getInstance().isNaviView()) {
						if (AutoNaviEngine.getInstance().getMapNaviMode()) {
							int direction = AutoNaviEngine.getInstance()
									.getCarDir();
							autonaviMapView.setMapAngle(direction);
						} else {// 正北向上
							autonaviMapView.setMapAngle(0);
						}
					} else {
						/** 设置地图中心 */
						if (AutoNaviEngine.getInstance().getMapNaviMode()) {// 车头向上
							geoPoint = AutoNaviEngine.getInstance()
									.getAutoNaviMapCenter();
							int direction = AutoNaviEngine.getInstance()
									.getCarDir();
							autonaviMapView.setMapAngle(direction);
							// Outside GL mode the center is set directly; in GL mode it is instead
							// handed to draw_v2 together with the screen point p.
							if (MapContainer.mMode != MapContainer.MODE_GLMAP) {
								autonaviMapView.setMapCenter(geoPoint.x,
										geoPoint.y);
								// Places the car one third down the screen once navigation has
								// started, leaving more of the road ahead visible; on a 1080x1920
								// screen that is pixel (540, 640).
								if (AutoNaviEngine.getInstance().isStartingNavi()) {
									autonaviMapView.setMapCenterScreen(nWidth
											/ 2, nHeight / 3);
								}
							} else {
								// Same one-third point as above, here passed to the GL overlay; p
								// stays null in the other branches.
								p = new Point(nWidth / 2, nHeight / 3);
							}
						} else {// 正北向上
							geoPoint = AutoNaviEngine.getInstance()
									.getAutoNaviMapCenter();
							autonaviMapView.setMapAngle(0);
							if (MapContainer.mMode != MapContainer.MODE_GLMAP) {
								autonaviMapView.setMapCenter(geoPoint.x,
										geoPoint.y);
							}
						}
					}
					/** 更新界面数据 */
					DGNaviInfor stDGNaviInfor = AutoNaviEngine.getInstance()
							.getNaviInfo();
					updateNaviInfor(stDGNaviInfor);
					// In GL mode the overlay draws itself with the chosen center and screen point
					// (either may be null); otherwise the view is just invalidated.
					if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
						naviOverlay.draw_v2(autonaviMapView, geoPoint, p);
					} else {
						autonaviMapView.postInvalidate();
					}
				}
				break;
			// 到达终点
			case Constra.ENDNAVI:
				// Arrival forces the remaining-time label to zero minutes before deciding whether
				// to leave.
				if (distanceTimeText != null) {
					distanceTimeText.setText("0分钟");
				}
				// 如果是模拟导航
				if (from_to_manager.isSimulateNavi) {
					AutoNaviEngine.getInstance().setNaviState(true);
				} else {
					/** 退出地图模式 */
					if (map_activity != null) {
						map_activity.exitAutoNaviView();
					}
				}
				break;
			// 处理路线偏离的情况
			case Constra.REROUTE:
				// Once set, later PATHCALCSUCESS messages in real navigation skip startGPSNavi,
				// since the new route belongs to a navigation session already running.
				isDeviate = true;// 路线偏离，将isDeviate设置为true
				// Any open dialog and the junction enlargement are cleared first; dialogMsg is set
				// after the dismiss because destroyProgressDialog clears it.
				destroyProgressDialog();
				hideRoadEnlargePng();
				AutoNaviEngine.getInstance().playNaviSound(0,
						"您已偏离路线，正在重新搜索路线");
				dialogMsg = "您已偏离路线，正在重新搜索路线";
				showProgressDialog();
				break;
			// 算路成功，开始导航
			case Constra.PATHCALCSUCESS:
				destroyProgressDialog();
				// Three outcomes: real and not rerouted starts GPS navigation, simulated starts
				// the emulator, and real after a reroute starts nothing new.
				if (!from_to_manager.isSimulateNavi && !isDeviate) {
					AutoNaviEngine.getInstance().startGPSNavi();
				} else if (from_to_manager.isSimulateNavi) {
					AutoNaviEngine.getInstance().startEmulatorNavi();
				}
				// Binds the speed-limit and camera-distance views; before this, updateNaviInfor
				// skips those fields because they are null.
				addElectronicEyeToLayout();
				break;
			// 当路口逼近的时候，显示十排箭头
			case Constra.CREATE_ROAD_ENLARGE_PNG:
				showRoadEnlargePng(msg);
				break;
			case Constra.HIDE_ROAD_ENLARGE:
				hideRoadEnlargePng();
				break;
			// arg1 selects the message: 2 gives the timeout text and 3 the network text; any other
			// value keeps whatever dialogMsg holds.
			case MiniHandler.REQUESTNAVIPATHFAIL:
				destroyProgressDialog();
				int deviate = msg.arg1;
				if (deviate == 2) {
					dialogMsg = "请求超时!";
				} else if (deviate == 3) {
					dialogMsg = "数据加载失败，请检查网络设置.";
				}
				/** 初始化提示对话框 */
				showAutoNaviTipDlg(true, null, null);
				break;
			// This failure shows both the exit dialog and a long toast with the same text.
			case Constra.REQUEST_NAVILINE_FAIL:
				destroyProgressDialog();
				dialogMsg = "线路请求失败,请稍候再试.";
				showAutoNaviTipDlg(true, null, null);
				ToastUtil.makeToast(map_activity, dialogMsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/** 全屏界面的下一路口名称 */
	private String nextRoadNameStr = "欢迎使用示例导航";

	/** 设置autonavimap图标消失的的handler */
	private Handler disapperHandler = new Handler() {
		// Only HIDE_HUD_BUTTON is handled; showAutoNaviWidget schedules it 5 seconds after each
		// touch.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 隐藏hud按钮
			case Constra.HIDE_HUD_BUTTON:
				if (hudButton != null) {
					hudButton.setVisibility(View.GONE);
				}
			}
		};
	};

	@Override
	protected void setView() {
		initTitleWidget();
		initFooterWidget();
		getScreenInfo();
		addWidgetToTopView();
		hudButton.setOnClickListener(onClick);
		GpsButton.setOnClickListener(onClick);
		northMode.setOnClickListener(onClick);
	}

	private void initFooterWidget() {
		curRoadNameText = (TextView) footer_view.findViewById(R.id.curRoadNameText);
		distanceTimeText = (TextView) footer_view.findViewById(R.id.distanceTimeText);
		restDistance = (TextView) footer_view.findViewById(R.id.restDistance);
		hudButton = (ImageButton) footer_view.findViewById(R.id.hudButton);
		GpsButton = (ImageButton) footer_view.findViewById(R.id.GpsButton);
		// The two buttons are forced visible only while the user is browsing; otherwise they keep
		// the layout's own visibility.
		if (AutoNaviEngine.getInstance().isNaviView()) {
			hudButton.setVisibility(View.VISIBLE);
			GpsButton.setVisibility(View.VISIBLE);
		}
	}

	private void initTitleWidget() {
		northMode = (ImageView) header_view.findViewById(R.id.north);
		roadsign = (ImageView) header_view.findViewById(R.id.roadsign);
		nextRoadSignDisText = (TextView) header_view.findViewById(R.id.nextRoadSignDisText);
		nextRoadNameText = (TextView) header_view.findViewById(R.id.nextRoadNameText);
	}

	private void getScreenInfo() {
		// Full display size in pixels, used to place the car at one third of the height.
		DisplayMetrics dm = new DisplayMetrics();
		map_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		nWidth = dm.widthPixels;
		nHeight = dm.heightPixels;
	}

	private void addElectronicEyeToLayout() {
		limitSpeedText = null;
		distanceElectronicEyeText = null;
		// Landscape uses one eighth of the height as top margin, portrait one sixth; for a
		// 1920-pixel-tall portrait screen that is 320.
		int height = map_activity.isOrientationLandscape() ? (nHeight / 8) : (nHeight / 6);
		params.setMargins(0, height, 0, 0);
		limitSpeedText = (TextView) layerView.findViewById(R.id.limitSpeedText);
		distanceElectronicEyeText = (TextView) layerView
				.findViewById(R.id.distanceElectronicEyeText);
	}

	/** 设置地图缩放级别 */
	private void setMapZoom() {
		// Applies the fixed level targetZoom (17) once the intent has been handled.
		if (autonaviMapView != null) {
			autonaviMapView.getController().setZoom(targetZoom);
		}
	}

	/**
	 * @param intent_ 传递过来的跳转的数据
	 */
	protected void handleIntent(Intent intent_) {
		// A null intent does nothing. The extras keys match those written by onSaveInstanceState,
		// so a saved state put into an intent restores the same route.
		if (intent_ != null) {
			Bundle bundle = intent_.getExtras();
			// 取得是普通导航或是模拟导航
			from_to_manager.isSimulateNavi = bundle.getBoolean("IsSimNavi");
			if (from_to_manager.isSimulateNavi) {
				dialogMsg = "正在下载导航数据,请稍等...";
			} else {
				dialogMsg = "等待GPS定位结果...";
			}
			showProgressDialog();
			// 取得导航类型
			calcType = bundle.getInt("NaviMethod");
			// 目的地点
			naviDestPoint = (GeoPoint) bundle.getSerializable("NaviDestinate");
			// 模拟导航起点
			simuStartPoint = (GeoPoint) bundle.getSerializable("SimuNaviStart");
			// 途径点
			naviThroughPoint = (GeoPoint) bundle.getSerializable("NaviThroughPos");
			// 模拟导航
			if (from_to_manager.isSimulateNavi) {
				// Only simulated navigation requests the route here, using the start point from
				// the extras; for real navigation no route is requested by this method, and the
				// public requestNaviLine takes the start point as an argument.
				requestNaviLine(1, simuStartPoint);
			}
			onResumeAutoNaviOnMapView();
			setMapZoom();
		}
	}

	/**
	 * 算路
	 * 
	 * @param flag 请求类型,模拟导航时为1
	 * @param simuStartPoint 模拟导航起点
	 */
	public void requestNaviLine(int flag, GeoPoint simuStartPoint) {
		// The start point is kept for later retries. For real navigation the GPS-wait dialog is
		// replaced by the download dialog; simulated navigation keeps the dialog handleIntent
		// already opened.
		this.simuStartPoint = simuStartPoint;
		if (!from_to_manager.isSimulateNavi) {
			destroyProgressDialog();
			dialogMsg = "正在下载导航数据,请稍等...";
			showProgressDialog();
		}
		// The engine is initialised on first use; otherwise any running session is stopped before
		// a new request.
		if (!AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
			AutoNaviEngine.getInstance().initNaviEngine(map_activity);
		} else {
			AutoNaviEngine.getInstance().stopAutoNaviEngine();
		}
		SharedPreferences autoNaviSetSharedPreferences = map_activity.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		// Traffic radio defaults to on when the preference was never saved.
		boolean isRoadPlay = autoNaviSetSharedPreferences.getBoolean(
				"RoadStatusPlay", true);
		AutoNaviEngine.getInstance().openTrafficeRadio(isRoadPlay);
		AutoNaviEngine.getInstance().setIsEmulatorNavi(from_to_manager.isSimulateNavi);
		// Handler and map view are registered before the request so the result messages reach
		// naviHandler.
		AutoNaviEngine.getInstance().setNaviHandler(naviHandler);
		AutoNaviEngine.getInstance().setMapView(autonaviMapView);
		// Simulated routes never use the through point; the false flag with 0.0 coordinates means
		// no through point.
		if (from_to_manager.isSimulateNavi) {
			// 模拟导航
			AutoNaviEngine.getInstance().requestNaviLine(calcType,
					simuStartPoint.x, simuStartPoint.y,
					false, 0.0, 0.0, naviDestPoint.x, naviDestPoint.y);
		} else {
			// 真实导航(实时导航)
			// 需要根据是否有途径点处理下
			if (naviThroughPoint == null) {// 无途经点
				AutoNaviEngine.getInstance().requestNaviLine(calcType,
						simuStartPoint.x, simuStartPoint.y,
						false, 0.0, 0.0, naviDestPoint.x, naviDestPoint.y);
			} else {// 有途经点
				AutoNaviEngine.getInstance().requestNaviLine(calcType,
						simuStartPoint.x, simuStartPoint.y,
						true, naviThroughPoint.x, naviThroughPoint.y,
						naviDestPoint.x, naviDestPoint.y);
			}
		}
	}

	/**
	 * 恢复导航消息处理和导航状态
	 */
	public void onResumeAutoNaviOnMapView() {
		// Re-registers the handler, then reapplies all saved display settings.
		AutoNaviEngine.getInstance().setNaviHandler(naviHandler);
		onResumeNaviStatus();
	}

	/**
	 * 更新导航数据
	 * 
	 * @param stDGNaviInfor DGNaviInfor
	 */
	private void updateNaviInfor(DGNaviInfor stDGNaviInfor) {

		// A null info leaves every label unchanged. Icons 0 and 1 are skipped, so the previous
		// turn image stays. Camera speed 0 hides the limit, and camera distance -1 hides the
		// distance; otherwise 350 shows as "350m". The remaining time is wrapped in parentheses,
		// for example "(12分钟)" if getRestTime returns "12分钟".
		if (stDGNaviInfor != null) {

			/** 当前路径名称 */
			curRoadNameStr = stDGNaviInfor.m_CurRoadName;
			if (curRoadNameText != null && curRoadNameStr != null) {
				curRoadNameText.setText(curRoadNameStr);
			}

			/** 下一换道路名称 */
			nextRoadNameStr = stDGNaviInfor.m_NextRoadName;
			if (nextRoadNameText != null && nextRoadNameStr != null) {
				nextRoadNameText.setText(nextRoadNameStr);
			}

			/** 更新方向盘 */
			if (roadsign != null) {
				resId = stDGNaviInfor.m_Icon;
				if (resId != 0 && resId != 1) {
					roadsign.setImageResource(AutoNaviEngine.getInstance()
							.getDrawableID("sou", resId));
				}
			}

			if (stDGNaviInfor.m_CameraSpeed != 0 && limitSpeedText != null) {
				limitSpeedText.setVisibility(View.VISIBLE);
				/** 电子眼限速 */
				limitSpeedText.setText(stDGNaviInfor.m_CameraSpeed + "");
			} else if (stDGNaviInfor.m_CameraSpeed == 0 && limitSpeedText != null) {
				limitSpeedText.setVisibility(View.GONE);
			}
			/** 距离电子眼下一个的距离 */
			if (distanceElectronicEyeText != null && stDGNaviInfor.m_CameraDist == -1) {
				distanceElectronicEyeText.setVisibility(View.GONE);
			} else if (distanceElectronicEyeText != null) {
				distanceElectronicEyeText.setVisibility(View.VISIBLE);
				distanceElectronicEyeText.setText(new StringBuilder()
						.append(stDGNaviInfor.m_CameraDist).append("m").toString());
			}

			/** 下一路径名称 */
			if (nextRoadSignDisText != null) {
				nextRoadNameDistaceStr = AutoNaviEngine.getInstance().switchStrFromMeter(
								stDGNaviInfor.m_SegRemainDis);
				if (nextRoadNameDistaceStr != null) {
					nextRoadSignDisText.setText(nextRoadNameDistaceStr);
				}
			}
			if (restDistance != null) {
				restDistanceStr = AutoNaviEngine.getInstance().getRestDistance(
						stDGNaviInfor.m_RouteRemainDis);
				restDistance.setText(restDistanceStr);
			}
			if (distanceTimeText != null) {
				distanceTimeTextStr = AutoNaviEngine.getInstance().getRestTime(
						stDGNaviInfor.m_RouteRemainTime);
				distanceTimeText.setText("(" + distanceTimeTextStr + ")");
			}
		}
	}

	/** 添加导航图层 */
	@Override
	protected void setData() {
		// Called from the in-animation callback just before handleIntent.
		if (map_activity != null) {
			map_activity.addNaviOverlayToMapView();
		}
	}

	/** 触摸地图时切换导航模式并设为正北向上 */
	public void setNaviMapMode(MotionEvent keyCode) {
		// Flips the saved mode but always shows north-up on screen, whatever the saved value
		// became.
		changeNaviMapMode();
		setNaviMapMode(false);
	}

	/**
	 * 自车导航设置地图方式
	 * 
	 */
	private void setNaviMapMode() {
		// Saved default is car-up; the engine mode is set first, then the display applied to
		// match.
		SharedPreferences autoNaviSetSharedPreferences = map_activity.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		// 当前的导航状态
		boolean isNaviCarUp = autoNaviSetSharedPreferences.getBoolean(
				"NaviMapMode", true);
		AutoNaviEngine.getInstance().setMapNaviMode(isNaviCarUp);
		setNaviMapMode(isNaviCarUp);
	}

	/** 切换保存的导航模式(车头向上或正北向上) */
	private void changeNaviMapMode() {
		// Toggles the saved car-up flag; commit writes synchronously, so the next read sees the
		// new value.
		if (map_activity != null) {
			SharedPreferences autoNaviSetSharedPreferences = map_activity.getSharedPreferences(
					"SharedPreferences", Context.MODE_PRIVATE);
			// 当前的导航状态
			boolean isNaviCarUp = autoNaviSetSharedPreferences.getBoolean(
					"NaviMapMode", true);
			autoNaviSetSharedPreferences.edit()
					.putBoolean("NaviMapMode", !isNaviCarUp).commit();

		}
	}

	/** 显示自车方向盘和指南针scale */
	public void showAutoNaviWidget() {
		// Runs only after navigation started. Removing before posting restarts the 5-second
		// restore timer on each touch instead of stacking callbacks; the HUD button hide is
		// restarted the same way.
		if (AutoNaviEngine.getInstance().isStartingNavi()) {
			AutoNaviEngine.getInstance().setIsNaviView(true);
			if (GpsButton != null) {
				GpsButton.setVisibility(View.VISIBLE);
			}
			if (hudButton != null) {
				hudButton.setVisibility(View.VISIBLE);
			}
			// 设置打GPS的延时
			removeCallbacks(restoreHandler, restoreRunnable);
			postDelayed(restoreHandler, restoreRunnable);
			if (disapperHandler != null) {
				disapperHandler.removeMessages(Constra.HIDE_HUD_BUTTON);
				disapperHandler.sendEmptyMessageDelayed(Constra.HIDE_HUD_BUTTON, 5000L);
			}
		}
	}

	// 设置打GPS的延时
	private Handler restoreHandler = new Handler();
	/**
	 * Delay in milliseconds for restoreRunnable, so the map follows the car again 5 seconds after
	 * the last touch.
	 */
	private final int delayMillis = 5000;
	private Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			resetNaviCar();
		}

	};

	/**
	 * A rotation reinflates the navigation header and footer for the new orientation.
	 */
	public void onConfigurationChanged() {
		if (map_activity != null) {
			loadLandOrPortLayout(map_activity.isOrientationLandscape());
		}
	}

	/**
	 * @param iHandler Handler
	 * @param iRun Runnable
	 */
	private void removeCallbacks(Handler iHandler, Runnable iRun) {
		// Null-safe wrapper; removes only pending posts of this runnable.
		if (iHandler != null) {
			iHandler.removeCallbacks(iRun);
		}
	}

	/**
	 * @param iHandler Handler
	 * @param iRun Runnable
	 */
	private void postDelayed(Handler iHandler, Runnable iRun) {
		// Posts with the fixed delayMillis delay.
		if (iHandler != null) {
			iHandler.postDelayed(iRun, delayMillis);
		}
	}

	/**
	 * 重置自车方向盘和正北向上指南
	 */
	private void resetNaviCar() {
		// Repeats the non-browsing branch of setNaviMapMode, then hides the GPS button and clears
		// isNaviView so the next REDRAW recenters on the car.
		if (AutoNaviEngine.getInstance().getMapNaviMode()) {// 如果当前方向是旋转地图
			/** @param geoPoint 当前位置的经纬度值 */
			GeoPoint geoPoint = null;
			/** 以电子狗坐标为中心 */
			geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
			int direction = AutoNaviEngine.getInstance().getCarDir();
			autonaviMapView.setMapAngle(direction);
			autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
			if (AutoNaviEngine.getInstance().isStartingNavi()) {
				autonaviMapView.setMapCenterScreen(nWidth / 2, nHeight / 3);
			}
			if (northMode != null) {
				northMode.setVisibility(View.GONE);
			}
			MapContainer mapContainer = MapActivity.getInstance().mMapContainer;
			mapContainer.isCompassVisible = true;// 当只有自车箭头的时候

		} else {// 如果不是旋转地图，那么设置地图正北向上,此时后台调setMapAngle(0)
			/** @param geoPoint 当前位置的经纬度值 */
			GeoPoint geoPoint = null;
			geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
			autonaviMapView.setMapAngle(0);
			autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
			MapContainer mapContainer = MapActivity.getInstance().mMapContainer;
			mapContainer.isCompassVisible = false;// 当有指南针和地图模式按钮的时候，设置layout_View不可见
			if (northMode != null) {
				northMode.setVisibility(View.VISIBLE);
			}
		}
		autonaviMapView.postInvalidate();
		GpsButton.setVisibility(View.GONE);
		AutoNaviEngine.getInstance().setIsNaviView(false);
	}

	/**
	 * Clears and drops the previous top container before fetching it again, so repeated calls
	 * leave one speed-limit layer.
	 */
	private void addWidgetToTopView() {
		if (map_activity != null) {
			if (topView != null) {
				topView.removeAllViews();
				topView = null;
			}
			MapContainer mapContainer = MapActivity.getInstance().mMapContainer;
			topView = mapContainer.getTopView();
			layerView = map_activity.getLayoutInflater().inflate(
					R.layout.autonavilayout_electroniceye_limitspeed, null);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			topView.addView(layerView, params);
		}
	}
	/*************************************** 加入自定义动画 *******************************************/
	/**
	 * 显示View
	 */
	@Override
	public void show(ShowListener show, boolean isLoadAnim, Intent intent_) {
		// Both the show listener and isLoadAnim are ignored; the intent is held until the
		// in-animation finishes.
		super.show();
		intent = intent_;
		loadAnimation();
	}

	/**
	 * 加载动画
	 */
	private void loadAnimation() {
		// If either container is already hidden, the out-animation is skipped and the navigation
		// layout loads at once.
		if (map_activity != null) {
			final LinearLayout mHeaderContainer = map_activity.mMapHeaderContainer;
			final RelativeLayout mFooterContainer = map_activity.mMapFooterContainer;
			if ((mHeaderContainer != null && mHeaderContainer.getVisibility() == View.GONE)
					|| (mFooterContainer != null && mFooterContainer.getVisibility() == View.GONE)) {
				loadLandOrPortLayout(map_activity.isOrientationLandscape());
			} else {
				/** 加载动画 */
				Animation mHeaderAnimation = AnimationUtils.loadAnimation(map_activity, R.anim.header_view_out);
				Animation mFooterAnimation = AnimationUtils.loadAnimation(map_activity, R.anim.footer_view_out);
				// Only the header animation has a listener; when it ends both containers are
				// hidden, relying on the footer animation ending at the same time.
				mHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								mHeaderContainer.setVisibility(View.GONE);
								mFooterContainer.setVisibility(View.GONE);
								loadLandOrPortLayout(map_activity.isOrientationLandscape());
							}
						});
					}
				});
				mHeaderContainer.startAnimation(mHeaderAnimation);
				mFooterContainer.startAnimation(mFooterAnimation);
			}
		}

	}

	/*************************************** 进度对话框 *******************************************/
	/** 正在加载,正在下载信息 */
	private String dialogMsg = "正在下载导航数据...";

	/** 取消事件监听器 */
	private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		// Pending success and failure messages are removed so a route result arriving after the
		// cancel cannot start navigation.
		public void onCancel(DialogInterface dialog) {
			/** 取消操作 */
			if (naviHandler != null) {
				naviHandler.removeMessages(Constra.PATHCALCSUCESS);
				naviHandler.removeMessages(MiniHandler.REQUESTNAVIPATHFAIL);
			}
			destroyProgressDialog();
			// 取消操作后
			if (map_activity != null) {
				map_activity.exitAutoNaviView();
			}
		}
	};

	/**
	 * destroyProgressDialog clears dialogMsg only when a dialog was open; callers dismiss first
	 * and then set dialogMsg, so this inner call finds no dialog and the message survives.
	 */
	private void showProgressDialog() {
		destroyProgressDialog();
		progressDlg = new ProgressDlg(map_activity, dialogMsg);
		progressDlg.setCancelable(true);
		progressDlg.setOnCancelListener(listener);
		progressDlg.show();
	}

	/** 卸载对话框 */
	private void destroyProgressDialog() {
		// Also clears dialogMsg, so every caller must set a new message after this.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
			dialogMsg = null;
		}
	}

	/** 查看进度对话框是否是显示的 */
	private boolean progressDlgIsShowing() {
		// Reports whether a dialog object is held, not whether it is on screen.
		if (progressDlg != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stored in its own preferences file and committed at once so onPauseAutoNavi and onResume
	 * read the current value.
	 */
	private void changeInterrupValue(boolean isInterrput) {
		if (map_activity != null) {
			SharedPreferences interruptNetRequestsp = map_activity.getSharedPreferences(
					"INTERRUPTNETREQUEST", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = interruptNetRequestsp.edit();
			editor.putBoolean("ISINTERRUPTNETREQUEST", isInterrput);
			// 立即提交
			editor.commit();
		}
	}

	/**
	 * @param isSkip true暂停导航 false 发生电话事件暂停导航
	 * @return true 手动暂停导航的标签
	 */
	public boolean onPauseAutoNavi(boolean isSkip) {
		// 判断线路请求对话框是否显示了
		boolean isPauseNavi = false;
		// An open progress dialog means a route request or GPS wait is under way; it is cancelled
		// and flagged as interrupted so onResume can ask whether to continue.
		if (progressDlgIsShowing()) {
			destroyProgressDialog();
			// 取消网络请求
			AutoNaviEngine.getInstance().cancelNetWork();
			dialogMsg = "导航已暂停,是否继续导航";
			/** 改变中断网络请求的标记 */
			changeInterrupValue(true);
		}
		// 如果显示了提示对话框，直接消失掉
		SharedPreferences interruptNetRequest = map_activity.getSharedPreferences(
				"INTERRUPTNETREQUEST", Context.MODE_PRIVATE);
		boolean isInterrupt = interruptNetRequest.getBoolean(
				"ISINTERRUPTNETREQUEST", false);
		// A two-button tip dialog from an earlier interruption is dismissed so onResume can show a
		// fresh one.
		if (cusDlg != null && isInterrupt) {
			cusDlg.dismiss();
			cusDlg = null;
		}
		/** 采用电话管理器看是否来电 */
		TelephonyManager mTel = (TelephonyManager) (map_activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Navigation pauses when the phone is ringing or the caller asks for a pause; speech
		// output is stopped only if the Tts engine was created.
		if (mTel.getCallState() == TelephonyManager.CALL_STATE_RINGING
				|| isSkip) {
			isPauseNavi = true;
			AutoNaviEngine.getInstance().pauseAutoNavi();
			if (Tts.JniIsCreated()) {
				Tts.JniStop();
			}
		}
		return isPauseNavi;
	}

	/**
	 * onResume
	 * 
	 * @param isPauseNavi 是否已暂停导航
	 * @param isSkip 是否手动暂停
	 * @return boolean
	 */
	public boolean onResume(boolean isPauseNavi, boolean isSkip) {
		// An interrupted request reopens the continue-or-exit dialog.
		SharedPreferences interruptNetRequest = map_activity.getSharedPreferences(
				"INTERRUPTNETREQUEST", Context.MODE_PRIVATE);
		boolean isInterrupt = interruptNetRequest.getBoolean(
				"ISINTERRUPTNETREQUEST", false);
		if (isInterrupt) {
			dialogMsg = "导航已暂停,是否继续导航";
			showAutoNaviTipDlg(false, "继续", "退出");
		}
		// Resumes only when the caller paused navigation, the engine does not report paused and
		// navigation has started; the returned value then becomes false, otherwise the argument is
		// returned unchanged.
		if (isPauseNavi
				&& !AutoNaviEngine.getInstance().isPauseNavi()
				&& AutoNaviEngine.getInstance().isStartingNavi()) {
			AutoNaviEngine.getInstance().resumeAutoNavi();
			isPauseNavi = false;
		}
		onResumeNaviStatus();
		return isPauseNavi;
	}

	/** 设置是否锁定屏幕 */
	private void onResumeNaviStatus() {
		// Defaults: orientation not locked, car-up map, traffic off, traffic radio on.
		SharedPreferences autoNaviSetSharedPreferences = map_activity.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		boolean isPort = autoNaviSetSharedPreferences.getBoolean("ScreenMode",
				false);
		// 是否锁定屏幕(默认自动旋转)
		if (isPort) {// 锁定竖屏
			map_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {// 自动旋转(全屏)
			map_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// 是否启用车头向上模式
		boolean isNaviCarUp = autoNaviSetSharedPreferences.getBoolean(
				"NaviMapMode", true);
		// 设置导航地图模式
		AutoNaviEngine.getInstance().setMapNaviMode(isNaviCarUp);
		setNaviMapMode(AutoNaviEngine.getInstance().getMapNaviMode());
		// 是否开启道路状态
		boolean isTraffic = autoNaviSetSharedPreferences.getBoolean(
				"traffic", false);
		if (autonaviMapView != null) {
			autonaviMapView.setTrafficState(isTraffic);
			autonaviMapView.postInvalidate();
		}
		// 是否播放交通电台
		boolean isRoadPlay = autoNaviSetSharedPreferences.getBoolean(
				"RoadStatusPlay", true);
		AutoNaviEngine.getInstance().openTrafficeRadio(isRoadPlay);
	}

	/** 设置导航地图的模式 */
	private void setNaviMapMode(boolean isNaviMap) {
		// Car-up hides the north button and shows the compass layer; north-up does the reverse.
		// While browsing only the angle changes and the restore timer restarts; otherwise the map
		// is also recentered on the car.
		if (isNaviMap) {// 车头向上
			if (northMode != null) {
				northMode.setVisibility(View.GONE);
			}
			MapContainer mapContainer = MapActivity.getInstance().mMapContainer;
			mapContainer.isCompassVisible = true;// 当只有自车箭头的时候
			if (AutoNaviEngine.getInstance().isNaviView()) {
				int direction = AutoNaviEngine.getInstance().getCarDir();
				autonaviMapView.setMapAngle(direction);
				removeCallbacks(restoreHandler, restoreRunnable);
				postDelayed(restoreHandler, restoreRunnable);
			} else {
				/** @param geoPoint 当前位置的经纬度值 */
				GeoPoint geoPoint = null;
				geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
				int direction = AutoNaviEngine.getInstance().getCarDir();
				autonaviMapView.setMapAngle(direction);
				autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
				if (AutoNaviEngine.getInstance().isStartingNavi()) {
					autonaviMapView.setMapCenterScreen(nWidth / 2, nHeight / 3);
				}
			}
		} else {// 正北向上
			MapContainer mapContainer = MapActivity.getInstance().mMapContainer;
			mapContainer.isCompassVisible = false;// 当有指南针和地图模式按钮的时候，设置layout_View不可见
			if (northMode != null) {
				northMode.setVisibility(View.VISIBLE);
			}
			if (AutoNaviEngine.getInstance().isNaviView()) {
				autonaviMapView.setMapAngle(0);
				removeCallbacks(restoreHandler, restoreRunnable);
				postDelayed(restoreHandler, restoreRunnable);
			} else {
				/** @param geoPoint 当前位置的经纬度值 */
				GeoPoint geoPoint = null;
				geoPoint = AutoNaviEngine.getInstance().getAutoNaviMapCenter();
				autonaviMapView.setMapAngle(0);
				autonaviMapView.setMapCenter(geoPoint.x, geoPoint.y);
			}
		}
		autonaviMapView.postInvalidate();
		// Keeps the engine mode equal to what was drawn, since REDRAW reads it on every frame.
		AutoNaviEngine.getInstance().setMapNaviMode(isNaviMap);
	}

	/**
	 * 加载横屏或竖屏布局
	 * 
	 * @param isLand 是否横屏
	 */
	private void loadLandOrPortLayout(boolean isLand) {
		/** 设置头部和底部视图 */
		if (header_view != null) {
			// Old header, footer and any enlargement view are removed before new layouts are
			// inflated for the orientation.
			map_activity.mHeaderContainer.removeView(header_view);
		}
		if (footer_view != null) {
			map_activity.mFooterContainer.removeView(footer_view);
		}
		// 一起进入，移除十排箭头的作用
		if (roadEnlargeView != null) {
			map_activity.mHeaderContainer.removeView(roadEnlargeView);
		}
		if (isLand) {
			header_view = map_activity.getLayoutInflater().inflate(
					R.layout.autonavi_title_land_layout, null);
			footer_view = map_activity.getLayoutInflater().inflate(
					R.layout.autonavi_bottom_land_layout, null);
		} else {
			header_view = map_activity.getLayoutInflater().inflate(
					R.layout.autonavi_title_port_layout, null);
			footer_view = map_activity.getLayoutInflater().inflate(
					R.layout.autonavi_port_bottom_layout, null);
		}
		map_activity.mFooterContainer.addView(footer_view);
		map_activity.mHeaderContainer.addView(header_view);
		// 重新添加十排箭头
		if (roadEnlargeView != null) {
			map_activity.mHeaderContainer.addView(roadEnlargeView);
		}
		// These stay non-null until removeAutoNaviWidget, so orientation reloads neither replay
		// the animations nor rerun handleIntent.
		if (header_in_anim == null) {
			/** 设置加载动画 */
			header_in_anim = AnimationUtils.loadAnimation(map_activity,
					R.anim.autonavi_title_in);
			header_in_anim.setAnimationListener(animationListener);
			map_activity.mHeaderContainer.startAnimation(header_in_anim);
		}
		if (footer_in_anim == null) {
			/** 设置加载动画 */
			footer_in_anim = AnimationUtils.loadAnimation(map_activity,
					R.anim.autonavi_bottom_in);
			map_activity.mFooterContainer.startAnimation(footer_in_anim);
		}
		// Rebinds all widgets to the freshly inflated layouts, then applies the saved map mode.
		setView();
		is_showing = true;
		setNaviMapMode();
	}

	// 监听事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		// The HUD button passes the current strings and icon, with "KM" appended to the remaining
		// distance. The GPS button cancels the pending restore and recenters at once. The north
		// button flips the saved mode and shows car-up.
		@Override
		public void onClick(View v) {
			/** 打开带路vr视图 */
			if (hudButton == v) {
				/** 准备数据 */
				Intent intent = new Intent();
				/** 模式导航 */
				intent.putExtra("ISSIMNAVI", from_to_manager.isSimulateNavi);
				/** 下一路口名称 */
				intent.putExtra("NEXTROADNAMESTR", nextRoadNameStr);
				/** 设置下一路口的图标 */
				intent.putExtra("RESID", resId);
				/** 剩余路程时间信息 */
				intent.putExtra("RESTDISTANCESTR", restDistanceStr
						+ "KM");
				/** 距离下一路口的距离 */
				intent.putExtra("NEXTROADNAMEDISTACESTR",
						nextRoadNameDistaceStr);
				/** 跳转 */
				map_activity.showAutoNaviHudView(intent);
				/** 打开自车箭头 */
			} else if (GpsButton == v) {
				removeCallbacks(restoreHandler, restoreRunnable);
				resetNaviCar();
				/** 设置指南 */
			} else if (northMode == v) {
				changeNaviMapMode();
				setNaviMapMode(true);
			}
		}
	};

	/**
	 * Keys mirror those read by handleIntent.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("NaviDestinate", naviDestPoint);
		outState.putSerializable("SimuNaviStart", simuStartPoint);
		outState.putSerializable("NaviThroughPos", naviThroughPoint);
		outState.putBoolean("IsSimNavi", from_to_manager.isSimulateNavi);
		outState.putInt("NaviMethod", calcType);
		outState.putInt("CurMapStatus", 13);
	}

	public AutoNaviOnMapView(FromToManager fromToViewManager) {
		super(fromToViewManager);
		// Type tag for this view.
		view_dlg_type = "FROM_TO_AUTONAVI_MAP_VIEW";
	}

	/**
	 * Nulling both animations lets the next loadLandOrPortLayout play them again and rerun
	 * handleIntent.
	 */
	public void removeAutoNaviWidget() {
		if (topView != null) {
			/** topview清除所有子元素 */
			topView.removeAllViews();
			topView = null;
		}
		if (naviRoadEnlargeView != null) {
			naviRoadEnlargeView.setVisibility(View.GONE);
			naviRoadEnlargeView.recycleRecource();
			naviRoadEnlargeView = null;
		}
		if (roadEnlargeView != null) {
			map_activity.mHeaderContainer.removeView(roadEnlargeView);
			roadEnlargeView = null;
		}
		header_in_anim = null;
		footer_in_anim = null;
	}

	/********************************************************************
	 ********************************************************************
	 *******************************************************************/
	/** 十排箭头 */
	private NaviRoadEnlargeView naviRoadEnlargeView = null;

	/** 显示十排 */
	private void showRoadEnlargePng(Message msg) {
		// Inflates and adds a new enlargement view on each call without removing an earlier one;
		// hideRoadEnlargePng removes it. The bundle supplies background and arrow image bytes with
		// their sizes.
		if (msg != null) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				roadEnlargeView = map_activity.getLayoutInflater().inflate(
						R.layout.autonavi_roadenlarge_layout, null);
				/** 初始化NaviRoadEnlargeView */
				naviRoadEnlargeView = (NaviRoadEnlargeView) roadEnlargeView
						.findViewById(R.id.naviRoadEnlargeView);
				/** 将roadEnlargeView布局数放到头部View */
				if (roadEnlargeView != null) {
					map_activity.mHeaderContainer.addView(roadEnlargeView);
				}
				if (naviRoadEnlargeView != null) {
					Animation headerIn = AnimationUtils.loadAnimation(map_activity,
							R.anim.autonavi_title_in);
					naviRoadEnlargeView.showRoadEnlargePng(
							bundle.getByteArray("BACKGROUNDBYTEARR"),
							bundle.getByteArray("ARROWBYTEARR"),
							bundle.getInt("BACKGROUNDBYTEARRSIZE"),
							bundle.getInt("ARROWBYTEARRSIZE"));
					naviRoadEnlargeView.setVisibility(View.VISIBLE);
					naviRoadEnlargeView.startAnimation(headerIn);
					naviRoadEnlargeView.postInvalidate();
				}
			}
		}
	}

	/** 隐藏十排 */
	private void hideRoadEnlargePng() {
		// Old references are captured so that if a new enlargement appears during the
		// out-animation, the end callback removes only the old one and clears fields only if they
		// still point to it.
		if (naviRoadEnlargeView != null
				&& naviRoadEnlargeView.getVisibility() != View.GONE) {
			Animation headerOut = AnimationUtils.loadAnimation(map_activity,
					R.anim.header_view_out);
			final NaviRoadEnlargeView oldEnlarge = naviRoadEnlargeView;
			final View oldView = roadEnlargeView;
			headerOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					oldEnlarge.recycleRecource();
					oldEnlarge.setVisibility(View.GONE);
					if (naviRoadEnlargeView == oldEnlarge) {
						naviRoadEnlargeView = null;
					}
					if (oldView != null) {
						map_activity.mHeaderContainer.removeView(oldView);
					}
					if (roadEnlargeView == oldView) {
						roadEnlargeView = null;
					}
				}
			});
			naviRoadEnlargeView.startAnimation(headerOut);
		}
	}

	/********************************************************************
	 ********************************************************************
	 *******************************************************************/
	/** 继续 */
	private final String continueNavi = "继续";

	/** 退出导航 */
	private final String exitAutoNavi = "退出";

	/** 自定义对话框 */
	private CustomDialog cusDlg = null;

	/**
	 * 初始化提示对话框
	 * 
	 * @param isOptional true只有确定按钮 false有继续和退出按钮
	 * @param continues 左按钮文字
	 * @param quit 右按钮文字
	 */
	private void showAutoNaviTipDlg(boolean isOptional, String continues,
			String quit) {
		// The single-button dialog is local and never stored in cusDlg, so only the two-button
		// form can be dismissed by onPauseAutoNavi.
		if (isOptional) {
			/** 初始化提示对话框 */
			CustomDialog mCusDlg = new CustomDialog(map_activity);
			mCusDlg.setDlgTitle("提示信息");
			mCusDlg.setMsg(dialogMsg);
			mCusDlg.setCancelable(false);
			mCusDlg.setPositiveButton(R.string.Ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							map_activity.exitAutoNaviView();
						}
					});
			/** 显示提示对话框 */
			mCusDlg.show();
		} else {
			cusDlg = new CustomDialog(map_activity);
			cusDlg.setDlgTitle("提示信息");
			cusDlg.setMsg(dialogMsg);
			cusDlg.setCancelable(false);
			cusDlg.setPositiveButton(continues, new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Behaviour follows the button text: "继续" clears the interrupt flag and either
					// waits for GPS again or re-requests the simulated route from the stored
					// start.
					if (continues.equals(continueNavi)) {
						/** 改变中断网络请求的标记 */
						changeInterrupValue(false);
						if (!from_to_manager.isSimulateNavi) {
							map_activity.isLocationSuccess = false;
							dialogMsg = "等待GPS定位结果...";
							showProgressDialog();
						} else {
							dialogMsg = "正在下载导航数据,请稍等...";
							requestNaviLine(1, simuStartPoint);
						}
					} else {
						map_activity.exitAutoNaviView();
					}
				}
			}).setNegativeButton(quit, new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Exits only when the right button text equals exitAutoNavi.
					if (quit.equals(exitAutoNavi)) {
						map_activity.exitAutoNaviView();
					}

				}
			});
			/** 显示提示对话框 */
			cusDlg.show();
		}
	}
}
