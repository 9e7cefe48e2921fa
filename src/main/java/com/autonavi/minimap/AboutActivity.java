/*
 * Shows the about screen, whose share, feedback, version check, details, service call and back
 * entries all go through one click listener. The version check hands an AboutHandler to
 * LoginModule and starts it, and the module's replies arrive as messages 1001 and 1002. A 1001
 * with arg1 equal to 1 opens the update dialog. Its confirm button downloads the file named by the
 * module's indirect URL to external storage through HttpDownload, or shows an alert when no
 * storage path is available. The module's network work is cancelled whenever the activity pauses.
 */
package com.autonavi.minimap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.feedback.FeedBackActivity;
import com.autonavi.minimap.module.LoginModule;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.util.PhoneUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final int DIALOG_YES_NO_MESSAGE = 1;
    private LinearLayout btnBack;
    private TextView share;
    private TextView feedback;
    private LinearLayout versionCheck;
    private TextView currentVersion;
	private TextView about;
	private TextView call;
	
    private LoginModule mLoginModule;
    Activity mActivity;
    
    /**
     * Created on the first confirmed update and reused for later ones while this activity lives.
     */
    HttpDownload hd = null;
    
    /**
     * Built lazily on the first version check and kept, so repeated checks share one handler.
     */
    private AboutHandler mHandler;
	/**
	 * Cancels the module's pending network work every time the activity pauses.
	 */
	@Override
	protected void onPause() {
	    mLoginModule.cancelNetwork();
		super.onPause();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity must be set before init, which reads the package manager and package name
        // through it.
        mActivity = this;
        this.init();
        // mLoginModule exists only after init returns. Clicks, onPause and the dialog all use it,
        // and all of them run after onCreate completes.
        mLoginModule = new LoginModule(this,"check");
    }
	
	public void init()
	{
	    this.setContentView(R.layout.v3_about_layout);
	    btnBack = (LinearLayout)findViewById(R.id.view_back_btn);
	    share = (TextView)findViewById(R.id.share_layout);
	    feedback = (TextView)findViewById(R.id.feedback_layout);
	    versionCheck = (LinearLayout)findViewById(R.id.version_check_layout);
	    currentVersion = (TextView)findViewById(R.id.current_version);
	    about = (TextView)findViewById(R.id.about_layout);
	    call = (TextView)findViewById(R.id.call_layout);
	    TextView  title = (TextView) findViewById(R.id.title_tv); 
		title.setText(this.getString(R.string.Title_About));
		btnBack.setOnClickListener(this);
	    share.setOnClickListener(this);
	    feedback.setOnClickListener(this);
	    versionCheck.setOnClickListener(this);
	    about.setOnClickListener(this);
	    call.setOnClickListener(this);
        // The label shows the installed versionName. If the package lookup fails, the stack trace
        // is printed and the label keeps its layout text.
        PackageManager localPackageManager = mActivity.getPackageManager();
        String str2 = mActivity.getPackageName();
        try
        {
        	String versionName = localPackageManager.getPackageInfo(str2, 0).versionName;
        	currentVersion.setText("当前版本：v" + versionName);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
        	localNameNotFoundException.printStackTrace();
        }
	}

	@Override
	protected void handleIntent(Intent intent) {
	}

	/**
	 * Dispatches by identity comparison against the views stored in init; a click on any other
	 * view does nothing.
	 */
	public void onClick(View v) {
		if(v == share)
		{
			String mSmsText = "给你推荐个非常好用的、手机必备生活类软件：示例地图。手机直接下载的地址是：http://download.example/dl/download.jsp";
			PhoneUtil.makeMessage(this,mSmsText);
		}
		else if(v == feedback)
		{// 意见反馈
		    Intent intent=new Intent(this,FeedBackActivity.class);
            startActivity(intent);
		}
		else if(v == versionCheck)
		{ //版本检查
			startNetWorkVersionCheck();
		}
		else if(v == about)
		{  // 关于软件
		    Intent intent=new Intent(this,AboutDetailActivity.class);
            startActivity(intent);
		}
		else if(v == call)
		{  //客服电话
			String StrTmp = "4000000000";
			PhoneUtil.makeCall(this,StrTmp);
		}
		else if(v == btnBack)
		{
			this.finish();
		}
		
	}
	
	/**
	 * The handler is set on the module again before every start, so replies reach this activity
	 * through the weakly referencing AboutHandler.
	 */
	public void startNetWorkVersionCheck()
    {
	    if(mHandler == null)
	    {
	        mHandler = new AboutHandler(this);
	    }
	    mLoginModule.setHandler(mHandler);
        mLoginModule.startLogin(); 
    }
    
    
   

	/**
	 * Only DIALOG_YES_NO_MESSAGE builds a dialog; any other id returns null. The platform reuses a
	 * dialog created by showDialog, so its message is the module description read when the dialog
	 * was first built.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_YES_NO_MESSAGE:
            dialog = new CustomDialog(mActivity).setDlgTitle(R.string.Update)
                    .setMsg(mLoginModule.getDesc()).setPositiveButton(R.string.Update,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    boolean isSaveOk = false;
                                    // Downloads only when getSDPath returns a non-null value other
                                    // than the string SdError. The target is that path joined with
                                    // the file name derived from the indirect URL.
                                    if ( null!= HttpDownload.getSDPath() && !HttpDownload.getSDPath().equals("SdError")) {
                                        String filename = HttpDownload.getSDPath() + "/"
                                                + HttpDownload.getFileName(mLoginModule.getIndirectUrl());
                                        if ( hd == null ) {
                                            hd = new HttpDownload(AboutActivity.this);
                                        }
                                        String aurl = mLoginModule.getIndirectUrl();
                                        hd.SendUrl(aurl, filename);
                                        isSaveOk = true;
									}

									// isSaveOk stays false only when no usable storage path was
									// found, and in that case an alert is shown instead of a
									// download.
									if (!isSaveOk) {
										String title = AboutActivity.this
												.getString(R.string.tel_title);
										String sdMessage = AboutActivity.this
												.getString(R.string.sd_message);
										String Ok = AboutActivity.this
												.getString(R.string.sure);
										DialogUtil.alertDial(
												AboutActivity.this, title,
												sdMessage, Ok);
									}
								}
                            }).setNegativeButton(R.string.Cancel, null);
        default:break;
        }
        return dialog;
	}

	/**
	 * The progress bar is removed for every message, including unknown codes, before dispatching
	 * on what.
	 */
	public void handleMessage(Message msg) {
		mLoginModule.destroyProgressBar();
		switch (msg.what) {
		case 1001:
			// arg1 equal to 1 opens the update dialog; any other value shows a toast with
			// act_update_noupdate.
			if ( msg.arg1 == 1 ) {
				onUpdateOk();
			} else {
				ToastUtil.makeToast( mActivity, R.string.act_update_noupdate, Toast.LENGTH_LONG )
				.show();
			}
			break;
		case 1002:
			// msg.obj must be non-null here, because its toString is shown directly.
			ToastUtil.makeToast(mActivity, msg.obj.toString(), Toast.LENGTH_LONG).show();
			break;
		default:
		    break;
		}
	}
	
	private void onUpdateOk() {
        showDialog(DIALOG_YES_NO_MESSAGE);

    }
	
	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	static class AboutHandler extends Handler
    {
        private final WeakReference<AboutActivity> mActivity;
        AboutHandler(AboutActivity activity)
        {
            mActivity = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AboutActivity activity = mActivity.get();
            if (activity != null)
            {
                activity.handleMessage(msg);
            }
        }
    }

}
