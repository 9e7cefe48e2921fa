/*
 * Lets the user edit their nickname and saves it through the SNS request thread. The uid, token
 * and current nick arrive as intent extras. An input filter keeps the remaining-character counter
 * up to date as the user types. Save checks the length and shows a progress dialog, then posts a
 * "modifynick" JSON request. The reply comes back through the SNSCallBack methods, which hand
 * toast and dialog work to mHandler. The screen finishes with RESULT_OK and the new nick, with
 * RESULT_CANCELED on back, or with result code 4432 for errors that SnsUtil.containsError
 * recognises.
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
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.ProgressDlg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description SnsEditNickActivity
 * 
 */
public class SnsEditNickActivity extends SSOBaseActivity implements
		View.OnClickListener, SNSCallBack {

	public final int BAR_GONE = 0X1012;
	LinearLayout back;
	Button save;
	EditText content;
	TextView title;

	/**
	 * This one limit drives both the LengthFilter and the counter text.
	 */
	private final int MAX_NUM = 12;// 最大长度限制
	TextView numTxt;
	String uid, token;
	String nick;
	ProgressDlg progressDlg;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The extras must contain "nick", because its length positions the cursor at the end of
		// the prefilled text.
		Bundle b =getIntent().getExtras();
		uid = b.getString("uid");
		token = b.getString("token");
		nick = b.getString("nick");
		content.setText(nick);
		content.setSelection(nick.length());

		// The Handler is created in onCreate, so it runs on the main thread; callbacks route
		// toasts and dialog dismissal through it instead of touching views directly.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BAR_GONE:
					destroyProgressBar();
					break;
				// Message 4135 shows the current desc as a toast and then dismisses the dialog, so
				// desc must be set before the message is sent.
				case 4135:
					ToastUtil.makeToast(SnsEditNickActivity.this, desc, 0).show();
					destroyProgressBar();
					break;
				}
			}
		};
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.v3_sns_edit_text);
		back = (LinearLayout) findViewById(R.id.btn_back);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);
		save = (Button) findViewById(R.id.sure);
		title = (TextView) findViewById(R.id.text_title);
		numTxt = (TextView) findViewById(R.id.textNum);
		numTxt.setText(MAX_NUM + "");
		TextView ruleTxt = (TextView) findViewById(R.id.ruleText);
		ruleTxt.setText(R.string.nick_msg);
		content = (EditText) findViewById(R.id.edit_text);
		content.setHint("输入昵称");
		// inputFilter runs before LengthFilter, so the counter sees input that has not been
		// truncated yet; that is why it clamps to "0" when the total exceeds MAX_NUM.
		content.setFilters(new InputFilter[] { inputFilter, new InputFilter.LengthFilter(MAX_NUM) });
		title.setText(R.string.sns_edit_name);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	public boolean viewBack() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume makes responses on the request thread come back to this screen
		// while it is in front.
		this.requestInstace.setResponseCallBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.sure:

			nick = content.getEditableText().toString();

			// An empty nick shows nick_null and a one-character nick shows nick_two; the
			// 12-character upper bound is already enforced by the input filters.
			if ("".equals(nick)) {
				ToastUtil.makeToast(this, R.string.nick_null, 0).show();
			} else if (nick.length() < 2) {
				ToastUtil.makeToast(this, R.string.nick_two, 0).show();
			}
			else {
				createProgressBar(true);
				modifyNick();
			}
			break;
		}
	}

	/**
	 * modifynick 保存昵称
	 */
	private void modifyNick() {
		JSONObject jsonobj = new JSONObject();

		try {
			jsonobj.put("ac", "modifynick");
			jsonobj.put("nick", nick);
			jsonobj.put("uid", uid);
			jsonobj.put("token", token);

			// The type string "modifynick" is what isOk later maps through ActionEnum to
			// parseModifyNick.
			requestInstace.startRequest(this, jsonobj.toString(),
					"modifynick", false);
		} catch (Exception e) {

		}
	}

	/**
	 * 解析modifynick
	 * @param json
	 */
	private void parseModifyNick(JSONObject json) {
		try {
			// If result, desc or errcode is missing, a JSONException is thrown and only logged, so
			// no toast appears and no result is set.
			String result = json.getString("result");
			desc = json.getString("desc");
			errcode = json.getInt("errcode");
			// On success the server's desc is replaced with sso_nick_succ, and the caller receives
			// the new nick under the "nick" extra.
			if ("succ".equals(result)) {
				desc = getString(R.string.sso_nick_succ);
				mHandler.sendEmptyMessage(4135);
				Intent intent = new Intent();
				intent.putExtra("nick", nick);
				this.setResult(RESULT_OK, intent);
				finish();
			}else{
			// Error codes accepted by SnsUtil.containsError close the screen with result code 4432
			// and no toast; any other error shows the server's desc.
			if(SnsUtil.containsError(errcode)){
			this.setResult( 4432 );
			this.finish();
			}else{
				mHandler.sendEmptyMessage(4135);
			}
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void isError(String type, JSONObject json) {
		// The server's message is not used here; a fixed sns_updata_error text is shown instead.
		desc = this.getResources().getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(4135);
	}

	@Override
	public void isOk(String type, JSONObject json) {
		switch (ActionEnum.getAction(type)) {
		case modifynick:
			parseModifyNick(json);
			break;
		}

	}

	@Override
	public void netCancle() {
		// A cancelled request only dismisses the progress dialog, without showing a toast.
		mHandler.sendEmptyMessage(BAR_GONE);
	}

	// 输入时更新剩余可输入字数
	InputFilter inputFilter = new InputFilter() {
		int leave = 0;
		int add = 0;
		int sub = 0;
		int total = 0;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Example with MAX_NUM 12: pasting 5 characters into an empty field shows 7; typing 2
			// characters after "abc" gives a total of 5 and shows 7; deleting 2 characters from a
			// 5-character text gives 12-5+2 and shows 9.
			if (dest.length() == 0) {
				leave = source.length();
				if (leave > MAX_NUM) {
					numTxt.setText("0");
				} else {
					numTxt
							.setText((MAX_NUM - leave) + "");
				}
			} else if (source.length() > 0) {
				add = end - start;
				total = dest.length() + add;
				if (total > MAX_NUM) {
					numTxt.setText("0");
				} else {
					numTxt
							.setText((MAX_NUM - total) + "");
				}

			} else {
				sub = dend - dstart;
				leave = dest.length();
				numTxt.setText((MAX_NUM
						- leave + sub) + "");
			}
			// Returning null accepts the input unchanged; any truncation is left to the
			// LengthFilter that follows.
			return null;
		}

	};
}
