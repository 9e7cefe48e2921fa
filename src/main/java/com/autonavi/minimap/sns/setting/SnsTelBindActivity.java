/*
 * Runs a two-page phone binding flow in a ViewFlipper: a phone-number page and a verification-code
 * page, each of whose buttons turns active only while its input passes a check. With the terms box
 * ticked, next sends a "3rdpartymobile" request carrying the stored uid and token, and a
 * successful reply flips to the code page. Complete sends "3rdpartyauthmobile" with the entered
 * code; a "succ" reply records the bound number, returns it as the "phone" extra with RESULT_OK
 * and finishes. Replies arrive through the SNSCallBack methods, which hand toasts and page flips
 * to mHandler.
 */
package com.autonavi.minimap.sns.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsTelBindActivity extends SSOBaseActivity implements
		OnClickListener, SNSCallBack, OnTouchListener {
	private ViewFlipper flipper;
	private Button next, complete;
	private EditText tel_edit, verify_edit;
	private CheckBox isAgree;
	private String uid;
	private String token;
	private String authcode;
	/**
	 * viewBack compares these page roots with the flipper's current child to decide whether back
	 * leaves the screen or returns to the phone page.
	 */
	View verifyView;
	View telView;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sso);

		// initView must run before the addView calls because it inflates telView and verifyView,
		// which are still null until then.
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		initView();
		// added in order: with an index, a newer flipper shows the page after the one added
		flipper.addView(telView);
		flipper.addView(verifyView);

		// Missing preference values default to empty strings, and both requests send uid and token
		// exactly as read here.
		SharedPreferences mSharedPreferences = getSharedPreferences("sso",
				Context.MODE_PRIVATE);
		uid = mSharedPreferences.getString("uid", "");
		token = mSharedPreferences.getString("token", "");
		// Message 4135 toasts whatever desc holds when the message is handled, so desc must be set
		// before sending it; 4136 advances from the phone page to the code page.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4135:
					ToastUtil.makeToast(SnsTelBindActivity.this, desc,
							Toast.LENGTH_SHORT).show();
					break;
				case 4136:
					flipper.showNext();
					break;
				}
			}

		};
	}

	private void initView() {
		// telView
		telView = LayoutInflater.from(this).inflate(R.layout.v3_sns_tel, null);
		tel_edit = (EditText) telView.findViewById(R.id.phoneNum);
		telView.findViewById(R.id.btn_back).setOnClickListener(this);
		telView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);

		isAgree = (CheckBox)telView.findViewById(R.id.agreepro);
		telView.findViewById(R.id.viewPro).setOnTouchListener(this);
		
		((TextView) telView.findViewById(R.id.text_title)).setText(R.string.tel_account);
		next = (Button) telView.findViewById(R.id.next);
		next.setOnClickListener(this);
		// Starts grey; the watcher below keeps text colour and enabled state in step with
		// isMobileNum.
		next.setTextColor(0xff999999);
		// 添加输入框监听器
		tel_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs after every edit, so deleting one digit from an accepted number greys out and
			// disables next again.
			public void afterTextChanged(Editable s) {
				if (isMobileNum(s.toString())) {
					next.setTextColor(0xff000000);
					next.setEnabled(true);
				} else {
					next.setTextColor(0xff999999);
					next.setEnabled(false);
				}
			}
		});

		// verifyView
		verifyView = LayoutInflater.from(this).inflate(
				R.layout.v3_sns_tel_verify, null);
		verify_edit = (EditText) verifyView.findViewById(R.id.verifyNum);
		verifyView.findViewById(R.id.btn_back).setOnClickListener(this);
		verifyView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		((TextView) verifyView.findViewById(R.id.text_title)).setText(R.string.tel_account);
		complete = (Button) verifyView.findViewById(R.id.proComplete);
		complete.setOnClickListener(this);
		complete.setTextColor(0xff999999);
		// 添加输入框监听器
		verify_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Same pattern as the phone page, gated by isVerfyNum.
			public void afterTextChanged(Editable s) {
				if (isVerfyNum(s.toString())) {
					complete.setTextColor(0xff000000);
					complete.setEnabled(true);
				} else {
					complete.setTextColor(0xff999999);
					complete.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume so replies are delivered to this screen.
		requestInstace.setResponseCallBack(this);
	}

	@Override
	public boolean viewBack() {
		// Returns true only on the phone page, telling onClick to finish; on the code page it
		// steps back one page and returns false.
		View currentView = flipper.getCurrentView();
		if (currentView.equals(telView)) {
			return true;
		} else {
			flipper.showPrevious();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (viewBack()) {
				finish();
			}
			break;
		case R.id.next:
			if(isAgree.isChecked()){
				// The field keeps this number, so verifyRequest later sends the same number that
				// was entered here.
				mobile = tel_edit.getEditableText().toString();
				if ("".equals(mobile)) {
					ToastUtil.makeToast(SnsTelBindActivity.this, getResources()
							.getString(R.string.sns_null), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				((TextView) verifyView.findViewById(R.id.phoneNum))
						.setText("手机号：" + mobile);
				registerRequest();
			}else{
				ToastUtil.makeToast(SnsTelBindActivity.this, getResources()
						.getString(R.string.sns_agree_ok), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.proComplete:
			// Overwrites any authcode taken from the register reply, so the typed code is what
			// gets verified.
			authcode = verify_edit.getEditableText().toString();
			verifyRequest();
			break;
		}
	}

	@Override
	public void isError(String ac, JSONObject json) {
		destroyProgressBar();
		// Every error, whatever its action, replaces desc with one generic message.
		desc = getResources().getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(4135);
	}

	@Override
	public void isOk(String ac, JSONObject json) {
		destroyProgressBar();
		// Both reply paths dismiss the progress bar first; the action name chooses which parser
		// reads the JSON.
		switch (ActionEnum.getAction(ac)) {
		case thirdpartymobile:
			parseRegister(json);
			break;
		case thirdpartyauthmobile:
			// Any exception thrown by parseVerify closes the screen instead of showing a toast.
			try {
				parseVerify(json);
			} catch (Exception e) {
				finish();
			}
			break;
		}
	}

	@Override
	public void netCancle() {
		destroyProgressBar();
	}

	/** 发送注册手机请求 */
	public void registerRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("ac", "3rdpartymobile");
			// The number is passed through crypt.encrypt, and "encr" is sent as "1" alongside it.
			json.put("mobile", crypt.encrypt(mobile));
			json.put("uid", uid);
			json.put("token", token);
			json.put("encr", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestInstace.startRequest(SnsTelBindActivity.this, json.toString(),
				"thirdpartymobile", true);
		// Shown after the request starts; isOk, isError and netCancle each dismiss it.
		createProgressBar(true);
	}

	private void parseRegister(JSONObject json) {
		// A missing key throws at that read and skips the later ones, so with no "result" the
		// empty string makes isSucc treat the reply as a failure. Example:
		// {"result":"succ","desc":"x"} without "authcode" still flips pages, while authcode keeps
		// its earlier value.
		String result = "";
		try {
			result = json.getString("result");
			desc = json.getString("desc");
			authcode = json.getString("authcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isSucc(result);
		mHandler.sendEmptyMessage(4135);
	}

	/** 发送验证请求 */
	public void verifyRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("ac", "3rdpartyauthmobile");
			json.put("mobile", crypt.encrypt(mobile));
			json.put("authcode", authcode);
			json.put("uid", uid);
			json.put("token", token);
			json.put("encr", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestInstace.startRequest(SnsTelBindActivity.this, json.toString(),
				"thirdpartyauthmobile", true);
		createProgressBar(true);
	}

	public void parseVerify(JSONObject json) throws Exception {
		String result = "";
		// This local mobile hides the field: the server's value is stored unchanged through
		// personInfo, and the result extra carries it after crypt.decrypt.
		String mobile = "";
		try {
			mobile = json.getString("mobile");
			result = json.getString("result");
			desc = json.getString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The comparison ignores case, so "SUCC" also counts as success.
		if ("succ".equalsIgnoreCase(result)) {
			desc = getResources().getString(R.string.sso_succ);
			personInfo.setBindingmobile(mobile);
			Intent intent = new Intent();
			intent.putExtra("phone", crypt.decrypt(mobile));
			setResult(RESULT_OK, intent);
			finish();
		}
		// Sent on both paths: after success the toast shows the success string, otherwise the
		// server's desc.
		mHandler.sendEmptyMessage(4135);
	}

	private void isSucc(String result) {
		if ("succ".equalsIgnoreCase(result)) {
			// On success the toast shows the returned authcode, and the flipper moves to the code
			// page.
			desc = authcode;
			mHandler.sendEmptyMessage(4136);
		} else {
			mHandler.sendEmptyMessage(4135);
		}
	}
	
	/**
	 * 显示条约内容dialog
	 */
	private void showTermsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sns_agree_terms));
		builder.setMessage(R.string.sns_test);
		builder.setPositiveButton(getString(R.string.agree_dial),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isAgree.setChecked(true);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 触摸时显示条约内容dialog
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view carry on handling the event.
		showTermsDialog();
		return false;
	}

}
