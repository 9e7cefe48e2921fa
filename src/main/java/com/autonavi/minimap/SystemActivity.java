/*
 * Settings menu screen: it binds six views from v3_sys_setting to one click handler. Five of them
 * open a settings or info activity, and the back row finishes the screen.
 */
package com.autonavi.minimap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.update.UpdateActivity;

public class SystemActivity extends LocationActivity implements View.OnClickListener {

	private TextView mOfflineMap;
	private LinearLayout mDisplaySetting;
	private LinearLayout mTbtSetting;	
	private LinearLayout mCacheSetting;
	private TextView mAbout;
	private LinearLayout mBtnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal is requested before setContentView, the point after which window features
		// can no longer be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.v3_sys_setting);
		
		mOfflineMap = (TextView)findViewById(R.id.offline_map);
		mDisplaySetting = (LinearLayout)findViewById(R.id.display_setting);
		mTbtSetting = (LinearLayout)findViewById(R.id.tbt_setting);
		mCacheSetting = (LinearLayout)findViewById(R.id.cache_setting);
		mAbout = (TextView)findViewById(R.id.about);
		mBtnBack = (LinearLayout)findViewById(R.id.view_back_btn);
		TextView title = (TextView)findViewById(R.id.title_tv);
		// The title text comes from a string resource, while the rows themselves are defined in
		// the layout.
		title.setText(getString(R.string.sns_main_setting_tab));
		
		mOfflineMap.setOnClickListener(this);
		mDisplaySetting.setOnClickListener(this);
		mTbtSetting.setOnClickListener(this);
		mCacheSetting.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, so any view bound to this
		// listener that matches none of them does nothing.
		if (v == mOfflineMap) {
			Intent intent = new Intent(SystemActivity.this,UpdateActivity.class);
			startActivity(intent);
		}else if (v == mDisplaySetting) {
			Intent intent = new Intent(SystemActivity.this,DisplaySettingActivity.class);
			startActivity(intent);
		}
		else if (v == mTbtSetting) {
			Intent intent = new Intent(SystemActivity.this,TbtSettingActivity.class);
			startActivity(intent);
		}
		else if (v == mCacheSetting) {
			// The cache row opens SystemSet, not an activity named after caches.
			Intent intent = new Intent(SystemActivity.this, SystemSet.class);
            startActivity(intent);
		}
		else if (v == mBtnBack) {
			finish();
		}else if (v == mAbout) {
			Intent intent = new Intent(SystemActivity.this,AboutActivity.class);
			startActivity(intent);
		}
		
	}

}
