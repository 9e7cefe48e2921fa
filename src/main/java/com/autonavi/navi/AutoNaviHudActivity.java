/*
 * Shows turn-by-turn guidance as a heads-up display, optionally mirrored, driven by the shared
 * AutoNaviEngine singleton. onCreate seeds the road name, distances and turn icon from intent
 * extras. After that, autonaviHudHandler receives engine messages and refreshes the same fields
 * through updateHudUI and updateHudWidgetContent. onResume hands that handler to the engine,
 * registers the location receiver for real navigation and resumes a paused route. onPause pauses
 * the engine and unregisters the receiver, so the two must stay paired. The mirror choice lives in
 * hudStatus and is saved in one preferences file, while an interrupt flag in another file carries
 * a cancelled route download across a pause.
 */
package com.autonavi.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.MiniHandler;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;
import com.autonavi.navi.naviwidget.AutoNaviHudMirroImage;
import com.autonavi.tbt.DGNaviInfor;
import com.iflytek.tts.TtsService.Tts;

public class AutoNaviHudActivity extends BaseActivity implements AutoNaviHudMirroImage.showHudTitle{

	private RelativeLayout hudmirrortitle;
	private ImageView roadsignimg;

	private AutoNaviHudMirroImage autonaviHudMirrosImage;
	private TextView nextRoadNameText;
	private TextView restDistanceText;
	private TextView nextRoadDistanceText;
	private View title_btn_goback;
	private View title_text_goback;
	private CheckBox save;
	private TelephonyManager telephonyManager;

	private SharedPreferences autoNaviHudSetSharedPreferences = null;
	
	private String nextRoadNameTextStr;
	private String restDistanceTextStr;
	private String nextRoadDistanceTextStr;
	private int resId;

	private int calcType;
	private double endX, endY;
	private boolean isSimNavi;
	
	//是否前台
	private boolean isHudInfront = true;
	
	/**
	 * Values for hudStatus: 1 draws the HUD normally and 2 draws it mirrored; isHudMirror tests
	 * only for HUDMIRROR.
	 */
	private final byte HUDNORMAL = 1;
	private final byte HUDMIRROR = 2;
	
	protected void handleIntent(Intent intent) {}
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.hudlayout);
		// These extras are the same fields updateHudUI later derives from DGNaviInfor, so the
		// screen has content before the first REDRAW message; missing strings stay null and
		// missing numbers default to 0.
		isSimNavi = getIntent().getBooleanExtra("ISSIMNAVI", false);
		nextRoadNameTextStr = getIntent().getStringExtra("NEXTROADNAMESTR");
		restDistanceTextStr = getIntent().getStringExtra("RESTDISTANCESTR");
		nextRoadDistanceTextStr = getIntent().getStringExtra("NEXTROADNAMEDISTACESTR");
		resId = getIntent().getIntExtra("RESID", 0);
		calcType = getIntent().getIntExtra("CALCTYPE", 0);
		// The destination is kept only so the location receiver can request the route again after
		// an interrupted download.
		endX = getIntent().getDoubleExtra("NaviDestinateX", 0);
		endY = getIntent().getDoubleExtra("NaviDestinateY", 0);
		// Keeps the screen on while this window is shown; leaveAutoNaviHud clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initWidget();
	}

	
	/**
	 * Called from onCreate and again from onConfigurationChanged after the layout is replaced, so
	 * every view is looked up anew; it then wires listeners, passes the screen size to the mirror
	 * view and paints the current field values.
	 */
	private void initWidget() {
		autonaviHudMirrosImage = (AutoNaviHudMirroImage) findViewById(R.id.autonaviHudMirrosImage);
		save = (CheckBox) findViewById(R.id.save);
		nextRoadNameText = (TextView) findViewById(R.id.nextRoadNameText);
		restDistanceText = (TextView) findViewById(R.id.restDistanceText);
		roadsignimg = (ImageView) findViewById(R.id.roadsignimg);
		nextRoadDistanceText = (TextView) findViewById(R.id.nextRoadDistanceText);
		title_btn_goback = findViewById(R.id.title_btn_goback);
		hudmirrortitle = (RelativeLayout) findViewById(R.id.hudmirrortitle);
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		title_text_goback = findViewById(R.id.title_text_back);
		setWidgetListener();
		getScreenInfo();
		updateHudWidgetContent();
	}
	
	
	/**
	 * Writes the flag that onResume reads. True is stored when onPause cancels an in-flight
	 * download, and false on Continue and when leaving the HUD; commit writes synchronously before
	 * returning.
	 */
	private void changeInterrupValue(boolean isInterrupt){
		SharedPreferences sharedPreferences = this.getSharedPreferences("INTERRUPTNETREQUEST", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("ISINTERRUPTNETREQUEST", isInterrupt);
		editor.commit();
	}
	
	
	protected void onResume() {
		super.onResume();
		// A true flag means an earlier pause cancelled a route download, so the user is asked to
		// continue or exit; Continue sets isRequestNetWork so the next GPS fix requests the route
		// again.
		boolean isInterruptNetRequest = this.getSharedPreferences("INTERRUPTNETREQUEST", 0)
				.getBoolean("ISINTERRUPTNETREQUEST", false);
		if (isInterruptNetRequest) {
			dialogMsg = "导航已暂停,是否继续导航";
			showAutoNaviTipDlg(false, "继续", "退出");
		}
		// Re-initialises the engine if it is not ready, then routes its messages to this screen's
		// handler.
		if (!AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
			AutoNaviEngine.getInstance().initNaviEngine(getApplicationContext());
		}
		AutoNaviEngine.getInstance().setNaviHandler(autonaviHudHandler);
		registerUpdateLocation();
		// Java groups this as (isPauseNavi && isHudInfront) || !isHudInfront. Every pause in
		// onPause leaves isHudInfront false, so returning from a pause enters here and resumes the
		// engine when it is navigating and not reported paused, then marks the HUD as in front
		// again.
		if (isPauseNavi && isHudInfront || !isHudInfront) {
			if(!AutoNaviEngine.getInstance().isPauseNavi() && AutoNaviEngine.getInstance().isStartingNavi()){
				AutoNaviEngine.getInstance().resumeAutoNavi();
				isPauseNavi = false;
				if(!isHudInfront){
					isHudInfront = true;
				}
			}
		}
		// Runs last so the check box reflects the stored mirror setting each time the screen
		// returns.
		onResumeHudSet();
	}
	
	private void onResumeHudSet() {
		// Mirroring defaults to on when nothing has been saved.
		autoNaviHudSetSharedPreferences = this.getSharedPreferences("AUTONAVIHUDSETTINGCONFIG", 0);
		boolean configHudMirror = autoNaviHudSetSharedPreferences.getBoolean(
				"HudMirrorConfig", true);
		
		if (configHudMirror) {
			hudStatus = HUDMIRROR;
		} else {
			hudStatus = HUDNORMAL;
		}
		
		if (save != null) {
			// If the state actually changes, setChecked fires the listener, which also updates the
			// mirror view, rewrites the same preference and restarts the title hide timer.
			save.setChecked(configHudMirror);
		}
	}
	
	
	/**
	 * Simulated navigation takes no real fixes, so the receiver is registered only when isSimNavi
	 * is false; onPause unregisters under the same test, which keeps the two calls paired.
	 */
	private void registerUpdateLocation() {
		if (!isSimNavi) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("sub.autonavi.location.ok");
			intentFilter.addAction("sub.autonavi.location.fail");
			intentFilter.addAction("sub.autonavi.location.gps.fail");
			registerReceiver(br, intentFilter);
		}
	}

	
	/**
	 * Set when onPause pauses the engine and read by onResume to decide whether to resume it.
	 */
	private boolean isPauseNavi;
	protected void onPause() {
		super.onPause();
		// A showing progress dialog means a route request is in flight. The request is cancelled
		// and the interrupt flag is stored, so onResume can ask whether to continue.
		if (progressDlg != null && progressDlg.isShowing()) {
			destroyProgressDialog();
			AutoNaviEngine.getInstance().cancelNetWork();
			dialogMsg = "导航已暂停,是否继续导航";
			changeInterrupValue(true);
		}
		// Java groups this as (ringing call) || isHudInfront, so the engine pauses and speech
		// stops on any pause while the HUD is in front, and also during an incoming ring;
		// isHudInfront is then cleared for onResume.
		if (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || isHudInfront) {
			isPauseNavi = true;
			AutoNaviEngine.getInstance().pauseAutoNavi();
			if (Tts.JniIsCreated()) {
				Tts.JniStop();
			}
			if(isHudInfront){
				isHudInfront = false;
			}
		}
		if (!isSimNavi) {
			unregisterReceiver(br);
		}
	}
	
	
	/**
	 * Does nothing unless a dialog is showing; when one is, the message is cleared too, so callers
	 * destroy the old dialog before setting dialogMsg for the next one.
	 */
	private void destroyProgressDialog() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
			dialogMsg = null;
		}
	}

	
	/**
	 * Turns one engine snapshot into display strings. Remaining route distance goes through
	 * getRestDistance with KM appended (a result of 12.5 gives "12.5KM"), segment distance goes
	 * through switchStrFromMeter, and m_Icon becomes the turn icon id. A null snapshot leaves the
	 * previous values on screen.
	 */
	private void updateHudUI(DGNaviInfor stDGNaviInfor) {
		if (stDGNaviInfor != null) {
			nextRoadNameTextStr = stDGNaviInfor.m_NextRoadName;
			restDistanceTextStr = new StringBuilder(
					String.valueOf(AutoNaviEngine.getInstance().getRestDistance(stDGNaviInfor.m_RouteRemainDis)))
					.append("KM").toString();
			nextRoadDistanceTextStr = AutoNaviEngine.getInstance().switchStrFromMeter(stDGNaviInfor.m_SegRemainDis);
			resId = stDGNaviInfor.m_Icon;
			updateHudWidgetContent();
		}
	}
	

	private void updateHudWidgetContent() {
		if (nextRoadNameText != null) {
			nextRoadNameText.setText(nextRoadNameTextStr);
		}
		if (nextRoadDistanceText != null) {
			nextRoadDistanceText.setText(nextRoadDistanceTextStr);
		}
		if (restDistanceText != null) {
			restDistanceText.setText(restDistanceTextStr);
		}
		// Icon ids 0 and 1 are skipped, so the previous road sign stays. Any other id, e.g. 5, is
		// resolved by getDrawableID with the prefix hud_sou, and the mirror view is asked to
		// redraw both directly and through postInvalidate.
		if (roadsignimg != null && resId != 0 && resId != 1) {
			roadsignimg.setImageResource(AutoNaviEngine.getInstance().getDrawableID("hud_sou", resId));
			if (autonaviHudMirrosImage != null) {
				autonaviHudMirrosImage.invalidate();
				autonaviHudMirrosImage.postInvalidate();
			}
		}
	}
	
	
	private void setWidgetListener() {
		if (autonaviHudMirrosImage != null) {
			autonaviHudMirrosImage.setAutoNaviHudActivity(this);
		}
		if (save != null) {
			save.setOnCheckedChangeListener(listener);
		}
		if (title_btn_goback != null) {
			// Both back controls share onClick, which leaves the HUD with no confirmation.
			title_btn_goback.setOnClickListener(onClick);
		}
		
		if(title_text_goback != null){
			title_text_goback.setOnClickListener(onClick);
		}
	}
	
	
	/**
	 * Releases the mirror view, pending handler work and the interrupt flag before the superclass
	 * tears down.
	 */
	protected void onDestroy() {
		leaveAutoNaviHud();
		super.onDestroy();
	}

	
	/**
	 * Back clears isHudInfront before finishing, so the following onPause pauses the engine only
	 * if a call is ringing. Search is consumed and ignored, and other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isHudInfront = false;
			finish();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	
	/**
	 * Clears the interrupt flag so a later HUD does not offer to resume. It also drops pending
	 * title-hide and engine messages before nulling the handlers; removeCallbacksAndMessages(null)
	 * already covers the REDRAW removal.
	 */
	private void leaveAutoNaviHud() {
		changeInterrupValue(false);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (autonaviHudMirrosImage != null) {
			autonaviHudMirrosImage.destroyHudMirrorRes();
			autonaviHudMirrosImage = null;
		}
		if (disappearHudHandler != null) {
			disappearHudHandler.removeCallbacks(disappearHudTitleRunnable);
			disappearHudHandler = null;
		}
		if (autonaviHudHandler != null) {
			autonaviHudHandler.removeMessages(Constra.REDRAW);
			autonaviHudHandler.removeCallbacksAndMessages(null);
			autonaviHudHandler = null;
		}
	}
	
	
    /**
     * Rebuilds the screen for the new configuration. The old mirror view's resources are released
     * first, initWidget binds the fresh views, and the mirror mode held in hudStatus is reapplied
     * to the new check box and mirror view.
     */
    public void onConfigurationChanged (Configuration newConfig) {
        if(autonaviHudMirrosImage != null){
        	autonaviHudMirrosImage.destroyHudMirrorRes();
        	autonaviHudMirrosImage = null;
        }
    	setContentView(R.layout.hudlayout);
    	initWidget();
    	boolean isHudMirror = isHudMirror();
		if (autonaviHudMirrosImage != null) {
			save.setChecked(isHudMirror);
			autonaviHudMirrosImage.setIsHudMirror(isHudMirror);
			autonaviHudMirrosImage.invalidate();
			autonaviHudMirrosImage.postInvalidate();
		}
        super.onConfigurationChanged(newConfig);
    }
	
	
	private boolean isHudMirror(){
		return hudStatus == HUDMIRROR;
	}
	
	
	/**
	 * Passes the display size to the mirror view with the height reduced by a fixed 18 pixels; a
	 * 1080 by 1920 display gives nWidth 1080 and nHeight 1902.
	 */
	private void getScreenInfo() {
		if (autonaviHudMirrosImage != null) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			autonaviHudMirrosImage.nWidth = outMetrics.widthPixels;
			int virtualBarHeigh = 18;
			autonaviHudMirrosImage.nHeight = outMetrics.heightPixels - virtualBarHeigh;
		}
	}
	
	
	/**
	 * Each touch shows the title bar and restarts the two-second hide timer, removing any earlier
	 * pending hide so only one is queued; the touch is always reported as handled.
	 */
	public boolean onTouchHudMirrorEvent(MotionEvent event) {
		if (hudmirrortitle != null && hudmirrortitle.getVisibility() == View.GONE) {
			hudmirrortitle.setVisibility(View.VISIBLE);
		}
		removeCallbacks();
		disappearHudHandler.postDelayed(disappearHudTitleRunnable, delayMillis);
		return true;
	}
	
	
	private Handler disappearHudHandler = new Handler();
	/**
	 * Milliseconds the title bar stays visible after the last touch or mirror toggle.
	 */
	private final long delayMillis = 2000;
	private Runnable disappearHudTitleRunnable = new Runnable() {
		public void run() {
			if (hudmirrortitle != null && hudmirrortitle.getVisibility() == View.VISIBLE) {
				hudmirrortitle.setVisibility(View.GONE);
			}
		};
	};
	
	
	private void removeCallbacks() {
		if (disappearHudHandler != null && disappearHudTitleRunnable != null) {
			disappearHudHandler.removeCallbacks(disappearHudTitleRunnable);
		}
	}

	
	/**
	 * Does nothing until the mirror view is bound. Otherwise it updates hudStatus, redraws the
	 * mirror view, stores the choice under the key onResumeHudSet reads, and restarts the title
	 * hide timer.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (autonaviHudMirrosImage == null) {
				return;
			}
			if (isChecked) {
				hudStatus = HUDMIRROR;
			} else {
				hudStatus = HUDNORMAL;
			}
			autonaviHudMirrosImage.setIsHudMirror(isChecked);
			autonaviHudMirrosImage.invalidate();
			autonaviHudMirrosImage.postInvalidate();
			// 保存随便设置信息，下次读取
			if (autoNaviHudSetSharedPreferences == null) {
				autoNaviHudSetSharedPreferences = AutoNaviHudActivity.this
						.getSharedPreferences("AUTONAVIHUDSETTINGCONFIG", 0);
			}
			autoNaviHudSetSharedPreferences.edit()
					.putBoolean("HudMirrorConfig", isChecked).commit();
			removeCallbacks();
			disappearHudHandler.postDelayed(disappearHudTitleRunnable, delayMillis);
		}
	};
	
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isHudInfront = false;
			finish();
		}
	};
	
	
	/**
	 * Handler bound to the thread that builds the activity and handed to the engine in onResume;
	 * it handles redraw, route success, navigation end, reroute and route failure messages.
	 */
	private Handler autonaviHudHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case Constra.REDRAW:
				updateHudUI(AutoNaviEngine.getInstance().getNaviInfo());
				break;
			case Constra.PATHCALCSUCESS:
				destroyProgressDialog();
				break;
			case Constra.ENDNAVI:
				// Reports the end to the engine with setNaviState(true); clearing isHudInfront
				// keeps the following onPause from pausing the engine.
				AutoNaviEngine.getInstance().setNaviState(true);
				isHudInfront = false;
				finish();
				break;
			case Constra.REROUTE://偏航
				// Speaks the reroute notice and shows a cancelable progress dialog; PATHCALCSUCESS
				// or a failure message closes it, and cancelling it leaves the HUD.
				isReroute = true;
				destroyProgressDialog();
				AutoNaviEngine.getInstance().playNaviSound(0, "您已偏离路线，正在重新搜索路线");
				dialogMsg = "您已偏离路线，正在重新搜索路线";
				showProgressDlg();
				break;
			case MiniHandler.REQUESTNAVIPATHFAIL:
				destroyProgressDialog();
				// arg1 selects the failure: 2 and 3 show a one-button dialog whose OK leaves the
				// HUD, and any other value shows a toast and finishes at once.
				int _flag = msg.arg1;
				if (_flag == 2) {
					dialogMsg = "请求超时!";
					showAutoNaviTipDlg(true, null, null);
				} else if(_flag == 3) {
					dialogMsg = "数据加载失败，请检查网络设置.";
					showAutoNaviTipDlg(true, null, null);
				} else {
					Toast.makeText(AutoNaviHudActivity.this, "路径计算失败.", Toast.LENGTH_LONG)
							.show();
					finish();
				}
				break;
			}
		}
	};
	

	/**
	 * The dialog cannot be cancelled, so a button must be pressed. With isOneBut only OK exists
	 * and it leaves. Otherwise the left button resumes when its label is 继续, setting
	 * isRequestNetWork for the receiver, and leaves for any other label; the right button leaves
	 * only when its label is 退出.
	 */
	private void showAutoNaviTipDlg(boolean isOneBut, String leftBtnStr, String rightBtnStr) {
		if (isOneBut) {
			CustomDialog cusDlg = new CustomDialog(this);
			cusDlg.setDlgTitle("提示信息");
			cusDlg.setMsg(dialogMsg);
			cusDlg.setCancelable(false);
			cusDlg.setPositiveButton(R.string.Ok, new View.OnClickListener() {
				public void onClick(View v) {
					isHudInfront = false;
					finish();
				}
			});
			cusDlg.show();
		} else {
			CustomDialog cusDlg = new CustomDialog(this);
			cusDlg.setDlgTitle("提示信息");
			cusDlg.setMsg(dialogMsg);
			cusDlg.setCancelable(false);
			cusDlg.setPositiveButton(leftBtnStr, new View.OnClickListener() {
				public void onClick(View v) {
					if (leftBtnStr.equals("继续")) {
						changeInterrupValue(false);
						isRequestNetWork = true;
					} else {
						isHudInfront = false;
						finish();
					}
				}
			}).setNegativeButton(rightBtnStr, new View.OnClickListener() {
				public void onClick(View v) {
					if (rightBtnStr.equals("退出")) {
						isHudInfront = false;
						finish();
					}
				}
			});
			cusDlg.show();
		}
	}

	
	/**
	 * Holds the single progress dialog; dialogMsg is the shared text for whichever dialog is built
	 * next.
	 */
	private ProgressDlg progressDlg = null;
	private String dialogMsg = null;
	/**
	 * Replaces any showing dialog, so dialogMsg must be set before the call.
	 */
	private void showProgressDlg() {
		destroyProgressDialog();
		progressDlg = new ProgressDlg(this, dialogMsg);
		progressDlg.setCancelable(true);
		progressDlg.setOnCancelListener(listener_);
		progressDlg.show();
	}

	
	/**
	 * Cancelling the progress dialog drops every pending handler message, cancels the network
	 * request and leaves the HUD.
	 */
	private DialogInterface.OnCancelListener listener_ = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			if (AutoNaviHudActivity.this.autonaviHudHandler != null) {
				AutoNaviHudActivity.this.autonaviHudHandler.removeMessages(MiniHandler.REQUESTNAVIPATHFAIL);
				AutoNaviHudActivity.this.autonaviHudHandler.removeMessages(Constra.PATHCALCSUCESS);
				AutoNaviHudActivity.this.autonaviHudHandler.removeCallbacksAndMessages(null);
			}
			destroyProgressDialog();
			AutoNaviEngine.getInstance().cancelNetWork();
			finish();
		}
	};
	

	private BroadcastReceiver br = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals("sub.autonavi.location.ok")) {
				if (mGpsController == null) {
					return;
				}
				if (mGpsController.mLocation == null) {
					return;
				}
				// Only fixes from the gps provider reach the engine; fixes from other providers
				// are ignored.
				if (mGpsController.mLocation.getProvider().equals("gps")) {
					// After Continue, the first GPS fix is converted to pixel coordinates at level
					// 20 with VirtualEarthProjection. A route is then requested from there to the
					// stored destination with the stored calcType, and the flag is cleared so
					// later fixes only feed the engine.
					if (isRequestNetWork) {
						destroyProgressDialog();
						dialogMsg = "正在下载导航数据,请稍等...";
						showProgressDlg();
						GeoPoint simuStartPoint = new GeoPoint();
						simuStartPoint.x = VirtualEarthProjection.LatLongToPixels(mGpsController.mLocation.getLatitude(), mGpsController.mLocation.getLongitude(), 20).x;
						simuStartPoint.y = VirtualEarthProjection.LatLongToPixels(mGpsController.mLocation.getLatitude(), mGpsController.mLocation.getLongitude(), 20).y;
						AutoNaviEngine.getInstance().onNaviGpsLocationChanged(mGpsController.mLocation);
						AutoNaviEngine.getInstance().requestNaviLine(calcType, simuStartPoint.x, simuStartPoint.y, false, 0, 0, endX, endY);
						isRequestNetWork = false;
					}
					AutoNaviEngine.getInstance().onNaviGpsLocationChanged(mGpsController.mLocation);
				}
			} else if (action.equals("sub.autonavi.location.fail")) {
				
			} else if (action.equals("sub.autonavi.location.gps.fail")) {
				AutoNaviEngine.getInstance().playNaviSound(0, "GPS信号丢失，正在重新获取");
				Toast.makeText(AutoNaviHudActivity.this, "GPS信号丢失，正在重新获取...", Toast.LENGTH_LONG).show();
			}
		}
	};

	private boolean isReroute = false;
	/**
	 * Set by Continue in the resume dialog and cleared once the receiver has requested a new
	 * route.
	 */
	private boolean isRequestNetWork = false;
	
	/**
	 * Starts mirrored and is overwritten from preferences in onResumeHudSet.
	 */
	private byte hudStatus = HUDMIRROR;
	
	private final String continueNavi = "继续";
	private final String exitAutoNavi = "退出";
}
