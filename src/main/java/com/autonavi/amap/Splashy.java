/*
 * Launch screen that sets up the navigation engine and then routes the start. A geo action intent
 * goes straight to MapActivity with its data URI. A widget launch with a page extra saves the page
 * and POI to the "widget" preferences and forwards to MapActivity. Otherwise the splash is shown
 * while a GLView reports its renderer string, which is saved to preferences. A timer thread waits
 * up to one second, asks the main-thread handler to hide the GL view, waits until the renderer
 * string arrives, asks the handler to start MapActivity, and then finishes.
 */
package com.autonavi.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.autonavi.minimap.GLView;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.save.helper.PoiSaveFileCookie;
import com.autonavi.minimap.util.DeviceInfo;
import com.autonavi.minimap.util.Log;
import com.autonavi.navi.AutoNaviEngine;

public class Splashy extends Activity {
	/**
	 * Message codes for mHandler: start the map screen, or hide the GL view.
	 */
	public final int MEG_STARTMAP = 0;
	public final int MEG_GONGLVIEW = 1;
	final String tag = "minimap";
	private final long m_dwSplashTime = 1000L;
	/**
	 * Set in onPause; the timer thread checks it and stops without starting the map screen.
	 */
	private boolean m_bPaused = false;

	private boolean m_bSplashActive = true;
	/**
	 * Elapsed splash time in milliseconds; the timer thread increases it and onPause reads it.
	 */
	long ms = 0;
	String glInfo = null;
	GLView mglView;

	boolean processGeoIntent() {
		boolean b = false;
		// 从geo搜索
		Intent intent = getIntent();
		String act = intent.getAction();

		// Only this exact action counts as a geo request; its data string is passed on unchanged
		// as the new intent's URI.
		if (act != null && act.equals("com.autonavi.minimap.ACTION")) {
			b = true;
			String dstr = intent.getDataString();
			
			Intent mapintent = new Intent(Splashy.this, MapActivity.class);

			mapintent.setAction("com.autonavi.minimap.ACTION");

			mapintent.setData(Uri.parse(dstr));

			startActivity(mapintent);

			this.finish();
		}

		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DeviceInfo deviceInfo = new DeviceInfo(this);
		deviceInfo.setStartTime();
		// 初始化Nav引擎
		AutoNaviEngine.getInstance().initNaviEngine(this);
		// 处理geo intent
		if (processGeoIntent() == true) {
			return;
		}

		
		setContentView(R.layout.splash);
		
		// The timer thread polls glInfo, so the map screen starts only after this callback has set
		// it; the value is also saved under "glrender".
		mglView = (GLView) findViewById(R.id.gview);
		mglView.SetGlInfoGeterh(new GLView.GLInfoGether() {
			@Override
			public void onGetInfo(String glrender) {
				glInfo = glrender;
				SharedPreferences shareSettings = Splashy.this
						.getSharedPreferences("SharedPreferences",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shareSettings.edit();
				editor.putString("glrender", glInfo);
				editor.commit();
			}
		});

		// 判断app来源
		int appFrom = 0;
		int flag = getIntent().getFlags();
		// A launch from the icon or from recents sets appFrom to 1, which skips the widget branch
		// even when extras are present.
		if ((flag & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) == Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				|| (flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)// 表明是点击图标启动
		{
			appFrom = 1;
		}

		// 从widget喊起
		if (getIntent().getExtras() != null && 0 == appFrom) {
			// A widget launch puts 1 to 4 in "page"; any other start gets the default -1.
			int page = getIntent().getIntExtra("page", -1);
			// 如果从widget 唤起 则page为1-4，否则为-1
			if (page != -1) {
				Intent i = new Intent(this, MapActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("FromActivity", MapActivity.MapFromNote);

				SharedPreferences sp = getApplicationContext()
						.getSharedPreferences("widget",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putInt("page", page);
				// "page" is always saved; coordinates, address and name are saved only when a POI
				// came with the intent.
				POI p = (POI) getIntent().getSerializableExtra("POI");
				if (p != null) {
					e.putInt("x", p.getX());
					e.putInt("y", p.getY());
					e.putString("addr", p.getmAddr());
					e.putString("name", p.getmName());
				}
				e.commit();
				i.putExtras(getIntent().getExtras());
				MapStatic.isNeedShowShare = true;
				startActivity(i);
				finish();
				return;
			}
		}
		MapActivity.splashLocate = true;
		Thread splashTimer = new Thread() {
			public void run() {
				try {
					// ms 为动画真正显示的时间
					ms = 0;
					// Counts in 100 ms steps: ten sleeps bring ms from 0 to 1000 and end the loop.
					// The menu key clears m_bSplashActive to end it sooner; a pause returns at
					// once, and finally still runs.
					while (m_bSplashActive && ms < m_dwSplashTime) {
						sleep(100);
						if (m_bPaused)
							return;
						ms += 100;
					}
					mHandler.sendEmptyMessage(MEG_GONGLVIEW);
					while (glInfo == null) {
						sleep(100);
					}
					mHandler.sendEmptyMessage(MEG_STARTMAP);

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// Runs on every exit path, so the splash always closes itself once the thread
					// ends.
					finish();
				}
			}
		};
		splashTimer.start();
	}

	/**
	 * Created as a field on the main thread, so the view and activity work runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEG_STARTMAP:
				Intent intent = new Intent(Splashy.this, MapActivity.class);
				Bundle bundle = getIntent().getExtras();
				int flag = getIntent().getFlags();
				// A launch from recents drops the old extras, so a stale widget page is not opened
				// again.
				if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
					Log.d(tag, "launch from recent------------------");
					bundle = new Bundle();
				}
				if (bundle == null)
					bundle = new Bundle();
				bundle.putInt("FromActivity", MapActivity.MapFromNote);
				intent.putExtras(bundle);
				MapStatic.isNeedShowShare =true;
				PoiSaveFileCookie.mFocusRecordID = -1;
				startActivity(intent);
				break;
			case MEG_GONGLVIEW:
				if (mglView != null) {
					mglView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		m_bPaused = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bPaused = true;
		// 如果进入后台的时间未满最小显示时间，则认为不需要展示; a splash that finishes itself has handed
		// on to MapActivity in this process, which must live on.
		if (ms < m_dwSplashTime && !isFinishing()) {
			Splashy.this.finish();
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed: back kills the whole process, and menu only shortens the splash
		// wait.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Process.killProcess(Process.myPid());
			break;
		case KeyEvent.KEYCODE_MENU:
			m_bSplashActive = false;
			break;
		default:
			break;
		}
		return true;
	}
}
