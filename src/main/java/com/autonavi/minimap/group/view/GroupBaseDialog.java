/*
 * Shared base dialog for the group location-sharing screens. It holds the activity and the
 * GroupDialogManager, binds the common back button and title, shows a location description in
 * NewTrafficLocationView, and receives GroupDataProvider network callbacks. Network callbacks and
 * address results go through locationHanler, so toasts and back navigation run on the thread that
 * created the dialog. Subclasses call commView after setContentView and call getMobile before
 * building a GroupDataProvider. They must also assign dataProvider before sendInviteMsg reads its
 * content.
 */
package com.autonavi.minimap.group.view;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.R;
import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.GroupDataCallBack;
import com.autonavi.minimap.protocol.GroupDataProvider;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.traffic.view.NewTrafficLocationView;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupBaseDialog extends BaseDialog implements
		GroupDataCallBack, ViewDlgInterface {

	/**
	 * Message code that makes locationHanler ask the manager to go back; subclasses post it after
	 * a successful request.
	 */
	public static final int KEY_BACK = 0x0500;
	protected MapActivity map_activity = null;
	protected GroupDialogManager group_manager = null;
	public LinearLayout mBack;
	
	
	public TextView mTitle;//类别名称
	public WebImageView mIcon;
	public TextView mNick;//昵称
	public TextView mTelNum;//电话号码
	public NewTrafficLocationView mLocationView;
	public LinearLayout mLocationLayout;
	
	
	/**
	 * Last address text passed to setAddr; it stays empty until a lookup result arrives.
	 */
	public String address = "";
	public GeoPoint myPoint;
	
	public String mobile1; 
	public static long last_refresh = 0;
	public GroupDataProvider dataProvider = null;
	/**
	 * Message code for showing desc as a toast; desc is written before the message is sent, so the
	 * handler reads the latest error detail.
	 */
	public final int DESC = 0x0505;
	String desc = "";
	
	/**
	 * Runs on the thread that constructed the dialog, which lets callbacks from worker threads
	 * update views and show toasts.
	 */
	public Handler locationHanler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1005:// address lookup succeeded
				mLocationView.getSucc = true;
				GroupBaseDialog.this.setAddr((String) msg.obj);
				break;
			case 1006:// address lookup failed
				mLocationView.getSucc = false;
				GroupBaseDialog.this.setAddr((String) msg.obj);

				break;
			case KEY_BACK:
				group_manager.onKeyBackPress();
				break;
			case DESC:
				ToastUtil.makeToast(map_activity,desc, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * The manager must be non-null; its activity is cached in map_activity for toasts, resources
	 * and system services.
	 */
	public GroupBaseDialog(Context context, GroupDialogManager group_manager) {
		super(context);
		this.group_manager = group_manager;
		map_activity = this.group_manager.map_activity;
	}

	/**
	 * Without a fix the view shows a fixed message and is marked as failed; otherwise the
	 * coordinates are handed to the view to describe.
	 */
	void setAddress() {
		if (null == myPoint) {// 没有获取到GPS位置的时候作如下处理
			mLocationView.setGeoDescription("暂时无法获取到您的位置");
			mLocationView.getSucc = false;
		} else {
			mLocationView.setGeoDescription(myPoint.x, myPoint.y,false);
		}
	}
	
	

	public void setAddr(String addr) {
		this.address = addr;
		mLocationView.setGeoDescription(addr);
	}
	
	
	/**
	 * Must run after setContentView, since both lookups search the current content view;
	 * subclasses rely on mBack and mTitle being non-null afterwards.
	 */
	public void commView(){
        mBack = (LinearLayout) findViewById(R.id.btn_back);
        mTitle = (TextView) findViewById(R.id.type_title);
	}
	
	/**
	 * An empty weibo value selects the user name as mobile1; any other value, including null,
	 * selects the bound mobile.
	 */
	public void getMobile() {
		String weibo = map_activity.mPersonInfo.getWeibo();
		if("".equals(weibo)) {
			mobile1 = map_activity.mPersonInfo.getuName();
		}else {
			mobile1 = map_activity.mPersonInfo.getBindingmobile();
		}
	}
	
	
	protected String view_dlg_type;

	
	/**
	 * DESC:提示消息 
	 * @param title 标题
	 * @param msg 提示语
	 */
	public void showDialog(int title, int msg){
		new CustomDialog(map_activity).setDlgTitle(title).setMsg(msg)
		.setPositiveButton(R.string.alert_button_confirm, null).show();
	}
	
	
	public void cancleNetwork() {
		if(null != mLocationView){
			mLocationView.cancleNetWork();
		}
	}
	

	@Override
	public void onNetCanceled() {

	}

	/**
	 * Stores detail and posts DESC so the toast is shown on the handler thread. A result accepted
	 * by SnsUtil.containsError dismisses the view through the manager and drops the manager
	 * reference; a result of -1 also dismisses.
	 */
	@Override
	public void onNetDataError(int result, String detail) {

		desc = detail;
		locationHanler.sendEmptyMessage(DESC);
		
		
		if (SnsUtil.containsError(result)) {
			group_manager.dismissView();
			group_manager = null;
		}

		if (-1 == result) {
			group_manager.dismissView();
		}
	}

	@Override
	public void onNetDataSucc() {

	}

	@Override
	public boolean isViewDlgShowing() {
		return this.isShowing();
	}

	@Override
	public void showViewDlg(Intent data) {

		show(data);
	}

	@Override
	public void dismissViewDlg() {
		this.dismiss();
	}

	void show(Intent data) {
		this.show();
	}
	
	
    /**
     * Back is consumed (returns true) and handed to the manager; if that call throws, the default
     * dialog handling decides instead. Other keys go straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isB = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
            	isB = true;
                group_manager.onKeyBackPress();
            } catch (Exception e) {

            	isB = super.onKeyDown(keyCode, event);
            }
        } else {

        	isB = super.onKeyDown(keyCode, event);
        }
        return isB;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

	@Override
	protected void setData() {

	}

	@Override
	public String GetViewDlgType() {
		return view_dlg_type;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void setView() {
		
	}
	
	/**
	 * Maps the valid/sharing pair to a status string: valid 1 with sharing 0 gives
	 * group_close_share, both 0 give an empty string, and valid -1 gives group_close_opp whatever
	 * sharing is. Any other pair yields an empty string.
	 */
	public static String getStatus(Context mContext,int valid,int sharing) {
		return valid == 0 && sharing ==0 ? "" :
			   valid == 0 && sharing == 1 ? mContext.getString(R.string.group_wait_text):
			   valid == 1 && sharing == 0 ? mContext.getString(R.string.group_close_share):
			   valid == 1 && sharing == 1 ? mContext.getString(R.string.group_sharing):
			   valid == -1 ? mContext.getString(R.string.group_close_opp):"";
	}
	
    /**
     * Treats the provider's content as a list whose index 0 is the recipient and index 1 the body;
     * the message is written to the sent box before sending. A SIM that is not ready only gets a
     * check_sim toast, and an empty list sends nothing.
     */
    public void sendInviteMsg(){
    	ArrayList<String> smsList = dataProvider.getContent();
    	
    	TelephonyManager tm = (TelephonyManager) map_activity.getSystemService(map_activity.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        if(state == TelephonyManager.SIM_STATE_READY){
			if(smsList.size() > 0){
				ContentValues values = new ContentValues(); 
				values.put("address", smsList.get(0));
				values.put("body", smsList.get(1));
				map_activity.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				SmsManager smsg = SmsManager.getDefault();
				PendingIntent sentPI = PendingIntent.getBroadcast(map_activity, 0, new Intent(), 0);
				
				// Bodies over 70 characters are split by divideMessage, and each part goes to the
				// same recipient with the same sent intent.
				if(smsList.get(1).length() > 70){
					List<String> msgs = smsg.divideMessage(smsList.get(1));    
			        for(String msg : msgs){    
			        	smsg.sendTextMessage(smsList.get(0), null, msg, sentPI, null);
			        }
				}else{
					smsg.sendTextMessage(smsList.get(0), null, smsList.get(1), sentPI, null);  
				}
			}
        }else{
        	ToastUtil.makeToast(map_activity, R.string.check_sim, Toast.LENGTH_SHORT).show();
        }
	}
}
