/*
 * Runs the password change screen. The user types an old and a new password; both are encrypted
 * with the base class's `crypt` and sent as a "resetpassword" JSON request through the shared
 * `requestInstace`. The request thread calls back into `isOk`, `isError` or `netCancle`. Messages
 * reach the user as a toast: the code writes the text into the inherited `desc` field and then
 * posts `SHOW` to `mHandler`. A checkbox switches both fields between masked and plain text.
 */
package com.autonavi.minimap.sso;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.ProgressDlg;

import org.json.JSONObject;

/**
 * 密码修改页面
 * 
 */
public class PswChangeAcitivity extends SSOBaseActivity implements View.OnClickListener,
		SNSCallBack, CompoundButton.OnCheckedChangeListener {

	EditText oldPswEdit; // 旧密码

	EditText newPswEdit; // 新密码

	LinearLayout back; // 返回按钮

	ProgressDlg progressDlg; // 进度条

	Handler mHandler; // 消息机制

	CheckBox showPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_pswchange);
		oldPswEdit = (EditText) findViewById(R.id.oldPsw);
		newPswEdit = (EditText) findViewById(R.id.newPsw);

		back = (LinearLayout) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		View rightBtn = findViewById(R.id.rightLayout);
		rightBtn.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getResources().getString(R.string.sns_set_newpsw));
		View btn = findViewById(R.id.sure);
		btn.setOnClickListener(this);

		showPsw = (CheckBox) findViewById(R.id.showPsw);
		showPsw.setOnCheckedChangeListener(this);

		// Only `SHOW` is handled. It toasts whatever `desc` holds when the message is processed,
		// so every sender sets `desc` before posting.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW: {
					ToastUtil
							.makeToast(PswChangeAcitivity.this, desc, Toast.LENGTH_SHORT)
							.show();
				}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * `super.onResume` must run first, because the base class creates `requestInstace` there on
	 * the first resume. This screen then registers itself as the response callback.
	 */
	protected void onResume() {
		super.onResume();
		requestInstace.setResponseCallBack(this);
	}

	/**
	 * The JSON text itself is the request argument, tagged "resetpassword" so `isOk` can route the
	 * reply. Any exception, including an encryption failure, is swallowed and no request is sent.
	 */
	private void changePswRequest() {
		String url = "";

		JSONObject json = new JSONObject();

		try {
			json.put("ac", "resetpassword");
			json.put("encr", "1");
			json.put("uid", personInfo.getUid());
			json.put("token", personInfo.getToken());

			json.put("oldpassword", crypt.encrypt(oldPswEdit.getEditableText().toString()));
			json.put("password",
					crypt.encrypt(newPswEdit.getEditableText().toString()));
			url = json.toString();

			requestInstace.startRequest(this, url, "resetpassword", true);

		} catch (Exception e) {
		}
	}

	/**
	 * Keys are read in order inside one try block. A missing key stops the reading, so every later
	 * field keeps its earlier value; if "result" is missing it stays empty and the failure branch
	 * runs.
	 */
	private void parseChangePsw(JSONObject json) {
		String result = "";
		String token = "";
		try {
			action = json.getString("ac");
			result = json.getString("result");
			desc = json.getString("desc");
			errcode = json.getInt("errcode");
			uid = json.getString("uid");
			token = json.getString("token");

		} catch (Exception e) {
		}

		// On success `desc` is replaced by a local success string, and the new uid and token are
		// stored in `personInfo` before the screen closes.
		if ("succ".equals(result)) {
			desc = getString(R.string.sso_psw_succ);
			mHandler.sendEmptyMessage(SHOW);
			personInfo.setUT(uid, token);
			finish();
		} else {
			// If `errcode` is one of the codes `SnsUtil.containsError` recognises, the screen
			// closes with result code 4432. Otherwise the server's own `desc` is shown.
			if (SnsUtil.containsError(errcode)) {
				setResult(4432);
				finish();
			} else {
				mHandler.sendEmptyMessage(SHOW);
			}
		}
	}

	/**
	 * Returning true makes the base class's back key handling stop the request thread and finish.
	 */
	public boolean viewBack() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request is started before the progress dialog is shown. Cancelling that dialog
		// cancels the request.
		case R.id.sure:
			changePswRequest();
			createProgressBar(true);
			break;
		case R.id.btn_back:
			finish();
		default:
			break;
		}
	}

	@Override
	public void isOk(String type, JSONObject json) {
		destroyProgressBar();
		switch (ActionEnum.getAction(type)) {
		case resetpassword:
			parseChangePsw(json);
			break;

		default:
			break;
		}
	}

	@Override
	public void isError(String type, JSONObject json) {
		destroyProgressBar();
		// The server's error body is ignored, and a fixed local error text is shown instead.
		desc = getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(SHOW);
	}

	@Override
	public void netCancle() {
		destroyProgressBar();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			oldPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			newPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// 光标也到最后面
			oldPswEdit.setSelection(oldPswEdit.getEditableText().length());
			newPswEdit.setSelection(newPswEdit.getEditableText().length());
		} else {
			oldPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			newPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// 光标也到最后面
			oldPswEdit.setSelection(oldPswEdit.getEditableText().length());
			newPswEdit.setSelection(newPswEdit.getEditableText().length());
		}
	}
}
