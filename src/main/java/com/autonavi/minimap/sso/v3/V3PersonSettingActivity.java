/*
 * Profile screen that shows nick, sex, age, sign and city from personInfo and lets the user change
 * them. Nick, sign, account and password open other activities, whose results return in
 * onActivityResult. Sex, birthday and city are sent from here by update through requestInstace.
 * The reply reaches isOk or isError, which record the change and message mHandler. Logging out,
 * result code 4432 and some server error codes clear personInfo and close the screen.
 */
package com.autonavi.minimap.sso.v3;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.setting.SnsAccountAcitity;
import com.autonavi.minimap.sns.setting.SnsEditNickActivity;
import com.autonavi.minimap.sns.setting.SnsEditSignActivity;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.sns.snsinterface.ActionEnum;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.sso.ChooseCityActivity;
import com.autonavi.minimap.sso.PswChangeAcitivity;
import com.autonavi.minimap.sso.SSOBaseActivity;
import com.autonavi.minimap.util.AgeAndConstellation;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.WebImageView;

import org.json.JSONObject;

/**
 * 个人资料: 昵称、签名、账号与密码转到各自的页面, 性别、生日与城市在此修改, 以及退出登录
 */
public class V3PersonSettingActivity extends SSOBaseActivity implements View.OnClickListener, SNSCallBack {
	/**
	 * Request codes that tell onActivityResult which child activity returned. The city picker uses
	 * CITY.
	 */
	private static final int NICK = 1, SIGN = 2, ACCOUNT = 3, PSW = 4;

	/**
	 * newSex, newValue and newCity hold what the pending update sent, so that isOk writes them to
	 * personInfo only after the server accepts. A second update made before the reply overwrites
	 * them.
	 */
	private int newSex;
	private String newValue = "";
	private String newCity = "";

	/**
	 * Every reply path except a cancel ends here: the progress bar is removed, the fields are
	 * redrawn from personInfo and desc is shown as a toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			destroyProgressBar();
			showInfo();
			ToastUtil.makeToast(V3PersonSettingActivity.this, desc, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_person_setting);
		((TextView) findViewById(R.id.text_title)).setText(R.string.Title_Myzone);
		findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		int[] ids = { R.id.btn_back, R.id.nick_layout, R.id.sexLayout, R.id.ageLayout, R.id.signLayout,
				R.id.addrLayout, R.id.accout_layout, R.id.pswLayout, R.id.logout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		((WebImageView) findViewById(R.id.userIcon)).setWebImageURL(
				ConfigerHelper.getInstance(this).getAvatarUrl(personInfo.getUid(), "m"), R.drawable.v3_group_icon, 0);
		showInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the callback on every resume makes replies come to this screen again after
		// another screen has set its own callback.
		requestInstace.setResponseCallBack(this);
	}

	private void showInfo() {
		((TextView) findViewById(R.id.userNick)).setText(personInfo.getNick());
		int sex = personInfo.getSex();
		((TextView) findViewById(R.id.setting_sex)).setText(sex == 1 ? "男" : sex == 2 ? "女" : "");
		((TextView) findViewById(R.id.setting_age)).setText(personInfo.getAge());
		((TextView) findViewById(R.id.setting_sign)).setText(personInfo.getSign());
		((TextView) findViewById(R.id.setting_addr)).setText(personInfo.getCityName());
	}

	@Override
	public boolean viewBack() {
		return true;
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.nick_layout:
			intent = new Intent(this, SnsEditNickActivity.class);
			intent.putExtra("uid", personInfo.getUid());
			intent.putExtra("token", personInfo.getToken());
			intent.putExtra("nick", personInfo.getNick());
			startActivityForResult(intent, NICK);
			break;
		case R.id.signLayout:
			intent = new Intent(this, SnsEditSignActivity.class);
			intent.putExtra("sign", personInfo.getSign());
			startActivityForResult(intent, SIGN);
			break;
		case R.id.accout_layout:
			startActivityForResult(new Intent(this, SnsAccountAcitity.class), ACCOUNT);
			break;
		case R.id.pswLayout:
			startActivityForResult(new Intent(this, PswChangeAcitivity.class), PSW);
			break;
		case R.id.addrLayout:
			startActivityForResult(new Intent(this, ChooseCityActivity.class), CITY);
			break;
		case R.id.sexLayout:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.sso_sex_dial);
			((RadioGroup) dialog.getWindow().findViewById(R.id.sex_group))
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							dialog.dismiss();
							// Any choice other than boyradio counts as 2. The dialog closes on the
							// first change.
							newSex = checkedId == R.id.boyradio ? 1 : 2;
							update("sex", String.valueOf(newSex));
						}
					});
			break;
		case R.id.ageLayout:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, so month+1 is written. For example, month
					// index 4 and day 7 become 05 and 07.
					update("birth", String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, 1985, 0, 1).show();
			break;
		case R.id.logout:
			// Logging out only clears personInfo locally and sends no request.
			personInfo.clearData();
			desc = getString(R.string.sso_logout);
			ToastUtil.makeToast(this, desc, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/** 修改一项资料(SNS接口 userinfo), 动作名即该项 */
	private void update(String key, String value) {
		// If building the JSON fails, nothing is sent and no progress bar appears.
		try {
			newValue = value;
			JSONObject json = new JSONObject();
			json.put("ac", "userinfo");
			json.put("uid", personInfo.getUid());
			json.put("token", personInfo.getToken());
			json.put("data", new JSONObject().put(key, value));
			// The flag false picks the user-info URL. The action comes from the key: "sex" stays
			// sex, "birth" becomes age, and any other key, such as citycode, becomes addr.
			requestInstace.startRequest(this, json.toString(),
					key.equals("sex") ? "sex" : key.equals("birth") ? "age" : "addr", false);
			createProgressBar(true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录已失效: 退出登录
		if (resultCode == 4432) {
			personInfo.clearData();
			finish();
		} else if (resultCode == RESULT_OK && requestCode == NICK) {
			personInfo.setNick(data.getStringExtra("nick"));
		} else if (resultCode == RESULT_OK && requestCode == SIGN) {
			personInfo.setSign(data.getStringExtra("sign"));
		} else if (resultCode == RESULT_OK && requestCode == CITY) {
			// The city name is held until the server accepts the city code; personInfo changes
			// only in isOk.
			newCity = data.getStringExtra("cityname");
			update("citycode", data.getStringExtra("citycode"));
		}
		// This runs for every result, so the fields always match personInfo.
		showInfo();
	}

	public void isOk(String action, JSONObject json) {
		desc = json.optString("desc");
		// A failure whose errcode SnsUtil.containsError accepts clears personInfo and closes the
		// screen without a toast. Other failures show the server's desc.
		if (!"succ".equals(json.optString("result"))) {
			if (SnsUtil.containsError(json.optInt("errcode"))) {
				personInfo.clearData();
				finish();
				return;
			}
		} else {
			// On success, desc is replaced by a local message for the changed field. Any other
			// action keeps the server's desc.
			switch (ActionEnum.getAction(action)) {
			case sex:
				personInfo.setSex(newSex);
				desc = getString(R.string.sso_sex_succ);
				break;
			case age:
				personInfo.setBirthday(newValue);
				personInfo.setAge(AgeAndConstellation.getAgeAndStar(newValue, getString(R.string.sns_age)));
				desc = getString(R.string.sso_age_succ);
				break;
			case addr:
				personInfo.setCityCode(newValue);
				personInfo.setCityName(newCity);
				desc = getString(R.string.sso_addr_succ);
				break;
			default:
				break;
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	public void isError(String action, JSONObject json) {
		// The reply json is ignored, and every error shows the same update-failed text.
		desc = getString(R.string.sns_updata_error);
		mHandler.sendEmptyMessage(0);
	}

	public void netCancle() {
		// A cancel removes the progress bar without redrawing the fields or showing a toast.
		destroyProgressBar();
	}
}
