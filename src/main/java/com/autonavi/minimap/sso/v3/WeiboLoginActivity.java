/*
 * Signs a user in with a Sina Weibo account and, when the server reports a new account, asks for a
 * nickname before finishing. The login page and the nickname page sit in one ViewFlipper. Clicks
 * build JSON requests that go out through requestInstace. Responses return through isOk or
 * isError, which either store the user info in personInfo or post messages to weiboHandler to show
 * an error or flip to the nickname page. The nickname request reuses the userName read by the last
 * login click, so it depends on that click having happened first.
 */
package com.autonavi.minimap.sso.v3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.autonavi.amap.R;
import com.autonavi.minimap.group.view.GroupBaseDialog;
import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SNS的微博登录，处理新浪账号的登录，以及第一次新浪注册后的昵称处理
 * 
 */
public class WeiboLoginActivity extends SSOBaseActivity implements OnClickListener, SNSCallBack {

	View nickView;

	View weiboView;

	ViewFlipper weiboFlipper;
	Button avate;

	EditText mAccount, mPsw, third_nick;

	/**
	 * 第三方登录的昵称
	 */
	String thirdNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso);

		weiboFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mImageLoader = new AsynImageLoader(this);
		weiboView = getLayoutInflater().inflate(R.layout.v3_sso_weibo_login, null);
		mAccount = (EditText) weiboView.findViewById(R.id.weibo_accout);
		// Pre-fills the account with the name saved by the last login click.
		mAccount.setText(personInfo.getLastThird());
		mPsw = (EditText) weiboView.findViewById(R.id.weibo_psw);
		weiboView.findViewById(R.id.weibologin).setOnClickListener(this);
		weiboView.findViewById(R.id.btn_back).setOnClickListener(this);
		weiboView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		((TextView) weiboView.findViewById(R.id.text_title)).setText("新浪账号登录");

		nickView = getLayoutInflater().inflate(R.layout.v3_sso_third_login, null);
		avate = (Button) nickView.findViewById(R.id.activation);
		avate.setOnClickListener(this);
		((TextView) nickView.findViewById(R.id.text_title)).setText(getString(R.string.other_msg2));
		nickView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		third_nick = (EditText) nickView.findViewById(R.id.third_name);
		nickView.findViewById(R.id.btn_back).setOnClickListener(this);

		// The login page must stay at index 0 and the nickname page at index 1. viewBack treats
		// the login page as the first page, and a new account reaches the nickname page through
		// showNext.
		// added in order: with an index, a newer flipper shows the page after the one added
		weiboFlipper.addView(weiboView);
		weiboFlipper.addView(nickView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause clears this field after interrupting a live thread, so the next resume gets a
		// fresh instance and attaches this activity as its callback again.
		if (iconRequestThread == null) {
			iconRequestThread = SNSRequestThread.getInstance(this);
			iconRequestThread.setResponseCallBack(this);
		}
		// The callback is set again on every resume so that responses reach this activity's isOk,
		// isError and netCancle.
		requestInstace.setResponseCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (iconRequestThread != null) {
			// Clearing requestRun asks the thread's loop to stop, and interrupt wakes it if it is
			// blocked.
			if (iconRequestThread.isRunning == true) {
				iconRequestThread.requestRun = false;
			}
			if (iconRequestThread.isAlive()) {
				iconRequestThread.interrupt();
				iconRequestThread = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			viewBack();
			break;
		case R.id.activation:
			thirdNick = third_nick.getEditableText().toString();
			// An empty nickname only shows a toast; no request is sent.
			if (TextUtils.isEmpty(thirdNick)) {
				ToastUtil.makeToast(WeiboLoginActivity.this, getString(R.string.nick_null), Toast.LENGTH_SHORT).show();
			} else {
				thirdNickRequest();
			}
			break;
		case R.id.weibologin:
			userName = mAccount.getEditableText().toString();
			userPsw = mPsw.getEditableText().toString();
			thirdLoginRequest();
			// The account and login type are saved as soon as the request is sent, before any
			// reply, so even a failed attempt pre-fills the account next time.
			personInfo.setLastThird(userName);
			personInfo.setLastType("third");
			break;
		}
	}

	@Override
	public boolean viewBack() {
		View curView = weiboFlipper.getCurrentView();
		boolean exitAcitvity = false;
		// From the login page, back cancels and closes the activity and returns true. From the
		// nickname page, it returns to the login page and returns false.
		if (curView.equals(weiboView)) {
			setResult(RESULT_CANCELED);
			finish();
			exitAcitvity = true;
		} else {
			weiboFlipper.showPrevious();
		}
		return exitAcitvity;
	}

	/**
	 * 第三方登录的请求
	 */
	private void thirdLoginRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("ac", "3rdpartylogin");
			// Both account and password go through crypt before they are sent.
			json.put("name", crypt.encrypt(userName));
			json.put("password", crypt.encrypt(userPsw));
			json.put("3rdtype", 2);
			json.put("encr", "1");
			requestInstace.startRequest(this, json.toString(), "thirdpartylogin", true);
			// The progress bar is closed later by weiboHandler, by isError or netCancle, or by the
			// response-handling code.
			createProgressBar(true, getString(R.string.sso_login_pro));
		} catch (Exception e) {

		}
	}

	/**
	 * 第三方登录的返回处理
	 * 
	 * @param obj
	 */
	private void parseThirdLogin(JSONObject obj) {
		try {
			String result = obj.getString("result");
			desc = obj.getString("desc");
			// There are three outcomes. "succ" with desc "exists" stores uid, token and nick at
			// index 0 and then calls infoRequest, whose reply comes back as getuserinfo. "succ"
			// with any other desc sends 4136, which opens the nickname page. Any other result
			// sends 4135, which shows the server's desc in a toast.
			if ("succ".equals(result)) {
				if ("exists".equals(desc)) {
					uid = obj.getString("uid");
					token = obj.getString("token");
					nickname = obj.getString("nick");
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("uid", uid);
					info.put("token", token);
					info.put("nick", nickname);
					info.put("weibo", userName);
					personInfo.setInfo(info, 0);
					infoRequest();
				} else {
					weiboHandler.sendEmptyMessage(4136);
				}
			} else {
				weiboHandler.sendEmptyMessage(4135);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 第三方登录昵称的请求
	 */
	private void thirdNickRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("ac", "3rdpartynick");
			json.put("name", crypt.encrypt(userName));
			// Only the account name is encrypted; the nickname is sent as typed.
			json.put("nick", thirdNick);
			json.put("3rdtype", 2);
			json.put("encr", "1");
			requestInstace.startRequest(this, json.toString(), "thirdpartynick", true);
			createProgressBar(true);
		} catch (Exception e) {

		}
	}

	/**
	 * 解析第三方登陆昵称
	 * 
	 * @param obj
	 */
	private void parseThirdNick(JSONObject obj) {

		// Parse errors are swallowed. If result was never read, it stays "", so the error branch
		// runs.
		String result = "";
		try {
			result = obj.getString("result");
			desc = obj.getString("desc");
			uid = obj.getString("uid");
			token = obj.getString("token");
		} catch (Exception e) {

		}

		// The progress bar is closed here before either outcome, since this path does not always
		// go through the handler.
		destroyProgressBar();

		if ("succ".equalsIgnoreCase(result)) {

			HashMap<String, String> currentUserInfo = new HashMap<String, String>();

			currentUserInfo.put("weibo", userName);
			currentUserInfo.put("nick", thirdNick);
			currentUserInfo.put("uid", uid);
			currentUserInfo.put("token", token);
			personInfo.setInfo(currentUserInfo, 0);

			// A successful nickname registration ends the activity with RESULT_OK after saving the
			// new account info.
			setResult(RESULT_OK);
			finish();

		} else {
			weiboHandler.sendEmptyMessage(4135);
		}
	}

	/**
	 * Message 4135 shows whatever desc currently holds. Message 4136 moves the flipper from the
	 * login page to the nickname page.
	 */
	Handler weiboHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4135:
				ToastUtil.makeToast(WeiboLoginActivity.this, desc, Toast.LENGTH_SHORT).show();
				destroyProgressBar();
				break;
			case 4136:
				destroyProgressBar();
				weiboFlipper.showNext();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void isOk(String action, JSONObject jsonObj) {
		switch (ActionEnum.getAction(action)) {
		case thirdpartylogin:
			// last_refresh is reset on every login reply, whether or not the login succeeded.
			GroupBaseDialog.last_refresh = 0;
			parseThirdLogin(jsonObj);
			break;
		case thirdpartynick:
			parseThirdNick(jsonObj);
			break;
		case getuserinfo:
			parseInfo(jsonObj);
			break;
		}

	}

	@Override
	public void isError(String action, JSONObject jsonObj) {
		destroyProgressBar();
		// desc is replaced by a generic error text, so the 4135 toast shows that text instead of a
		// server message.
		desc = this.getResources().getString(R.string.sns_updata_error);
		weiboHandler.sendEmptyMessage(4135);
	}

	@Override
	public void netCancle() {
		// A cancelled request only closes the progress bar and shows no message.
		destroyProgressBar();

	}

}
