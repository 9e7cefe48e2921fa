/*
 * Phone registration across four ViewFlipper pages: phone number, verification code, password and
 * nickname. Each next button checks its field. Every page except the password page then sends a
 * request through requestInstace. Replies reach isOk or isError and then mHandler, which removes
 * the progress bar, moves forward on what 4136 and shows desc. A successful register stores uid,
 * token and nick in personInfo and calls infoRequest, whose getuserinfo reply goes to parseInfo.
 */
package com.autonavi.minimap.sso.v3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号注册: 手机号、验证码、密码、昵称四页, 注册成功即登录, 取回资料后以RESULT_OK结束
 */
public class V3RegisterActivity extends SSOBaseActivity implements View.OnClickListener, SNSCallBack {
	ViewFlipper flipper;
	View telView, verifyView, pswView, nickView;
	EditText telEdit, verifyEdit, pswEdit, nickEdit;
	CheckBox agree;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			destroyProgressBar();
			// 4136: 进入下一页, 验证码(服务器随应答返回)随之提示
			if (msg.what == 4136) {
				flipper.showNext();
			}
			// Any other what, such as 4135, only removes the progress bar and shows desc. An empty
			// desc shows no toast.
			if (desc.length() > 0) {
				ToastUtil.makeToast(V3RegisterActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso);
		mImageLoader = new AsynImageLoader(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Pages are added in this order, which showNext and showPrevious follow. viewBack treats
		// telView as the first page.
		telView = page(R.layout.v3_sso_register, R.id.next);
		telEdit = (EditText) telView.findViewById(R.id.phoneNum);
		agree = (CheckBox) telView.findViewById(R.id.Agree);
		verifyView = page(R.layout.v3_sso_verify, R.id.nextverify);
		verifyEdit = (EditText) verifyView.findViewById(R.id.verifyNum);
		pswView = page(R.layout.v3_sso_info_password, R.id.nextpassword);
		pswEdit = (EditText) pswView.findViewById(R.id.password);
		nickView = page(R.layout.v3_sso_info_nickname, R.id.nextnickname);
		nickEdit = (EditText) nickView.findViewById(R.id.nickName);
	}

	/** 一页: 标题栏加下一步按钮 */
	private View page(int layout, int next) {
		View v = getLayoutInflater().inflate(layout, null);
		((TextView) v.findViewById(R.id.text_title)).setText(R.string.register);
		v.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(next).setOnClickListener(this);
		flipper.addView(v);
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// iconRequestThread is fetched once per resume and pointed at this screen. onPause drops
		// it.
		if (iconRequestThread == null) {
			iconRequestThread = SNSRequestThread.getInstance(this);
			iconRequestThread.setResponseCallBack(this);
		}
		requestInstace.setResponseCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (iconRequestThread != null) {
			// Clearing requestRun makes a reply still in flight arrive as netCancle.
			if (iconRequestThread.isRunning) {
				iconRequestThread.requestRun = false;
			}
			if (iconRequestThread.isAlive()) {
				// The interrupt ends the worker's loop at its next wait. Nulling the field makes
				// the next onResume fetch a fresh thread through getInstance.
				iconRequestThread.interrupt();
				iconRequestThread = null;
			}
		}
	}

	@Override
	public boolean viewBack() {
		// Returning true tells the caller to finish. On later pages, back moves one page back
		// instead.
		if (flipper.getCurrentView() == telView) {
			return true;
		}
		flipper.showPrevious();
		return false;
	}

	public void onClick(View v) {
		JSONObject json = new JSONObject();
		try {
			switch (v.getId()) {
			case R.id.btn_back:
				if (viewBack()) {
					finish();
				}
				return;
			case R.id.next:
				mobile = telEdit.getEditableText().toString();
				if (!isMobileNum(mobile)) {
					ToastUtil.makeToast(this, R.string.mobile_error, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!agree.isChecked()) {
					ToastUtil.makeToast(this, R.string.sns_agree_ok, Toast.LENGTH_SHORT).show();
					return;
				}
				((TextView) verifyView.findViewById(R.id.phoneNum)).setText("手机号:" + mobile);
				// The first request carries only ac plus the mobile fields added by request.
				json.put("ac", "regmobile");
				request(json, "regmobile");
				return;
			case R.id.nextverify:
				authcode = verifyEdit.getEditableText().toString();
				// An authcode that fails isVerfyNum is dropped without a toast.
				if (isVerfyNum(authcode)) {
					json.put("ac", "authcode");
					json.put("authcode", authcode);
					// The ac sent is authcode while the callback action is regauthcode, which isOk
					// handles like regmobile.
					request(json, "regauthcode");
				}
				return;
			case R.id.nextpassword:
				password = pswEdit.getEditableText().toString();
				// No request is sent here. The password is only kept, and it is sent through
				// crypt.encrypt with the register call.
				if (password.length() > 0) {
					flipper.showNext();
				}
				return;
			case R.id.nextnickname:
				nickname = nickEdit.getEditableText().toString().trim();
				if (nickname.length() == 0) {
					ToastUtil.makeToast(this, R.string.nick_null, Toast.LENGTH_SHORT).show();
					return;
				}
				json.put("ac", "register");
				json.put("authcode", authcode);
				json.put("password", crypt.encrypt(password));
				json.put("nick", nickname);
				request(json, "register");
				return;
			}
		} catch (Exception e) {
		}
	}

	private void request(JSONObject json, String action) throws Exception {
		// Every request from this screen adds the mobile passed through crypt.encrypt and encr
		// "1", and is sent with flag true.
		json.put("mobile", crypt.encrypt(mobile));
		json.put("encr", "1");
		requestInstace.startRequest(this, json.toString(), action, true);
		createProgressBar(true);
	}

	public void isOk(String action, JSONObject json) {
		desc = json.optString("desc");
		switch (ActionEnum.getAction(action)) {
		case regmobile:
		case regauthcode:
			if ("succ".equals(json.optString("result"))) {
				desc = json.optString("authcode");
				mHandler.sendEmptyMessage(4136);
			} else {
				mHandler.sendEmptyMessage(4135);
			}
			break;
		case register:
			// register signals success with the integer 1 in result, while the earlier steps check
			// the string "succ".
			if (json.optInt("result") == 1) {
				uid = json.optString("uid");
				token = json.optString("token");
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("uid", uid);
				info.put("token", token);
				info.put("nick", json.optString("nick"));
				personInfo.setInfo(info, 0);
				personInfo.setLastLogin(mobile);
				personInfo.setLastType("gaode");
				// No handler message is sent on this path, so the progress bar stays up while
				// infoRequest runs.
				infoRequest();
			} else {
				mHandler.sendEmptyMessage(4135);
			}
			break;
		case getuserinfo:
			parseInfo(json);
			break;
		default:
			break;
		}
	}

	public void isError(String action, JSONObject json) {
		// Every error shows the generic update-error text and stays on the current page.
		desc = getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(4135);
	}

	public void netCancle() {
		// A cancel removes only the progress bar and leaves the page and fields as they were.
		destroyProgressBar();
	}
}
