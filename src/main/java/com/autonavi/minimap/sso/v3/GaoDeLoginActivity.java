/*
 * A login screen: the user types an account name and password, which are sent in encrypted form as
 * a JSON request with action "login". Server replies come back through isOk, which sends login
 * replies to parseLogin; a successful login stores uid, token and nick, then calls infoRequest.
 * Failures and error callbacks put a message in desc and post message 4135, which shows it as a
 * toast and hides the progress bar. If the weibo-login or register screen it opens returns
 * RESULT_OK, this activity sets its own result and closes.
 */
package com.autonavi.minimap.sso.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.group.view.GroupBaseDialog;
import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.sso.PswBackActivity;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaoDeLoginActivity extends SSOBaseActivity implements View.OnClickListener,
SNSCallBack {
	
	/**
	 * Prefilled in onCreate with the last login name from personInfo.
	 */
	EditText accout_edit;
	
	public static final int LOGINORRE = 12323;
	
	/**
	 * TOLOGIN and TOREGISTER are request codes; onActivityResult turns a RESULT_OK for either into
	 * result code 1.
	 */
	public static final int TOLOGIN = 12336;
	public static final int TOREGISTER = 12337;
	public static final int SETTING = 12339;
	
	EditText psw_edit;
	
	/**
	 * Reads desc when message 4135 arrives, so desc must be set before the message is sent, as
	 * isError and parseLogin do.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4135:
				ToastUtil.makeToast(GaoDeLoginActivity.this,desc,Toast.LENGTH_SHORT)
				.show();
				destroyProgressBar();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_sso_login);
		mImageLoader = new AsynImageLoader(this);
		findViewById(R.id.phonelogin).setOnClickListener(this);
		findViewById(R.id.rightLayout).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.weiboLogin).setOnClickListener(this);
		((TextView) findViewById(R.id.clickTxt)).setText("注册新账号");
		((TextView) findViewById(R.id.text_title)).setText(R.string.map_tab);
		
		((TextView) findViewById(R.id.pswFind))
			.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Intent intent = new Intent(GaoDeLoginActivity.this, PswBackActivity.class);
					startActivity(intent);
					// Returning false leaves the touch event unconsumed, so the view's normal
					// touch handling still runs.
					return false;
				}
			});

		accout_edit = (EditText) findViewById(R.id.accout);
		accout_edit.setText(personInfo.getLastLogin());
		psw_edit = (EditText) findViewById(R.id.psw);
	}

	@Override
	protected void onResume() { 
		super.onResume();
		
		// Fetched lazily because onPause may have cleared it; this activity then registers as its
		// callback.
		if (null == iconRequestThread) {
			iconRequestThread = SNSRequestThread.getInstance(this);
			iconRequestThread.setResponseCallBack(this);
		}
		
		// Registered on every resume so that request replies reach this activity's isOk, isError
		// and netCancle.
		requestInstace.setResponseCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 释放请求线程
		if(iconRequestThread != null){
			// Clears requestRun on a running thread, then interrupts it if alive; the reference is
			// cleared only in that case.
			if (iconRequestThread.isRunning == true) {
				iconRequestThread.requestRun = false;
			}
			if (iconRequestThread.isAlive()) {
				iconRequestThread.interrupt();
				iconRequestThread = null;
			}
		}
	}

	public boolean viewBack() {
		return true;
	}
	
	public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.weiboLogin: {
				Intent intent = new Intent(GaoDeLoginActivity.this, WeiboLoginActivity.class);
				startActivityForResult(intent, TOLOGIN);
				break;
			}
			case R.id.btn_back:
				finish();
				break;
			case R.id.rightLayout:
				//跳转到注册页面
				Intent intent = new Intent(GaoDeLoginActivity.this, V3RegisterActivity.class);
				startActivityForResult(intent, TOREGISTER);
				break;
			case R.id.phonelogin:
				userName = accout_edit.getEditableText().toString();
				userPsw = psw_edit.getEditableText().toString();
				// Only the name is checked; an empty password is still sent.
				if ("".equals(userName)) {
					ToastUtil.makeToast(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					// The name and type are saved as the last login before the request is sent, so
					// they persist even if login fails.
					personInfo.setLastLogin(userName);
					personInfo.setLastType("gaode");
					loginRequest();
				}
				break;
    		default:
    			break;
    	}
    }

    private void loginRequest() {
    	JSONObject sendjson = new JSONObject();
    	try {
        	sendjson.put("ac", "login");
        	sendjson.put("name", crypt.encrypt(userName));
        	sendjson.put("password", crypt.encrypt(userPsw));
        	sendjson.put("encr", "1");
			String url = sendjson.toString();
			requestInstace.startRequest(this, url, "login", true);
			// The progress bar stays up until the 4135 message, isError or netCancle dismisses it.
			createProgressBar(true, getString(R.string.sso_login_pro));
		} catch (Exception e) {
		}
    }
    
    // 解析登录
  	private void parseLogin(JSONObject json) {
  		// Stays 0 if "result" is missing. Keys are read in order, so a reply such as
  		// {"result":0,"desc":"x"} sets result and desc, throws at "uid", and takes the failure
  		// branch, which shows "x".
  		int result = 0;
  		try {
  			result = json.getInt("result");
  			desc = json.getString("desc");
  			uid = json.getString("uid");
  			token = json.getString("token");
  			nickname = json.getString("nick");
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
  		if (1 == result) {
  			HashMap<String, String> infoMap = new HashMap<String, String>();
  			infoMap.put("uid", uid);
  			infoMap.put("token", token);
  			infoMap.put("nick", nickname);
  			personInfo.setInfo(infoMap, 0);
  			infoRequest();
  		} else {
  			loginHandler.sendEmptyMessage(4135);
  		}
  	}
    	
	@Override
	public void isError(String action, JSONObject json) {
		destroyProgressBar();
		// Replaces any server text with the generic error string before the toast message is
		// posted.
		desc = getResources().getString(R.string.sns_updata_error);
		loginHandler.sendEmptyMessage(4135);
	}

	@Override
	public void netCancle() {
		destroyProgressBar();
	}

	@Override
	public void isOk(String action, JSONObject json) {
		switch (ActionEnum.getAction(action)) {
			case login:
				GroupBaseDialog.last_refresh = 0;
				parseLogin(json);
				break;
			case getuserinfo:
				parseInfo(json);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled sub-screen, leaves this screen open and its
		// result unset.
		if (resultCode == Activity.RESULT_OK) {
			// Example: register returns RESULT_OK, so setResult(1) runs; any other request code
			// gives RESULT_OK instead.
			if (requestCode == TOLOGIN || requestCode == TOREGISTER) {
				setResult(1);
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}
}
