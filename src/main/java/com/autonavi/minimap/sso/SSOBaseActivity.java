/*
 * Serves as the base for the SSO screens and holds their shared state. `onCreate` builds
 * `personInfo` and a DES `crypt` keyed from a string resource. `onResume` lazily fetches the
 * `SSORequestThread` singleton and loads the progress texts, so request and spinner helpers work
 * only after the first resume. Subclasses write server replies into the public fields (`desc`,
 * `errcode`, `uid`, `token`), show and hide the shared progress dialog, and override `viewBack` to
 * make the back key stop the request thread. Static helpers check phone numbers and verification
 * codes.
 */
package com.autonavi.minimap.sso;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.AgeAndConstellation;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DES;
import com.autonavi.minimap.widget.ProgressDlg;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sso模块总的基类
 */
public class SSOBaseActivity extends BaseActivity {
	/**
	 * Null until the first `onResume`. `ssoDisable` clears it after interrupting the thread, so
	 * the next resume fetches the instance again.
	 */
	public SSORequestThread requestInstace = null; // 请求

	public PersonInfo personInfo;

	public AsynImageLoader mImageLoader;

	public DES crypt;

	public String key;

	public String action = "";

	public String mobile = ""; // 手机号

	public String authcode = ""; // 验证码

	public String nickname = ""; // 昵称

	public String password = ""; // 密码

	public String uid = ""; // 用户id

	public String token = ""; // Token

	public String sign = ""; // 个人签名

	public String desc = ""; // 返回的描述信息

	public String birthday = ""; // 生日
	
	public String birthdayStr = "";

	public String cityCode = ""; // 城市代码

	public String userName = ""; // 用户名

	public String userPsw = ""; // 用户密码
	
	
	/**
	 * -100 marks that no reply has been parsed yet.
	 */
	public int errcode = -100; // 错误码

	public String mTitle;
	public String mMessage;
	public String mErrorMessage;
	
	// 全局进度条
	ProgressDlg mProgressDialog = null;
	
	// 更新头像的请求
	public SNSRequestThread iconRequestThread;
	
	
	/**
	 * `SHOW` and `NEXT_STEP` are handler message codes, `DIALOG_UPDATE` is a dialog id, and `CITY`
	 * is an activity request code.
	 */
	public static final int SHOW = 0x1027; // 展示信息的提示

	public static final int CITY = 0x3033; // 选择城市的请求码


	public static final int DIALOG_UPDATE = 0x1029;

	
	public String dialogDesc;
	
	public static final int NEXT_STEP = 0x1028;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		personInfo = new PersonInfo(this);
		key = this.getResources().getString(R.string.sso_key);
		try
		{
			// If this throws, `crypt` stays null and the exception is swallowed.
			crypt = DES.getInstance(key);
		}catch (Exception e) {
		}
		
	}

	protected void handleIntent(Intent intent) {
	}
	
	
	/**
	 * Fills `mMessage`, which the one-argument `createProgressBar` uses as the dialog text.
	 */
	public void readyProgressBar() {
		mErrorMessage = getResources().getText(R.string.ic_net_error_tipinfo).toString();
		mMessage = getResources().getText(R.string.sns_progressing).toString();
	}
	
	
	protected void onResume() {
		super.onResume();
		if (requestInstace == null) {
			requestInstace = SSORequestThread.getInstance(this);
			readyProgressBar();

		}
	}
	
	protected void onPause() {
		super.onPause();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// 手机返回键
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed, but the request is stopped and the screen finished
			// only when the subclass's `viewBack` returns true. The search key is consumed and
			// ignored.
			if(viewBack())
			{
				ssoDisable();
				finish();
				
			}
			break;
		// 搜索键
		case KeyEvent.KEYCODE_SEARCH:

			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}

	/**
	 * Only `DIALOG_UPDATE` builds a dialog; any other id returns null. Its confirm button
	 * dismisses the dialog and finishes the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UPDATE:
			dialog = getSSODialog(getResources().getString(R.string.sns_update_succ));
			break;

		default:
			break;
		}
		return dialog;
	}

	private Dialog getSSODialog(String desc) {
		return new AlertDialog.Builder(this).setMessage(desc).setPositiveButton(R.string.alert_button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).create();
	}

	public boolean viewBack() {
		return false;
	}

	/**
	 * 关闭请求
	 */
	private void ssoDisable() {
		// First clears `requestRun` so a running loop can stop, then interrupts the thread. The
		// reference is dropped only if the thread was still alive.
		if (requestInstace != null) {
			if (requestInstace.isRunning) {
				requestInstace.requestRun = false;
			}
			if (requestInstace.isAlive()) {
				requestInstace.interrupt();
				requestInstace = null;
			}
			
		}
	}

	/**
	 * 创建进度条
	 */
	public void createProgressBar(boolean show) {
		// An existing dialog is reused, and only shown again if it is hidden. A user cancel aborts
		// the request and discards the dialog.
		if (show) {
			if (mProgressDialog == null) {

				mProgressDialog = new ProgressDlg(this, mMessage);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						requestInstace.cancel();
						destroyProgressBar();
					}
				});
			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	
	/**
	 * 创建进度条
	 */
	public void createProgressBar(boolean show, final String desc) {
		if (show) {
			if (mProgressDialog == null) {

				// The `desc` text takes effect only when no dialog exists yet; an existing dialog
				// keeps its earlier text.
				mProgressDialog = new ProgressDlg(this, desc);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						requestInstace.cancel();
						destroyProgressBar();
					}
				});
			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * 取消进度条
	 */
	public void destroyProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulling the field makes the next `createProgressBar` build a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	/**
	 * 获取用户相关信息的请求
	 */
	public void infoRequest() {
		String url = "";
		JSONObject json = new JSONObject();
		try {
			json.put("ac", "getuserinfo");
			json.put("uid", uid);
			json.put("token", token);
			// The user's own uid is sent as both "uid" and "spaceid".
			json.put("spaceid", uid);
			url = json.toString();
		} catch (Exception e) {
		}
		// `iconRequestThread` is never assigned in this class, so a subclass must set it before
		// calling.
		iconRequestThread.startRequest(this, url, "getuserinfo");
	}


	/**
	 * 解析用户的信息
	 */
	public void parseInfo(JSONObject json) {
		// `errcode` and `desc` are updated on every reply. Profile data is stored only when result
		// is "succ".
		try {
			String result = json.getString("result");
			errcode = json.getInt("errcode");
			desc = json.getString("desc");
			HashMap<String, String> map = new HashMap<String, String>();
			if ("succ".equals(result)) {
				JSONObject data = json.getJSONObject("data");

				String nickName = data.getString("nick");
				map.put("nick", nickName);

				String birth = data.getString("birth");
				map.put("birth", birth);
				
				String age = this.getResources().getString(R.string.sns_age);
				if(!(("").equals(birth)) || birth != null)
				{
					// The "age" entry holds the value `AgeAndConstellation.getAgeAndStar` derives
					// from the birth string, while "birth" keeps the raw value.
					birth = AgeAndConstellation.getAgeAndStar(birth,age);
				}
				map.put("age", birth);

				String cityName = data.getString("cityname");
				map.put("cityname", cityName);

				String userSign = data.getString("sign");
				map.put("sign", userSign);
				
				String userName = data.getString("uname");
				map.put("uname", userName);
				
				String imageurl = ConfigerHelper.getInstance(this)
						.getAvatarUrl(this.uid, "m");
				map.put("imageurl",imageurl);


				String bindingmobile = data.getString("bindingmobile");
				map.put("bindingmobile",bindingmobile);
				
				String uName = data.getString("uname");
				map.put("uname", uName);

				String weibo = data.getString("thirdname");
				map.put("weibo", weibo);
				String sex = data.getString("sex");
				// A non-numeric "sex" throws `NumberFormatException`. That exception is only
				// printed, so `personInfo` is not updated and the screen stays open.
				personInfo.setInfo(map, Integer.parseInt(sex));
				
				this.setResult(RESULT_OK);
				
				destroyProgressBar();
				
				try
				{
					// Passes the avatar URL to `mImageLoader.delateBitmap`. A failure there is
					// printed and does not stop the finish.
					mImageLoader.delateBitmap(imageurl);
				}catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 判断是否为手机号码
	 * 
	 * @param number
	 *            入口参数
	 * @return true or false
	 */
	public boolean isMobileNum(String number) {
		// Matches exactly 11 digits beginning with 1. For example, "13812345678" gives true and
		// "23812345678" gives false.
		Pattern pat = Pattern.compile("^(1)\\d{10}$"); // 正则表达式
		Matcher mat = pat.matcher(number);
		return mat.matches();
	}
	
	/**
	 * 判断是否为手机验证码
	 * 
	 * @param number
	 *            入口参数,四位
	 * @return true or false
	 */
	public boolean isVerfyNum(String number) {
		// Matches exactly four digits. For example, "0123" gives true and "123" gives false.
		Pattern pat = Pattern.compile("^\\d{4}$"); // 正则表达式
		Matcher mat = pat.matcher(number);
		return mat.matches();
	}
	
	/**
	 * 验证是否为手机联系人号码
	 * @param number 传入参数
	 * @return true or false
	 */
	public static boolean isMobileContact(String number)
	{
		// Length is checked before spaces and dashes are removed, so "138 1234" (8 characters)
		// returns false at once.
		if(number.length() >= 11)
		{
			number = number.replace(" ","");
			number = number.replace("-","");
			Pattern str_pat = Pattern.compile("^\\d{10}(1)$");
			StringBuilder sb = new StringBuilder();
			
			try 
			{
				// The digits are reversed, and the pattern requires ten digits followed by a final
				// 1. That is the same as the original being 1 followed by ten digits: "138-1234
				// 5678" becomes "13812345678", whose reverse "87654321831" matches.
				for(int i=number.length()-1;i>=0;i--)
				{
					sb.append(number.charAt(i));
				}
			} catch (Exception e) 
			{
				return false;
			}
			
			if(sb.length() == 11)
			{
				Matcher mat = str_pat.matcher(sb.toString());
				return mat.matches();
			}
		}
		
		return false;
	}
	
	/**
	 * 去处空格以及"-"
	 */
	public static String trimMobile(String number)
	{
		// All spaces and hyphens are removed, not only leading or trailing ones. For example,
		// "138-1234 5678" becomes "13812345678".
		number = number.replace(" ","");
		number = number.replace("-","");
		return number;
	}
	
}
