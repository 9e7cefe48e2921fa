/*
 * Bus error-report form with two fields: the bus name, filled from intent extras, and a free-text
 * error description. Submitting checks that the description is not blank, copies both texts into
 * package-private fields, and asks the base class to start an ErrorBackNet of type "bus".
 * ErrorBackNet reads those fields directly when it builds the request. A city picked through a
 * returned result is saved to shared preferences.
 */
package com.autonavi.minimap.errorback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;

/**
 * 公交纠错
 **/
public class BusErrorBackActivity extends BaseErrorBackActivity implements
		OnClickListener {

	private Button commit_button_ = null;
	private EditText edit_text_ = null;
	private EditText edit_name_text_;
	/**
	 * city_code, bus_name and err_txt are read by ErrorBackNet while it builds the request, so
	 * they must hold current values before startNetWork runs.
	 */
	String city_code;
	String bus_name;
	String err_txt;
	private String city_name;
	/**
	 * ErrorBackNet compares its type against this value to choose the bus branch and to cast the
	 * activity.
	 */
	static final String ERROR_TYPE = "bus";

	// 返回按钮
	private LinearLayout btnBack;

	protected void setView() {
	    setContentView(R.layout.v3_feedback);
		btnBack = (LinearLayout) (findViewById(R.id.view_back_btn));
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 强制隐藏软键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(edit_text_.getWindowToken(), 0);
				finish();
			}
		});
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("公交报错");
		edit_name_text_ = (EditText) findViewById(R.id.txtFeedback);
		edit_name_text_.setGravity(Gravity.TOP);
		edit_name_text_.setHint(getString(R.string.act_errback_bus_name));
		edit_text_ = (EditText) findViewById(R.id.txtTel);
		edit_text_.setHint(getString(R.string.act_errback_bus_txt));
		edit_text_.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Opens the soft keyboard as soon as the form is shown.
		mInputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		commit_button_ = (Button) findViewById(R.id.feedbacksubmit);
		commit_button_.setOnClickListener(this);
	}

	protected void setData() {
		if (bus_name != null) {
			edit_name_text_.setText(bus_name);
		}
		// Focus goes to the first empty field, the name and then the description. If both are
		// filled, focus goes to the submit button.
		if (edit_name_text_.getText().length() <= 0) {
			edit_name_text_.requestFocus();
		} else if (edit_text_.getText().length() <= 0) {
			edit_text_.requestFocus();
		} else {
			commit_button_.requestFocus();
		}
	}

	public void handleIntent(Intent intent) {
		// The extras come from getIntent(), not the parameter. Without extras, bundle is null and
		// the next line throws a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		city_code = bundle.getString("CityCode");
		bus_name = bundle.getString("busName");
		setData();
	}

	public void onClick(View v) {
		// 强制隐藏软键盘
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(
				edit_name_text_.getWindowToken(), 0);
		// Both texts are captured on every click, before the button check, so a submit always
		// sends what is on screen.
		bus_name = edit_name_text_.getText().toString();
		err_txt = edit_text_.getText().toString();
		if (commit_button_.equals(v)) {
			// Text made only of spaces counts as empty: "  " trims to length 0 and shows the alert
			// instead of submitting. The bus name is not checked.
			if ((err_txt == null) || (err_txt.trim().length() == 0)) {
				mAlertDialog = buildAlertDialog(getResources().getText(
						R.string.alert_errortip).toString(), getResources()
						.getText(R.string.act_errback_emptyinput).toString());
				if (mAlertDialog != null)
					mAlertDialog.show();
			} else
				startNetWork(ERROR_TYPE);
		} else if (btnBack.equals(v)) {
			finish();
		}
	}

	// 按键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// Back closes the form directly and marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		} else // 如果不属于正确按键,则交给系统默认处理
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with request code 4097 is handled. Every other result is
		// dropped without calling super.
		if (requestCode == 4097
				&& resultCode == RESULT_OK) {
			String[] selectCityInfo = data.getStringArrayExtra("selectcity");
			setCity(selectCityInfo);
		}
	}

	private void setCity(String[] cityInfo) {
		SharedPreferences perferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = perferences.edit();
		// The array must have at least three entries: index 2 is the city code and index 1 is the
		// city name.
		city_code = cityInfo[2];
		city_name = cityInfo[1];
		e.putString("ErrBusCityCode",
				city_code);
		e.putString("ErrBusCityName",
				city_name);
		e.commit();
	}
}
