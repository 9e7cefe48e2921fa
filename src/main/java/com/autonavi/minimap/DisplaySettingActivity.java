/*
 * Display settings screen with four rows, each toggling a checkbox. onCreate loads the four flags
 * from the shared preferences file named "SharedPreferences", which BaseWebViewActivity also
 * writes to. onPause writes all four back. Clicks only flip the checkboxes, so nothing is saved
 * until the screen pauses.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;

public class DisplaySettingActivity extends LocationActivity implements
		View.OnClickListener {
	private LinearLayout mScreenOn;
	private LinearLayout mZoomSetting;
	private LinearLayout mTrafficSetting;
	private LinearLayout mTbtSetting;
	private LinearLayout mBtnBack;
	private CheckBox mCheckBoxScreen;
	private CheckBox mCheckBoxZoom;
	private CheckBox mCheckBoxTraffic;
	private CheckBox mCheckBoxTbt;
	private SharedPreferences mSharedPreferences;
	/**
	 * A single editor is created in onCreate and reused on every pause.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v3_display_setting);

		mScreenOn = (LinearLayout) findViewById(R.id.screen_on);
		mZoomSetting = (LinearLayout) findViewById(R.id.zoom_btn_setting);
		mTbtSetting = (LinearLayout) findViewById(R.id.tbt_btn_setting);
		mTrafficSetting = (LinearLayout) findViewById(R.id.traffic__btn_setting);

		mCheckBoxScreen = (CheckBox) findViewById(R.id.checkbox_screen_on);
		mCheckBoxZoom = (CheckBox) findViewById(R.id.checkbox_zoom);
		mCheckBoxTraffic = (CheckBox) findViewById(R.id.checkbox_traffic);
		mCheckBoxTbt = (CheckBox) findViewById(R.id.checkbox_tbt);

		mBtnBack = (LinearLayout) findViewById(R.id.view_back_btn);

		final TextView title = (TextView) (this.findViewById(R.id.title_tv));
		title.setText("显示");
		mScreenOn.setOnClickListener(this);
		mZoomSetting.setOnClickListener(this);
		mTbtSetting.setOnClickListener(this);
		mTrafficSetting.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		mSharedPreferences = this.getSharedPreferences("SharedPreferences",
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		// When a key has never been saved, the defaults apply: screen-on false, zoom button true,
		// traffic button true, TBT button false.
		mCheckBoxScreen.setChecked(mSharedPreferences
				.getBoolean("screenon", false));
		mCheckBoxZoom.setChecked(mSharedPreferences.getBoolean("showzoombtn",
				true));
		mCheckBoxTraffic.setChecked(mSharedPreferences.getBoolean(
				"showtrafficbtn", true));
		mCheckBoxTbt.setChecked(mSharedPreferences
				.getBoolean("showtbtbtn", false));
	}

	@Override
	public void onPause() {
		super.onPause();

		// All four flags are written and committed on every pause. Leaving through the back row
		// still saves, because finish() leads to onPause.
		mEditor.putBoolean("screenon", mCheckBoxScreen.isChecked());
		mEditor.putBoolean("showzoombtn", mCheckBoxZoom.isChecked());
		mEditor.putBoolean("showtrafficbtn", mCheckBoxTraffic.isChecked());
		mEditor.putBoolean("showtbtbtn", mCheckBoxTbt.isChecked());
		mEditor.commit();
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the stored rows. A tap anywhere on a row toggles its
		// checkbox.
		if (v == mScreenOn) {
			mCheckBoxScreen.toggle();
		} else if (v == mZoomSetting) {
			mCheckBoxZoom.toggle();
		} else if (v == mTrafficSetting) {
			mCheckBoxTraffic.toggle();
		} else if (v == mTbtSetting) {
			mCheckBoxTbt.toggle();
		} else if (v == mBtnBack) {
			this.finish();
		}
	}
}
