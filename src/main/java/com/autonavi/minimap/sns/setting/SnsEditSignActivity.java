/*
 * Lets the user edit a profile signature of at most 140 characters while a counter shows how many
 * remain, then sends it as a JSON "userinfo" request through the inherited requestInstace.
 * onResume registers this activity as the response callback, and isOk passes "snsSign" responses
 * to parseSign, which returns the outcome to the caller through setResult. Network callbacks never
 * touch views directly: they post message 4114 to hide the progress bar or 8231 to toast the
 * current desc.
 */
package com.autonavi.minimap.sns.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑签名
 */
public class SnsEditSignActivity extends SNSBaseActivity implements View.OnClickListener,
		SNSCallBack {
	LinearLayout back;
	Button save;
	String sign;
	TextView title,numTxt;
	EditText content;
    private final int MAX_NUM = 140;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sign = extras.getString("sign");
			content.setText(sign);
			content.setSelection(sign.length());
		}
		
		// Created in onCreate, so this Handler is bound to the UI thread's looper and network
		// callbacks can safely update the UI through it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// hide the progress bar
				case 4114:
					destroyProgressBar();
					break;

				// show desc as a toast
				case 8231:
					ToastUtil.makeToast(SnsEditSignActivity.this, desc,
							0).show();
					destroyProgressBar();

					break;

				default:
					break;
				}
			}
		};
	}
	private void initView() {
		setContentView(R.layout.v3_sns_edit_text);
		back = (LinearLayout) findViewById(R.id.btn_back);
		View rightLayout = findViewById(R.id.rightLayout);
		rightLayout.setVisibility(View.GONE);
		save = (Button) findViewById(R.id.sure);
		title = (TextView) findViewById(R.id.text_title);
		numTxt = (TextView) findViewById(R.id.textNum);
		numTxt.setText("140");
		content = (EditText) findViewById(R.id.edit_text);
		content.setHint("输入签名");
		content.setFilters(new InputFilter[] { inputFilter,
				new InputFilter.LengthFilter(MAX_NUM) });
		TextView help = (TextView) findViewById(R.id.ruleText);
		help.setText(R.string.sign_msg);
		title.setText(R.string.sns_edit_sign);
		back.setOnClickListener(this);
		save.setOnClickListener(this);

	}
	
	/**
	 * Only updates the remaining-character counter and returns null, which accepts the edit
	 * unchanged. The LengthFilter listed after it does the truncating.
	 */
	InputFilter inputFilter = new InputFilter() {
		int leave = 0;
		int add = 0;
		int sub = 0;
		int total = 0;
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The first text entered into an empty field replaces the counter outright, e.g.
			// pasting 150 characters shows "0".
			if (dest.length() == 0) {
				leave = source.length();
				if (leave > MAX_NUM) {
					numTxt.setText("0");
				} else {
					numTxt.setText(String.valueOf(MAX_NUM - leave));
				}
			} else {
				if (source.length() > 0) {
					// An insertion counts its new characters on top of the existing text, e.g. 100
					// existing plus 5 typed gives 140 - 105 = 35.
					add = end - start;
					total = dest.length() + add;
					if (total > MAX_NUM) {
						numTxt.setText("0");
					} else {
						numTxt.setText(String.valueOf(MAX_NUM - total));
					}					
				} else {
					// An empty source means a deletion, so the removed span is added back, e.g.
					// deleting 3 of 10 characters gives 140 - 10 + 3 = 133.
					sub = dend - dstart;
					leave = dest.length();
					numTxt.setText(String.valueOf(MAX_NUM-leave+sub));
				}
				
			}
			return null;
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		requestInstace.setResponseCallBack(this);
	}
	@Override
	protected void handleIntent(Intent paramIntent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// Kept in the field so that parseSign can hand the saved text back to the caller.
			sign = content.getEditableText().toString();
			signRequest(sign);
			break;
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void signRequest(String sign) {
		// Sends the user's uid and token at the top level, with the new signature nested under
		// "data".
		JSONObject requestObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			requestObject.put("ac", "userinfo");
			requestObject.put("uid", personInfo.getUid());
			requestObject.put("token", personInfo.getToken());
			data.put("sign", sign);
			requestObject.put("data", data);
			requestInstace.startRequest(this,
					requestObject.toString(), "snsSign");
			createProgressBar(true);
		} catch (Exception e) {
		}
	}

	private void parseSign(JSONObject jsonObj) {
		String signRes = "";
		try {
			signRes = jsonObj.getString("result");
			desc = jsonObj.getString("desc");
			errcode = jsonObj.getInt("errcode");
			// On success the new signature is returned with RESULT_OK. An errcode recognised by
			// SnsUtil.containsError instead ends the activity with result 4432 and no toast. Any
			// other failure toasts the server's desc.
			if ("succ".equals(signRes)) {
				desc = getString(R.string.sso_sign_succ);
				mHandler.sendEmptyMessage(8231);

				Intent intent = new Intent();
				intent.putExtra("sign", sign);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (SnsUtil.containsError(errcode)) {
					setResult(4432);
					finish();
					return;
				} else {
					// 修改签名失败
					mHandler.sendEmptyMessage(8231);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void isError(String action, JSONObject jsonObj) {
		// Replaces any server message with a fixed error string before toasting it.
		desc = getResources().getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(8231);

	}

	@Override
	public void isOk(String action, JSONObject jsonObj) {
		// Hides the progress bar before dispatching, so it is cleared whatever the action turns
		// out to be.
		mHandler.sendEmptyMessage(4114);
		switch (ActionEnum.getAction(action)) {
		case snsSign:
			parseSign(jsonObj);
			break;
		}
	}

	@Override
	public void netCancle() {
		mHandler.sendEmptyMessage(4114);

	}

}
