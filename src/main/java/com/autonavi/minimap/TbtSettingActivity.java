/*
 * Settings screen for a switch whose state is kept through RTTapi.GetRTTType and SetRTTType and
 * shown in a checkbox, plus a row that opens RTTConnectoHistoryActivity. Tapping the setting row
 * toggles the checkbox; turning it on initializes Tts, stores true, and rolls back to false and
 * unchecks when RTTapi.InitializeRTTapiGpsDialog returns false.
 */
package com.autonavi.minimap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.rttapi.RTTapi;
import com.iflytek.tts.TtsService.Tts;

/**
 * 
 * @description :tts 设置界面
 */
public class TbtSettingActivity extends LocationActivity implements
		View.OnClickListener {
	private LinearLayout mTtsSetting;
	private TextView mTtsHis;
	private CheckBox mCheckTts;
	private LinearLayout mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v3_tbt_setting);

		mTtsSetting = (LinearLayout) this.findViewById(R.id.tts_setting);
		mTtsHis = (TextView) this.findViewById(R.id.tts_his_setting);
		mCheckTts = (CheckBox) this.findViewById(R.id.checkbox_tts);
		mBtnBack = (LinearLayout) this.findViewById(R.id.view_back_btn);
		TextView title = (TextView) this.findViewById(R.id.title_tv);
		title.setText("个人交通台设置");

		mTtsSetting.setOnClickListener(this);
		mTtsHis.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		// The checkbox shows the stored value each time the screen is created.
		mCheckTts.setChecked(RTTapi.GetRTTType(this));
	}

	@Override
	public void onClick(View v) {
		if (v == mTtsSetting) {
			// Toggled first, so isChecked below gives the new state the user chose.
			mCheckTts.toggle();

			if (mCheckTts.isChecked()) {
				Tts.InitializeTTsDlg(this, null);
				// Stored as true before the GPS check and set back to false if that check returns
				// false.
				RTTapi.SetRTTType(this, true);
				boolean isOpen = RTTapi.InitializeRTTapiGpsDialog(this);
				if (!isOpen) {
					RTTapi.SetRTTType(this, false);
					mCheckTts.setChecked(false);
				}
			} else{
				RTTapi.SetRTTType(this, false);
			}
		} else if (v == mTtsHis) {
			Intent intent = new Intent(this, RTTConnectoHistoryActivity.class);
			startActivity(intent);
		} else if (v == mBtnBack) {
			finish();
		}
	}

}
