/*
 * Builds the account login screen on the owning WeiBoActivity and hands the entered credentials
 * back through its fields. setting() installs the layout, prefills the user name from the
 * activity's mtoken, wires the submit button and a show-password checkbox; onClick then stores the
 * user name and password on the activity, marks the request type as "register", and either shows
 * an empty-input alert or asks the activity to start the network request.
 */
package com.autonavi.minimap.weibo;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.WeiBoActivity;
import com.autonavi.minimap.base.BaseLayout;
import com.autonavi.minimap.stackmanager.BaseActivity;

public class layout_weibo_register extends BaseLayout implements View.OnClickListener
{
	WeiBoActivity mActivity = null;
	
	public EditText muserET = null;
	EditText mpasswdET = null;
	Button mregisterB = null;
	CheckBox mck = null;
	
	String macAddress = "";
	
	public layout_weibo_register(BaseActivity activity)
	{
		// The cast ties this layout to a WeiBoActivity host; another BaseActivity fails here with
		// a ClassCastException.
		mActivity = (WeiBoActivity)activity;
	}

	public void setting() 
	{
		mActivity.setContentView(R.layout.weibo_register);
		
		mActivity.findViewById(R.id.rightLayout).setVisibility(View.INVISIBLE);
		TextView text_title = (TextView)mActivity.findViewById(R.id.text_title);
		text_title.setText("分享");
		
		muserET = (EditText)mActivity.findViewById(R.id.userid);
		mpasswdET = (EditText)mActivity.findViewById(R.id.passwd);
		// A previously entered user name survives a rebuild of this screen because it is kept on
		// the activity.
		if(mActivity.mtoken!=null)
		{
			muserET.setText(mActivity.mtoken);
		}
		
		mregisterB = (Button)mActivity.findViewById(R.id.registerB);
		mregisterB.setOnClickListener(this);
		
		mck = (CheckBox)mActivity.findViewById(R.id.act_showPwd);
		mck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked){
					//如果选中，显示密码        
					mpasswdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				    // Swapping the transformation method disturbs the cursor, so it is moved back
				    // to the end of the text.
				    mpasswdET.setSelection(mpasswdET.getText().toString().length()); //EditText重新设置选择状态         
				} else{
					//否则隐藏密码  
					mpasswdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
				    mpasswdET.setSelection(mpasswdET.getText().toString().length()); //EditText重新设置选择状态     
				}
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		if(mregisterB.equals(v))
		{
			mActivity.mtoken = muserET.getText().toString();			
			if(mActivity.mtoken!=null)
			{
				// The user name is trimmed before storage, but the password is stored exactly as
				// typed.
				mActivity.mtoken = mActivity.mtoken.trim();
			}			
			
			mActivity.mtoken_secret = mpasswdET.getText().toString();
			
			String txt="";
			mActivity.mtype = "register";//注册输入用户名密码类型
			
			WeiBoDB weibodb = new WeiBoDB(mActivity);	
			
			// Both fields are tested after trimming, so whitespace-only input counts as empty and
			// blocks the request.
			if(mActivity.mtoken==null || mActivity.mtoken.trim().length()==0 || 
					mActivity.mtoken_secret==null || mActivity.mtoken_secret.trim().length()==0 )//非空判断
			{
				//错误
				String title = mActivity.getResources().getText(R.string.alert_errortip).toString();
				txt = mActivity.getResources().getText(R.string.act_weiboreg_error_empty).toString();
				mActivity.weiBo_buildAlertDialog(title, txt);
				if(mActivity.mAlertDialog!=null)
					mActivity.mAlertDialog.show();
			}
			else
			{
				// Any exception from starting the request is printed and swallowed, leaving the
				// screen as it was.
				try
				{
					mActivity.startRegisterNetWork();
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}	
		}
	}

}
