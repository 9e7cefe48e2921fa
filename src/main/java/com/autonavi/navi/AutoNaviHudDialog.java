/*
 * Shows the HUD page inside the map screen's dialog flow. It claims the navigation engine's
 * handler so guidance messages reach hudHandler, copies each update into string fields and then
 * into the views through updateHudWidgetContent, and lets the mirror view redraw those views
 * flipped. The string fields outlive setView, so a rebuilt layout is refilled with the last
 * guidance. A touch on the mirror shows the title bar, and a timer hides it again. dismissHudDlg
 * closes the dialog so that pending callbacks, messages and the mirror bitmap are dropped.
 */
package com.autonavi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.search.dialog.SearchBaseDialog;
import com.autonavi.minimap.search.dialog.SearchManager;
import com.autonavi.navi.naviwidget.AutoNaviHudMirroImage;
import com.autonavi.tbt.DGNaviInfor;
import com.iflytek.tts.TtsService.Tts;

/**
 * HUD对话框: the HUD screen (as AutoNaviHudActivity) shown over the map screen during navigation
 * on the map. While it shows, the engine's guidance comes to it; the map screen goes on feeding
 * the GPS fixes. Leaving it hands the engine back to the navigation view on the map.
 */
public class AutoNaviHudDialog extends SearchBaseDialog implements AutoNaviHudMirroImage.showHudTitle {
	private AutoNaviHudMirroImage autonaviHudMirrosImage;
	private RelativeLayout hudmirrortitle;
	private ImageView roadsignimg;
	private TextView nextRoadNameText;
	private TextView restDistanceText;
	private TextView nextRoadDistanceText;
	private CheckBox save;

	/**
	 * The last guidance received, kept apart from the views so it survives a layout rebuild; resId
	 * is the engine's turn icon number.
	 */
	private String nextRoadNameTextStr;
	private String restDistanceTextStr;
	private String nextRoadDistanceTextStr;
	private int resId;

	private Handler disappearHudHandler = new Handler();
	/**
	 * The title bar hides 2000 ms after the last touch or mirror toggle; each such event removes
	 * the pending hide before posting a new one, so the timer restarts.
	 */
	private final long delayMillis = 2000;
	private Runnable disappearHudTitleRunnable = new Runnable() {
		public void run() {
			if (hudmirrortitle != null) {
				hudmirrortitle.setVisibility(View.GONE);
			}
		}
	};

	public AutoNaviHudDialog(MapActivity mapActivity, SearchManager searchManager) {
		super(searchManager);
		view_type = SearchManager.SHOW_AUTONAVI_HUD;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void setView() {
		// A rebuild frees the old mirror view's bitmap before the layout is replaced.
		if (autonaviHudMirrosImage != null) {
			autonaviHudMirrosImage.destroyHudMirrorRes();
		}
		setContentView(R.layout.hudlayout);
		autonaviHudMirrosImage = (AutoNaviHudMirroImage) findViewById(R.id.autonaviHudMirrosImage);
		save = (CheckBox) findViewById(R.id.save);
		nextRoadNameText = (TextView) findViewById(R.id.nextRoadNameText);
		restDistanceText = (TextView) findViewById(R.id.restDistanceText);
		roadsignimg = (ImageView) findViewById(R.id.roadsignimg);
		nextRoadDistanceText = (TextView) findViewById(R.id.nextRoadDistanceText);
		hudmirrortitle = (RelativeLayout) findViewById(R.id.hudmirrortitle);
		View.OnClickListener goback = new View.OnClickListener() {
			public void onClick(View v) {
				search_manager.onKeyBackPress();
			}
		};
		findViewById(R.id.title_btn_goback).setOnClickListener(goback);
		findViewById(R.id.title_text_back).setOnClickListener(goback);

		DisplayMetrics outMetrics = new DisplayMetrics();
		map_activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The mirror draws into a bitmap the size of the full display, taken from the map screen's
		// display.
		autonaviHudMirrosImage.nWidth = outMetrics.widthPixels;
		autonaviHudMirrosImage.nHeight = outMetrics.heightPixels;
		autonaviHudMirrosImage.setAutoNaviHudActivity(this);
		// Mirror mode defaults to on; the checkbox both switches the view and stores the new
		// choice under the same key.
		boolean isHudMirror = map_activity.getSharedPreferences(Constra.AUTONAVIHUDSETTINGCONFIG, 0)
				.getBoolean("HudMirrorConfig", true);
		autonaviHudMirrosImage.setIsHudMirror(isHudMirror);
		save.setChecked(isHudMirror);
		save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autonaviHudMirrosImage.setIsHudMirror(isChecked);
				autonaviHudMirrosImage.invalidate();
				map_activity.getSharedPreferences(Constra.AUTONAVIHUDSETTINGCONFIG, 0).edit()
						.putBoolean("HudMirrorConfig", isChecked).commit();
				disappearHudHandler.removeCallbacks(disappearHudTitleRunnable);
				disappearHudHandler.postDelayed(disappearHudTitleRunnable, delayMillis);
			}
		});
		updateHudWidgetContent();
	}

	/**
	 * Called with the on-map view's guidance the first time, and with null when the screen turns,
	 * which builds the layout anew.
	 */
	@Override
	public void show(Intent intent) {
		if (intent != null) {
			nextRoadNameTextStr = intent.getStringExtra("NEXTROADNAMESTR");
			restDistanceTextStr = intent.getStringExtra("RESTDISTANCESTR");
			nextRoadDistanceTextStr = intent.getStringExtra("NEXTROADNAMEDISTACESTR");
			resId = intent.getIntExtra("RESID", 0);
		} else if (autonaviHudMirrosImage != null) {
			setView();
		}
		// Taking the engine's handler here makes REDRAW, ENDNAVI and REROUTE messages come to this
		// dialog.
		AutoNaviEngine.getInstance().setNaviHandler(hudHandler);
		// The first show() runs onCreate, whose setView fills the views from the fields just set;
		// updateHudWidgetContent then refills them on every call.
		show();
		updateHudWidgetContent();
	}

	public void dismissHudDlg() {
		disappearHudHandler.removeCallbacks(disappearHudTitleRunnable);
		// Removing every callback and message keeps a late REDRAW or title hide from touching the
		// views after dismissal.
		hudHandler.removeCallbacksAndMessages(null);
		if (autonaviHudMirrosImage != null) {
			autonaviHudMirrosImage.destroyHudMirrorRes();
		}
		dismiss();
	}

	/**
	 * The map screen comes back: navigation paused by onPauseAutoNavi goes on.
	 * @return whether navigation stays paused
	 */
	public boolean onResume(boolean isPauseNavi, boolean isSkip) {
		AutoNaviEngine.getInstance().setNaviHandler(hudHandler);
		// Navigation is resumed only when the caller reports it paused, the engine does not report
		// itself paused, and navigation has started. The returned flag is then false; otherwise
		// the caller's flag comes back unchanged.
		if (isPauseNavi && !AutoNaviEngine.getInstance().isPauseNavi()
				&& AutoNaviEngine.getInstance().isStartingNavi()) {
			AutoNaviEngine.getInstance().resumeAutoNavi();
			isPauseNavi = false;
		}
		return isPauseNavi;
	}

	/**
	 * The map screen leaves: a ringing call or a skip pauses navigation and its voice.
	 * @return whether navigation is paused
	 */
	public boolean onPauseAutoNavi(boolean isSkip) {
		TelephonyManager tel = (TelephonyManager) map_activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call or an explicit skip pauses navigation; the voice is stopped only if the
		// TTS engine was created.
		if (tel.getCallState() == TelephonyManager.CALL_STATE_RINGING || isSkip) {
			AutoNaviEngine.getInstance().pauseAutoNavi();
			if (Tts.JniIsCreated()) {
				Tts.JniStop();
			}
			return true;
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent result) {
	}

	public boolean onTouchHudMirrorEvent(MotionEvent event) {
		if (hudmirrortitle != null) {
			hudmirrortitle.setVisibility(View.VISIBLE);
		}
		disappearHudHandler.removeCallbacks(disappearHudTitleRunnable);
		disappearHudHandler.postDelayed(disappearHudTitleRunnable, delayMillis);
		// Returning true consumes the whole touch on the mirror view.
		return true;
	}

	private void updateHudWidgetContent() {
		// The views are null until setView has run, so guidance that arrives before the layout
		// exists is only stored.
		if (nextRoadNameText == null) {
			return;
		}
		nextRoadNameText.setText(nextRoadNameTextStr);
		nextRoadDistanceText.setText(nextRoadDistanceTextStr);
		restDistanceText.setText(restDistanceTextStr);
		// 图标0和1不更换路口图标
		if (resId != 0 && resId != 1) {
			roadsignimg.setImageResource(AutoNaviEngine.getInstance().getDrawableID("hud_sou", resId));
		}
		autonaviHudMirrosImage.invalidate();
	}

	private Handler hudHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constra.REDRAW:
				// REDRAW carries no data: the current guidance is read from the engine, and
				// nothing changes if there is none. The remaining route distance is shown with a
				// KM suffix after getRestDistance.
				DGNaviInfor stDGNaviInfor = AutoNaviEngine.getInstance().getNaviInfo();
				if (stDGNaviInfor != null) {
					nextRoadNameTextStr = stDGNaviInfor.m_NextRoadName;
					restDistanceTextStr = AutoNaviEngine.getInstance().getRestDistance(
							stDGNaviInfor.m_RouteRemainDis) + "KM";
					nextRoadDistanceTextStr = AutoNaviEngine.getInstance().switchStrFromMeter(
							stDGNaviInfor.m_SegRemainDis);
					resId = stDGNaviInfor.m_Icon;
					updateHudWidgetContent();
				}
				break;
			case Constra.ENDNAVI:// 到达终点
				// On arrival the engine's navigation state is set, and the dialog leaves as the
				// back button would.
				AutoNaviEngine.getInstance().setNaviState(true);
				search_manager.onKeyBackPress();
				break;
			case Constra.REROUTE:// 偏航
				AutoNaviEngine.getInstance().playNaviSound(0, "您已偏离路线，正在重新搜索路线");
				break;
			default:
				break;
			}
		}
	};
}
