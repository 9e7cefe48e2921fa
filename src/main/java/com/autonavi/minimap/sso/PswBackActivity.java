/*
 * Runs a three-page password recovery flow in a ViewFlipper: phone number, then the SMS
 * verification code, then the new password. Each page's button builds a JSON request, sends it
 * through the inherited requestInstace under an action tag and shows a progress bar. The mobile
 * number, and later the password, go through crypt.encrypt, with encr set to "1". Replies reach
 * isOk under that same tag and are parsed into the inherited action, desc, authcode, uid and token
 * fields. The outcome is posted to flipperHandler, which moves to the next page or toasts desc.
 * Later requests reuse telNum and verifyNum from earlier pages, so the pages must be completed in
 * order.
 */
package com.autonavi.minimap.sso;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.util.ToastUtil;

import org.json.JSONObject;

public class PswBackActivity extends SSOBaseActivity implements View.OnClickListener, SNSCallBack {

	ViewFlipper pswFliper;
	LayoutInflater mInflater;
	
	View pswTelView;
	View pswVerifyView;
	View pswPassView;

	Handler flipperHandler;
	
	EditText telEdit;
	EditText verifyEdit;
	EditText pswEdit;
	
	Button tel_btn;
	Button verify_btn;
	Button psw_btn;
	LinearLayout repeat_btn;
	
	private String telNum;
	private String verifyNum;
	private String pswNum;
	/**
	 * Message code that flipperHandler handles by toasting the current authcode field.
	 */
	final private int AUTHCODE = 4388;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_pswback);
		pswFliper = (ViewFlipper)findViewById(R.id.pswFlipper);
		mInflater = getLayoutInflater();
		initView();
		// added in order: with an index, a newer flipper shows the page after the one added
		pswFliper.addView(pswTelView);
		pswFliper.addView(pswVerifyView);
		pswFliper.addView(pswPassView);
		
		// A Handler created in onCreate runs its messages on the main looper. Code 4136 moves the
		// flipper forward one page, and 4135 toasts whatever desc holds at that moment, so desc
		// must be set before that code is posted.
		flipperHandler=new Handler(){
				
				@Override
				public void handleMessage(Message msg){
					switch(msg.what)
					{
					case 4136:
						pswFliper.showNext();
						
						break;
					case 4135:
						ToastUtil.makeToast(PswBackActivity.this, desc, Toast.LENGTH_SHORT).show();
						break;
					case AUTHCODE:
						ToastUtil.makeToast(PswBackActivity.this, authcode, Toast.LENGTH_SHORT).show();
						break;
					}
				}
		};
	}
	
	private void initView(){
		// 手机号码输入页面
		pswTelView = mInflater.inflate(R.layout.v3_psw_back_tel, null);
		
		tel_btn = (Button) pswTelView.findViewById(R.id.backTelBtn);
		tel_btn.setOnClickListener(this);
		
		// The button starts greyed out and disabled until the watcher below sees a valid mobile
		// number.
		tel_btn.setTextColor(0xFF999999);
		tel_btn.setEnabled(false);
		pswTelView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		
		telEdit = (EditText) pswTelView.findViewById(R.id.backphoneNum);
		
		telEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This is re-checked after every edit, so deleting a digit disables the button
				// again.
				if( isMobileNum(s.toString()) ){
					tel_btn.setTextColor((new Color()).BLACK);
					tel_btn.setEnabled(true);
				}else{
					tel_btn.setTextColor(0xFF999999);
					tel_btn.setEnabled(false);
				}
			}
		});
		
		((TextView)pswTelView.findViewById(R.id.text_title)).setText(R.string.psw_title);
		pswTelView.findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		// 校验码输入页面
		pswVerifyView = mInflater.inflate(R.layout.v3_psw_back_verify, null);
		
		verify_btn = (Button)pswVerifyView.findViewById(R.id.backnextverify);
		verify_btn.setOnClickListener(this);
		
		verify_btn.setTextColor(0xFF999999);
		verify_btn.setEnabled(false);
		
		((TextView)pswVerifyView.findViewById(R.id.clickTxt)).setText("重获验证码");
		// The resend link sends the getpassword payload again with the stored telNum but tagged
		// "repeat". Its reply therefore goes to parseRepeateResult and the flipper stays on the
		// verify page.
		pswVerifyView.findViewById(R.id.rightLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatRequest();// 获取重试 短信接口
			}
		});
		
		verifyEdit = (EditText) pswVerifyView.findViewById(R.id.backverifyNum);
		
		verifyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if( isVerfyNum(s.toString()) ){
					verify_btn.setTextColor((new Color()).BLACK);
					verify_btn.setEnabled(true);
				}else{
					verify_btn.setTextColor(0xFF999999);
					verify_btn.setEnabled(false);
				}
			}
		});
		
		((TextView)pswVerifyView.findViewById(R.id.text_title)).setText(R.string.psw_title);
		pswVerifyView.findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		// 密码重设页面
		pswPassView = mInflater.inflate(R.layout.v3_pswback_password, null);
		
		// Unlike the other pages, this button has no watcher and is never disabled, so any text,
		// including an empty string, is submitted.
		psw_btn = (Button)pswPassView.findViewById(R.id.backcompletepassword);
		psw_btn.setOnClickListener(this);
		
		pswEdit = (EditText) pswPassView.findViewById(R.id.backpassword);
		
		((TextView)pswPassView.findViewById(R.id.text_title)).setText(R.string.psw_title);
		pswPassView.findViewById(R.id.btn_back).setOnClickListener(this);
		pswPassView.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
	}
	
	// 事件处理
	@Override	
	public boolean viewBack(){						
		// Returns true only on the phone page, which tells the caller to finish. On later pages it
		// steps the flipper back one page and returns false, so btn_back walks back through the
		// flow.
		boolean isFinish;						
		View view = pswFliper.getCurrentView();						
		if (view.equals(pswTelView))						
		{
			isFinish = true;
		}						
		else						
		{								
			pswFliper.showPrevious();
			isFinish = false;
		}						
		return isFinish;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume so that isOk, isError and netCancle are delivered to
		// this activity.
		requestInstace.setResponseCallBack(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}	
	
	/**
	 * Stops the request thread. requestRun is cleared only while a request is running, threadRun
	 * is always cleared, and a live thread is interrupted and its reference dropped.
	 */
	public void disable(){
		if(requestInstace.isRunning)
		{
			requestInstace.requestRun = false;
		}
		requestInstace.threadRun = false;
		if (requestInstace.isAlive()) {
			requestInstace.interrupt();
			requestInstace = null;
			
		}
		
	}
	
	@Override
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				if( viewBack() )
					this.finish();
				break;
			
			case R.id.backTelBtn:
				
				// The number is validated again at click time. The verify page's phone label is
				// filled only when the request is actually sent.
				telNum = telEdit.getEditableText().toString();
				if(isMobileNum(telNum)){
					backTelRequest();
					((TextView)pswVerifyView.findViewById(R.id.phoneNum)).setText("手机号:"+telNum);
				}
				
				break;
			case R.id.backnextverify:
				verifyNum = verifyEdit.getEditableText().toString();
				// The request pairs this code with telNum captured on the first page.
				if( isVerfyNum(verifyNum)){
					authcodeRequest();
				}
				
				break;
			case R.id.backcompletepassword:
				pswNum = pswEdit.getEditableText().toString();
				// The password is sent without any local check.
				backPswRequest();
				break;
		}
	}
	
	/**
	 * 获取密码的请求
	 */
	private void backTelRequest() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ac", "getpassword");
			jsonObject.put("mobile", crypt.encrypt(telNum));
			jsonObject.put("encr", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The "getpassword" tag comes back as the action in isOk, where it selects
		// parseBackTelResult.
		requestInstace.startRequest(this, jsonObject.toString(), "getpassword", true);
		createProgressBar(true);
	}
	
	/**
	 * 获取密码请求的返回处理
	 */
	private void parseBackTelResult(JSONObject infoJsonObject) {
		// result defaults to empty, so a reply missing "result" falls into the failure branch of
		// isSucc. The getters run in order, so a reply with result "succ" but no authcode still
		// advances, because result was set before the exception.
		String result = "";
		try {
			this.action = infoJsonObject.getString("ac");
			result = infoJsonObject.getString("result");
			this.desc = infoJsonObject.getString("desc");
			this.authcode = infoJsonObject.getString("authcode");
			
		} catch (Exception e) {
			
		}
		isSucc(result);
	}
	
	/**
	 * 重新获取验证码
	 */
	private void repeatRequest(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ac", "getpassword");
			jsonObject.put("mobile", crypt.encrypt(telNum));
			jsonObject.put("encr", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The payload is identical to backTelRequest; only the tag differs.
		requestInstace.startRequest(this, jsonObject.toString(), "repeat", true);
		createProgressBar(true);
	}
	
	private void parseRepeateResult(JSONObject repeat){
		String result;
		try{
			this.action = repeat.getString("ac");
			result = repeat.getString("result");
			this.desc = repeat.getString("desc");
			// On success only authcode is stored and nothing is posted. On failure the server's
			// desc is toasted. Any JSON error, including a missing authcode, is swallowed
			// silently.
			if("succ".equalsIgnoreCase(result)){
				authcode = repeat.getString("authcode");
			}else{
				flipperHandler.sendEmptyMessage(4135);
			}
			
		}catch(Exception e){
			
		}
	}
	
	private void authcodeRequest(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ac", "authcode");
			jsonObject.put("mobile", crypt.encrypt(telNum));
			jsonObject.put("encr", "1");
			// The verification code is sent as typed, not encrypted.
			jsonObject.put("authcode", verifyNum);
		} catch (Exception e) {
			
		}
		requestInstace.startRequest(this, jsonObject.toString(), 
				"authcodeBack", true);
		createProgressBar(true);
	}
	
	/**
	 * 验证码检测后的返回
	 */
	private void parseAuthcode(JSONObject authcode){
		String result = "";
		try{
			this.action = authcode.getString("ac");
			result = authcode.getString("result");
			this.desc = authcode.getString("desc");
		}catch (Exception e) {
			
		}
		// On "succ" the flipper moves from the verify page to the password page.
		this.isSucc(result);
		
	}
	
	/**
	 * 设置修改密码的网络请求
	 */
	private void backPswRequest(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ac", "authpassword");
			jsonObject.put("mobile", crypt.encrypt(telNum));
			jsonObject.put("encr", "1");
			jsonObject.put("authcode", verifyNum);
			// Both mobile and password are encrypted, while authcode goes in plain.
			jsonObject.put("password", crypt.encrypt(pswNum));
		} catch (Exception e) {
		}
		requestInstace.startRequest(this, jsonObject.toString(), "authpassword", true);
		createProgressBar(true);
	}
	
	/**
	 * 密码修改结果
	 */
	private void parsePswResult(JSONObject infoJsonObject) {
		String result = "";
		try {
			this.action = infoJsonObject.getString("ac");
			result = infoJsonObject.getString("result");
			this.desc = infoJsonObject.getString("desc");
			// uid and token are read after result, so if they are missing the exception is
			// swallowed and isSuccEnd still sees the parsed result.
			this.uid = infoJsonObject.getString("uid");
			this.token = infoJsonObject.getString("token");
		} catch (Exception e) {
			
		}
		isSuccEnd(result);
	}
	

	@Override
	/**
	 * 网络返回来的数据处理
	 */
	public void isOk(String action, JSONObject info) {
		destroyProgressBar();
		// The action string is the tag given to startRequest, mapped through ActionEnum. Any tag
		// without a case here is ignored once the progress bar is dismissed.
		switch(ActionEnum.getAction(action))
		{
		case getpassword: 
			parseBackTelResult(info);
			break;
		case authpassword:
			parsePswResult(info);
			break;
		case repeat:
			parseRepeateResult(info);
			break;
		case authcodeBack:
			parseAuthcode(info);
			break;
		}
	}

	@Override
	public void isError(String action, JSONObject info) {
		destroyProgressBar();
		// Any network error replaces desc with a generic resource string, overwriting the last
		// server message, before the toast is posted.
		this.desc = getResources().getString(R.string.sns_updata_error);
		flipperHandler.sendEmptyMessage(4135);
	}
	
	
	@Override
	public void netCancle() {
		destroyProgressBar();
	}
	
	// 成功则切换到下一页，否则提示错误信息
	private void isSucc(String result){
		// The comparison is case-insensitive and does not throw when result is null, because the
		// literal is the receiver.
		if("succ".equalsIgnoreCase(result)){
			flipperHandler.sendEmptyMessage(4136);
		}else{
			flipperHandler.sendEmptyMessage(4135);
		}
	}
	
	private void isSuccEnd(String result){
		// On success the activity finishes. The 4135 message is posted in either case, so desc is
		// toasted both on success and on failure.
		if("succ".equalsIgnoreCase(result)){
			this.finish();
		}
		flipperHandler.sendEmptyMessage(4135);
	}
	
}
