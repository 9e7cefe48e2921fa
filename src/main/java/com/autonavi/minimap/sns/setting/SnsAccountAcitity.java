/*
 * Shows the user's weibo account and, for weibo logins, the bound phone number or an "unbound"
 * notice. Other logins show the user name in that row instead. Tapping the phone row when no
 * number is bound opens SnsTelBindActivity for a result. A returned phone number is saved to
 * PersonInfo and shown, and then the screen closes.
 */
package com.autonavi.minimap.sns.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.stackmanager.BaseActivity;

/**
 * @Description My account
 *
 */
public class SnsAccountAcitity extends BaseActivity implements View.OnClickListener{
	PersonInfo personInfo;
	TextView weiboAccount;
	TextView telAccount;
	TextView accountTitle;
	/**
	 * An empty string means no phone is bound; onClick and the display logic both test for it.
	 */
	String  bindTel;
	private static final int PHONE_BIND = 0x1110;
	private static final int REMOVE_BIND = 0x0111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_account );
		findViewById(R.id.tel_layout).setOnClickListener(this);
		weiboAccount = (TextView)findViewById(R.id.weibo_account);
		telAccount = (TextView)findViewById(R.id.tel_account);
		View back = findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		accountTitle = (TextView)findViewById(R.id.text_title);
		accountTitle.setText(R.string.my_account);
		personInfo = new PersonInfo(this);
		bindTel = personInfo.getBindingmobile();	
		// Example: weibo "abc" with an empty binding shows sns_bind_unable; weibo "abc" bound to a
		// number shows the number; an empty weibo shows getuName().
		if(!"".equals(personInfo.getWeibo() ) ){//微博登录
			if("".equals(bindTel) ){//未绑定
				telAccount.setText( getResources().getString(R.string.sns_bind_unable) );
			}else{//已绑定
				telAccount.setText(bindTel);
			}
		}else{
			telAccount.setText(personInfo.getuName());
		}
		weiboAccount.setText(personInfo.getWeibo());
	}

	@Override
	protected void handleIntent(Intent intent) {
		
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.tel_layout:
			//绑定
			if( "".equals(bindTel) ){
				Intent intent = new Intent(this, SnsTelBindActivity.class);
				startActivityForResult(intent, PHONE_BIND);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out of the bind screen, leaves the
		// display untouched.
		if(resultCode == RESULT_OK){
			switch( requestCode ){
			case REMOVE_BIND:
				// Clearing bindTel makes the phone row clickable again for a new binding.
				bindTel = "";
				telAccount.setText(getResources().getString(R.string.sns_bind_unable) );
				break;
			case PHONE_BIND:
				// The number comes from the "phone" extra and is stored in PersonInfo before the
				// screen finishes.
				String phone = data.getStringExtra("phone");
				personInfo.setBindingmobile(phone);
				telAccount.setText(phone);
				finish();
				break;
			}
		}
	}
}
