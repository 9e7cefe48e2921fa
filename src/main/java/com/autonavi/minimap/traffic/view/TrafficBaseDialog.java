/*
 * Base for the traffic report dialogs. A subclass's setView sets a layout and calls commView,
 * which wires the shared back, photo, location and submit controls and starts a reverse-geocode
 * lookup for the latest GPS point. Lookup results come back to locationHanler, which records
 * success and writes the address. Photos come from the camera or the gallery; the activity result
 * sets picPath. Submit calls doReport, which fills content and iconUrl, asks the subclass for a
 * DelayedReport, runs it on a ReportThread, notifies the traffic manager and closes all traffic
 * dialogs.
 */
package com.autonavi.minimap.traffic.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.sns.data.DelayedReport;
import com.autonavi.minimap.sso.CameraUtil;
import com.autonavi.minimap.traffic.ReportThread;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;

import java.io.File;

abstract public class TrafficBaseDialog extends BaseDialog implements ViewDlgInterface{
	
	public NewTrafficLocationView mLocationView;
	public EditText mEventEdit;
	RelativeLayout mEventLayout;
	public TextView mEventTime,mTitle,mBlueText;
	public LinearLayout mBack,mSubmit,mLocationLayout;
	public ImageButton mEventPhoto;
	/**
	 * Latest GPS fix read in commView; it may be null, in which case no lookup is started.
	 */
	public GeoPoint myPoint;
	public String  content,iconUrl;
	
	/**
	 * map_activity is copied from the manager, so the manager must already hold its activity.
	 */
	public TrafficBaseDialog(Context context,TrafficDialogManager dialog_manager) {
		super(context);
		traffic_manager = dialog_manager;
		map_activity = traffic_manager.map_activity;
	}
	
	protected MapActivity map_activity = null;
	protected TrafficDialogManager traffic_manager;
	protected String view_dlg_type;
	
	private boolean is_menu_showing = false;
	
	/*
	 * 以下为对界面进行必要初始化以及数据的设置
	 */
	//界面公共部分的初始化，主要是按钮等信息
	public void commView(){
		
		// Every id looked up here must exist in the layout the subclass set; commView must run
		// after setContentView.
		mBack=(LinearLayout)findViewById(R.id.btn_back);
		mBack.setOnClickListener(clickListener);
		
		mEventPhoto=(ImageButton)findViewById(R.id.event_photo);
		mEventPhoto.setOnClickListener(clickListener);
		
		mEventEdit=(EditText)findViewById(R.id.event_text);
		mEventLayout=(RelativeLayout)findViewById(R.id.event);
		
		mEventTime=(TextView)findViewById(R.id.event_time);
		mEventTime.setText(getTime());
		
		mSubmit=(LinearLayout)findViewById(R.id.event_submit);
		mSubmit.setOnClickListener(clickListener);
		
		
		mTitle=(TextView)findViewById(R.id.type_title);
		mBlueText=(TextView)findViewById(R.id.blueTxt);
		
		mLocationView = (NewTrafficLocationView)findViewById(R.id.geoDesView);
		mLocationLayout=(LinearLayout)findViewById(R.id.geoLayout);
		mLocationLayout.setOnClickListener(clickListener);
		// The handler is set before setAddress starts a lookup, so the view's callbacks always
		// have somewhere to post.
		mLocationView.setHandler(locationHanler);
		myPoint =LocationActivity.mGpsController.getLatestLocation();
		setAddress();
		
		mEventEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					mEventLayout.setBackgroundResource(R.drawable.v3_search_bg_focused);
				else
					mEventLayout.setBackgroundResource(R.drawable.v3_search_bg);
			}
		});
	}
	
	//当前所处的位置
	public String address = "";
	void setAddress(){
		// Without a location, the label shows a fixed notice and getSucc is cleared so that a tap
		// on the location area retries.
		if (myPoint == null) {
			mLocationView.setGeoDescription("暂时无法获取到您的位置");
			mLocationView.getSucc = false;
		} else {
			// Passing false installs the retry prompt as the fallback text before the request
			// starts.
			mLocationView.setGeoDescription(myPoint.x, myPoint.y, false);
		}
	}
	
	/**
	 * address is later passed into the subclass's DelayedReport, so it holds whatever text the
	 * last lookup produced, fallback included.
	 */
	public void setAddr(String geo){
		address=geo;
		mLocationView.setGeoDescription(geo);
	}
	
	protected abstract DelayedReport getReport();
	/* 以下为响应函数 */
	//处理地址获取结果
	public Handler locationHanler=new Handler(){       
	    @Override
	    public void handleMessage(Message msg) {   
	         // Both codes come from NewTrafficLocationView; msg.obj is the description or fallback
	         // string, and only the success flag differs.
	         switch (msg.what) {             //判断标志位
	         case 1005://获取到了地址
	        	 mLocationView.getSucc = true;
	        	 setAddr((String)msg.obj);
	        	 break;
	         case 1006: //没有获取到地址
	        	 mLocationView.getSucc = false;
	        	 setAddr((String)msg.obj);
	        	 break;
	         }
	    }
	};
	
	/**
	 * Rebuilds the UI through the subclass overrides.
	 */
	public void refresh(){
		this.setView();
		this.setData();
	}
	
	// 当前界面是否显示menu
	@Override
	public boolean isMenuShowing(){
		// Always false, because is_menu_showing is never assigned in this class.
		return is_menu_showing;
	}
	
	//获得系统当前时间
	public String getTime(){
		Time t=new Time();
		t.setToNow();
		
		int h=t.hour;
		int m=t.minute;
		String mm="";
		// Pads single-digit minutes, e.g. 7 becomes "07".
		if(m>=0&&m<=9)
			mm+="0";
		mm+=m;
		
		String time="";
		// 12-hour clock: hour 0 shows as 12 AM, 12 as 12 PM, 13 as 1 PM. For example, 13:05 gives
		// "(1:05 PM)".
		if(h>=12)
			time=(h>12?h-12:h)+":"+mm+" PM";
		else time=(h==0?12:h)+":"+mm+" AM";
		
		return "("+time+")";
	}
	
	//弹出提示对话框
	public void showDialog(int title,int msg){
		new CustomDialog(map_activity).setDlgTitle(title)
		.setMsg(msg)
		.setPositiveButton(R.string.alert_button_confirm,null).show();
	}
	
	//取消网络连接
	public void cancleNetwork(){
		if(mLocationView!=null)
		mLocationView.cancleNetWork();
	}
	
	/*----------------------------------- 以下为响应函数 相同部分--------------------------------------*/
	/*
	 * 点击监听响应函数
	 */
	public View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(v.equals(mBack))
				trafficBack();
			else if(v.equals(mEventPhoto)){
				doPickPhotoAction();
			}
			else if(v.equals(mLocationLayout)){
				// While a lookup is running, the area is disabled rather than starting another
				// lookup.
				if(mLocationView.isProcessing()) //刷新过程，不能点击
					mLocationLayout.setEnabled(false);
				else if(!mLocationView.getSucc){
					mLocationView.getSucc = true;
					mLocationLayout.setEnabled(true);
					if(myPoint==null){
						mLocationView.getSucc = false;
						myPoint =LocationActivity.mGpsController.getLatestLocation();
					}else{
						mLocationView.setGeoDescription(myPoint.x,myPoint.y,false);
					}
				}else{
					mLocationLayout.setEnabled(false);
				} 
			}
			else if(v.equals(mSubmit)){
				// The report is refused only while the lookup is still running; a finished failed
				// lookup goes on to doReport with the fallback address.
				if(!mLocationView.getSucc && mLocationView.isProcessing()){ //没获取到地址提醒
					ToastUtil.makeToast(map_activity, R.string.traffic_error_addr, 0).show();
					trafficBack();
				}
				else
					doReport();
			}
		}
	};
	
	//上报路况数据
	private void doReport(){		
		// content and iconUrl must be set before getReport, because the subclass passes them into
		// the DelayedReport.
		this.content = mEventEdit.getEditableText().toString();
		this.iconUrl = ConfigerHelper.getInstance(map_activity).getAvatarUrl(map_activity.mPersonInfo.getUid(), "m");
		ReportThread thread = new ReportThread(map_activity);
		
		DelayedReport report = getReport();
		// A null report means the subclass has no type selected; the dialog stays open.
		if(report == null){
			ToastUtil.makeToast(map_activity, "请选择一个具体类型后再点击提交", 0).show();
		}
		else
		{
			thread.execute(report);
			if (map_activity.mTrafficManager != null) {
				map_activity.mTrafficManager.dealDelayedReport(myPoint,report.getType());
			}
			
			// After a successful submit, this dialog and every other traffic dialog are closed.
			this.dismissViewDlg();
			traffic_manager.clearAllDlg();
		}
		
	}
	
	//返回上一页面
	public int direct = 1;
	public int way = 4;
	/**
	 * Placeholder bitmap shown on the photo button once a photo has been chosen.
	 */
	private Bitmap image=null;
	void trafficBack(){
		traffic_manager.onKeyBackPress();
		// Going back discards the chosen photo path.
		picPath = "";
		if(mEventPhoto!=null && image!=null){
			// The bitmap is detached from the button before it is recycled, so the button no
			// longer draws a recycled bitmap.
			mEventPhoto.setImageBitmap(null);
			image.recycle();
		}
	}
	
	public String picPath = "";
	public File mTrafficPhotoFile;
	/*
	 * 弹出选项对话框.Pick photo dialog
	 */
	public void doPickPhotoAction() {
		AlertDialog dialog = new AlertDialog.Builder(map_activity).create();
		// show() is called before the window content is replaced with the custom picker layout.
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.v3_photo_dialog);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.pic_layout:
					// The camera is offered only when external storage is mounted, because the
					// photo file is written under CameraUtil.PHOTO_DIR; otherwise a toast is
					// shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sdcard是否存在
						doTakePhoto();// 用户点击了从照相机获取
					else
						ToastUtil.makeToast(map_activity,map_activity.getResources().getString(R.string.publish_sd_notexist), 0).show();
					dialog.dismiss();
					break;
				case R.id.gallary_layout:
					doPickPhotoFromGallery();// 用户点击了从图库选择 
					dialog.dismiss();
					break;
				case R.id.cancle_layout:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		win.findViewById(R.id.pic_layout).setOnClickListener(clickListener);
		win.findViewById(R.id.gallary_layout).setOnClickListener(clickListener);
		win.findViewById(R.id.cancle_layout).setOnClickListener(clickListener);
	}

	public void doPickPhotoFromGallery() {
		try{
			Intent intent=getPhotoPickIntent();
			// Request code 12321 is matched in onActivityResult; a missing picker activity is only
			// logged.
			map_activity.startActivityForResult(intent, 12321);
		}catch (ActivityNotFoundException e){
			e.printStackTrace();
		}
	}

	public static Intent getPhotoPickIntent(){
		Intent intent=new Intent(Intent.ACTION_GET_CONTENT,null);
		intent.setType("image/*");
		return intent;
	}
	
	public void doTakePhoto(){
		try{
			if(!CameraUtil.PHOTO_DIR.exists())
				CameraUtil.PHOTO_DIR.mkdirs();
			// The file is kept in mTrafficPhotoFile because the 12323 result reads the path from
			// here, not from the result intent.
			mTrafficPhotoFile=new File(CameraUtil.PHOTO_DIR,CameraUtil.getPhotoFileName());
			Intent intent=getTakePickIntent(mTrafficPhotoFile);
			map_activity.startActivityForResult(intent, 12323);
		}catch (ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public static Intent getTakePickIntent(File f){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to write the photo to the given file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
		return intent;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Canceled or failed results leave picPath and the preview unchanged.
		if (resultCode != Activity.RESULT_OK) return ;
		switch (requestCode) {
		case 12321:
			try {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				
				// Resolves the picked content URI to a file path through the DATA column and takes
				// the first row. Any failure, such as a null intent or an empty cursor, ends in
				// the gallery error toast.
				Cursor cursor = map_activity.managedQuery(uri, filePathColumn, null, null,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				cursor.moveToFirst();
				picPath = cursor.getString(0);
					
				// The preview is a fixed drawable, not the picked image.
				image=BitmapFactory.decodeResource(map_activity.getResources(),R.drawable.internal_changepict_ls);
				mEventPhoto.setImageBitmap(image);
			} catch (Exception e) {
				ToastUtil.makeToast(map_activity, R.string.gallay_error, 0).show();
			}
			break;
		case 12323:
			// A camera result without a prepared file is ignored.
			if(mTrafficPhotoFile!=null){
				picPath=mTrafficPhotoFile.getAbsolutePath();
				image=BitmapFactory.decodeResource(map_activity.getResources(), 
						R.drawable.internal_changepict_ls);
				mEventPhoto.setImageBitmap(image);
			}
		}
	}
	
	
	
	/*----------------------------------- 以下为父类中的必定的要实现的函数 -------------------------------------*/
	
	@Override
	public boolean isViewDlgShowing() {
		return isShowing();
	}
	
	@Override
	public void showViewDlg(Intent intent) {
		// The intent is not used.
		show(intent);
	}
	
	@Override
	public void dismissViewDlg(){
		dismiss();
	}
	
	void show(Intent intent){
		show();
	}
	
	/*
	 * 捕获按键事件，并进行响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here and routed to the traffic manager; other keys fall through to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			traffic_manager.onKeyBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/*
	 * 父类中设置界面的函数，做界面设置的时候需要同时将标题设置了，如果考虑定位的话，
	 * 最好也同时将定位一起修改了
	 * abstract TrafficDialog 可以不设置setView()或setData()，那么就利用父类的函数
	 * 但是这个类还是不能实例化。
	 */
	@Override
	protected void setView(){
		
	}
	
	//设置功能函数对象
	@Override
	protected void setData(){
		
	}
	
	@Override
	public String GetViewDlgType() {
		return view_dlg_type;
	}
}
