/*
 * Lets the user post a location status, optionally with a photo, to a microblog service for a
 * point passed in the launching intent. On start, handleIntent reads the point's data, converts
 * its pixel coordinates to latitude and longitude, and shows a register page or an edit page
 * depending on whether WeiBoDB already holds credentials for this device and provider. Publishing
 * goes either through NetWeiBo, whose XML replies arrive via onConnectionRecieveData and
 * onConnectionError, or through AsyncWeiboRunner, whose replies arrive via onComplete, onError and
 * onIOException. Both paths share mProgressDialog and post to mHandler, which dismisses that
 * dialog before handling any message. Photos from the gallery or camera reach onActivityResult,
 * which stores the file path in picPath for the next send.
 */
package com.autonavi.minimap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.sso.CameraUtil;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.weibo.NetWeiBo;
import com.autonavi.minimap.weibo.NetWeiBoListener;
import com.autonavi.minimap.weibo.WeiBo;
import com.autonavi.minimap.weibo.WeiBoDB;
import com.autonavi.minimap.weibo.layout_weibo_edit;
import com.autonavi.minimap.weibo.layout_weibo_register;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ProgressDlg;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class WeiBoActivity extends BaseActivity implements NetWeiBoListener, AsyncWeiboRunner.RequestListener{

	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";
	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	/**
	 * 设置上传文件的参数
	 */
	public static Map<String, String> textParams = new HashMap<String, String>();
	/**
	 * Static, so this map and textParams are shared by every instance of the activity;
	 * addFileParameter writes into it, and a repeated key replaces the earlier file.
	 */
	public static Map<String, File> fileparams = new HashMap<String, File>();
	/**
	 * Static text that mHandler shows as-is when getPubReturn yields 400; this class only reads
	 * it.
	 */
	public  static String error_msg = "";
	/**
	 * Target file handed to the camera by doTakePhoto; onActivityResult reads its path when the
	 * camera request returns.
	 */
	public File mWeiboFile;
	
	/**
	 * Runner for the current direct request, kept so that cancelNetWork and the progress dialog
	 * can cancel it.
	 */
	AsyncWeiboRunner mSinaRunner;
	String mSinaKey;
	String mSinaSecret;
	Weibo mWeibo;
	Context context;
	
	private layout_weibo_edit m_layout_weibo_edit;
	 private layout_weibo_register m_layout_weibo_register;
		
	  /**
	   * Pixel coordinates of the point at zoom level 20, converted into dpt by handleIntent.
	   */
	  public int mpoi_x;
	  public int mpoi_y;
	  //the alertdialog
	  public CustomDialog mAlertDialog = null;
	  //output the token and tokensecret
	  public String mtoken = "";
	  /**
	   * Together with mtoken, sent as the password and username fields of the register request by
	   * getRegParames.
	   */
	  public String mtoken_secret = "";
	  public String mUserName = "";	
	  public String mPwd = "";	
	  /**
	   * Status text sent by both publish paths; getPubParames leaves out the status field when it
	   * is null.
	   */
	  public String mTxt = "";
	  public String mprovider = "";
	   Document doc = null;
	   WeiBo wb = null;
	   /**
	    * Holds the device ID from WeiBoDB.getDerviceID and is the key under which credentials are
	    * stored and looked up.
	    */
	   public String macAddress = "";
	   public String mtype = "";
	   public String mpoiname = "";
	   public String mpoiaddress = "";
	   public String mpoiphone = "";
	   /**
	    * Image to attach; null or empty makes both publish paths send text only. Before sending it
	    * is replaced by the path of the compressed copy.
	    */
	   public String picPath = "";
	   /**
	    * Sent as poi_id by getPubParames unless null; a missing extra leaves it null.
	    */
	   public String mPOI_id = "";
	   public Bitmap mbitmap = null;
	   WeiBoDB weiboDB = null;
	   /**
	    * Position sent with every post, x as longitude and y as latitude; it stays null when the
	    * intent carries no extras.
	    */
	   CDPoint dpt = null;
	   View titleBack = null;
			/**
			 * 调用相机的request 的 int
			 */
		private static final int PHOTO_PICKED_WITH_DATA = 12321;
		/**
		 * Request codes for startActivityForResult; onActivityResult matches them by their literal
		 * values 12321 and 12323.
		 */
		private static final int CAMERA_WITH_DATA = 12323;
		/**
		 * Passed as width and height to CameraUtil.getCompressBitmap before any image is sent.
		 */
		int toWidth = 400;
		int toHeight = 400;
		boolean isEdit = true;
		/**
		 * Set by an OK result from the picker or camera and cleared by delete; it decides whether
		 * the delete option appears in doPickPhotoAction.
		 */
		boolean hasImage;
		/**
		 * Request in flight on the NetWeiBo path; the start methods check isRunning and mCancel on
		 * it so a second request is not started while one runs.
		 */
		private NetWeiBo mWeiBoNet;
		public ProgressBar progressBar;
		/**
		 * One progress dialog shared by publishing and registration; every path nulls it after
		 * dismissing, so the next start builds a fresh one with its own cancel listeners.
		 */
		private ProgressDlg mProgressDialog;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// handleIntent chooses and inflates the first page, so onCreate sets no content view
		// itself.
		handleIntent(getIntent());
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消选择，直接返回
		if (resultCode == Activity.RESULT_OK) {
			// Marked before the request code is checked, so the label changes even if reading the
			// gallery path fails below.
			hasImage = true;
			m_layout_weibo_edit.camerTxt.setText("已添加图片");
		} else {
			// Any other result, such as the user backing out, leaves hasImage, picPath and the
			// label unchanged.
			return;
		}

		switch (requestCode) {
		case 12321:
			try {
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// Asks the media provider for the file path column of the returned URI; a null
				// intent, null cursor or empty result throws and lands in the catch with a toast.
				Cursor cursor1 = managedQuery(uri, proj, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				cursor1.moveToFirst();
				picPath =  cursor1.getString(0);
			} catch (Exception e) {
				ToastUtil.makeToast(this, R.string.gallay_error, 0).show();
				break;
			}
			break;

		// The camera wrote into mWeiboFile, created by doTakePhoto, so its path is used directly.
		case 12323:
			if (mWeiboFile != null )
				picPath = mWeiboFile.getAbsolutePath();
			break;
	
		}
	}
	
	/**
	 * Stops whichever request is active and drops the dialog. The NetWeiBo request is flagged, and
	 * its reference cleared, only when it is running and not already cancelled; the runner is
	 * cancelled whenever present.
	 */
	void cancelNetWork() {
		if (mWeiBoNet != null && mWeiBoNet.isRunning && !mWeiBoNet.mCancel) {
			mWeiBoNet.mCancel = true;
			mWeiBoNet = null;
		}
		
		if (mSinaRunner != null) {
			mSinaRunner.setCancle(true);
			mSinaRunner = null;
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onPause() {
		// Any send in progress is cancelled whenever the activity pauses.
		cancelNetWork();
		super.onPause();
	}
	
    /**
     * Publishes through the Sina SDK runner: with an image it compresses and uploads, otherwise it
     * posts text, both with dpt.x as longitude and dpt.y as latitude. A WeiboException shows a
     * log-in prompt and closes the screen; other exceptions post message 0, which only dismisses
     * the dialog, then toast a failure.
     */
    public void startSinaPub() {
    	try {
			createSinaProgress();
		
			if (picPath != null && picPath.length() > 0) {
				
				// The compressed copy's path replaces picPath, so a later send compresses that
				// copy rather than the original.
				picPath = CameraUtil.saveMyBitmap(CameraUtil.getCompressBitmap(picPath, toWidth, toHeight));
				upload(mWeibo, Weibo.getAppKey(), picPath, mTxt, "" + dpt.x, "" + dpt.y);
			} else {
				update(mWeibo, Weibo.getAppKey(), mTxt, "" + dpt.x, "" + dpt.y);
			}
		} catch (WeiboException e) {
			// Code 21327 gets the expired-token message; any other code shows the exception text
			// followed by a request to log in again.
			if (e.getStatusCode() == 21327) {
				ToastUtil.makeToast(this, "token过期，请重新登录", 0).show();
			} else {
				ToastUtil.makeToast(this, e.getMessage() + "，请重新登录", 0).show();
			}
			finish();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(0);
			ToastUtil.makeToast(this, R.string.puberr, 0).show();
		}
    }
	
	/**
	 * Publishes through NetWeiBo. If an earlier request is still running and not cancelled, it
	 * only re-shows the dialog; otherwise it builds the parameters, starts the request and shows a
	 * new cancellable dialog whose cancel or search key flags and drops the request.
	 */
	public void startPubNetWork() {
		if (mWeiBoNet != null && mWeiBoNet.isRunning && !mWeiBoNet.mCancel) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			HashMap<String, String> parames = getPubParames();
			if (picPath != null && picPath.length() > 0) {
				// The second constructor argument is 1 when an image is attached and 0 otherwise;
				// the third is 1 here and 0 for registration.
				mWeiBoNet = new NetWeiBo(this, 1,1, parames);
				// Compression runs after construction but before SetImagePath, so the request is
				// given the compressed file.
				picPath = CameraUtil.saveMyBitmap(CameraUtil.getCompressBitmap(picPath, toWidth, toHeight));
				mWeiBoNet.SetImagePath(picPath);
			} else {
				mWeiBoNet = new NetWeiBo(this, 0,1, parames);
			}
			mWeiBoNet.listener = this;
			mWeiBoNet.start();
			
			// Always null here because this branch dismissed and cleared it above, so each start
			// builds a new dialog.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDlg(this,"正在发送...");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
						if (mWeiBoNet != null) {
							mWeiBoNet.mCancel = true;
							mWeiBoNet = null;
						}
					}
				});
				mProgressDialog.setOnSearchKeyEvent(new ProgressDlg.OnSearchKeyEvent() {
					
					@Override
					public void onSearchKeyEvent() {
						if (mWeiBoNet != null) {
							mWeiBoNet.mCancel = true;
							mWeiBoNet = null;
						}
					}
				});
			}
			mProgressDialog.show();
		}
	}
	
	/**
	 * Shows the shared dialog for the Sina path, building it only when none exists; cancelling it
	 * or pressing search calls setCancle on mSinaRunner.
	 */
	public void createSinaProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDlg(this,"正在发送...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
					if (mSinaRunner != null) {
						mSinaRunner.setCancle(true);
						mWeiBoNet = null;
					}
				}
			});
			mProgressDialog.setOnSearchKeyEvent(new ProgressDlg.OnSearchKeyEvent() {
				
				@Override
				public void onSearchKeyEvent() {
					if (mSinaRunner != null) {
						mSinaRunner.setCancle(true);
						mWeiBoNet = null;
					}
				}
			});
		}
		mProgressDialog.show();
	}
	
	/**
	 * Same guard and dialog handling as startPubNetWork, but sends the register parameters with
	 * arguments 0 and 0 and a query-in-progress label.
	 */
	public void startRegisterNetWork() throws MalformedURLException, UnsupportedEncodingException {
		if (mWeiBoNet != null && mWeiBoNet.isRunning && !mWeiBoNet.mCancel) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			mWeiBoNet = new NetWeiBo(this, 0,0, getRegParames());
			mWeiBoNet.listener = this;
			mWeiBoNet.start();
			
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDlg(this, getString(R.string.ic_net_proc_querydata));
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
						if (mWeiBoNet != null) {
							mWeiBoNet.mCancel = true;
							mWeiBoNet = null;
						}
					}
				});
				mProgressDialog.setOnSearchKeyEvent(new ProgressDlg.OnSearchKeyEvent() {
					
					@Override
					public void onSearchKeyEvent() {
						if (mWeiBoNet != null) {
							mWeiBoNet.mCancel = true;
							mWeiBoNet = null;
						}
					}
				});
			}
			mProgressDialog.show();
		}
	}

     // 提示信息
   public void onConnectionError(int error_code, String error_desc) {
		// The alert is built on the main thread where mHandler was created; the message is queued
		// before cancelNetWork clears the dialog and request.
		Message m = mHandler.obtainMessage(1002, error_desc);
		mHandler.sendMessage(m);
		cancelNetWork();
	}
    
    // 解析xml信息
	public void onConnectionRecieveData(Document doc) {
		// A null document is passed through as message 1001 and handled in mHandler.
		Message m = mHandler.obtainMessage(1001);
		m.obj = doc;
		mHandler.sendMessage(m);
	}


	@Override
	public void onConnectionOver() {
	}

	 /**
	  * Runs every reply on the main thread. Any message, including what 0 sent by the Sina
	  * callbacks, first dismisses the dialog; 1001 handles a register or publish reply, chosen by
	  * mtype, and 1002 shows the connection error alert.
	  */
	 private Handler mHandler = new Handler() {
		 public void handleMessage(Message msg) {
			 if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			 switch (msg.what) {
			     // 注册或发送的返回结果
			     case  1001 :
						Document doc = (Document) msg.obj;
						// A registration reply: on success the returned credentials are stored
						// under the device ID and the edit page replaces the register page; a null
						// parse or null document reloads the register page with an error toast.
						if(mtype.equals("register")){
							if(doc != null){
								wb = new WeiBoDB(context).getRegisterReturn(doc,macAddress);
								if(wb != null){
									new WeiBoDB(context).newUser(macAddress, wb.getProvider(), wb.getUsername(), wb.getPwd());
									setContentViewAndlayoutSelect(R.layout.weibo_edit);
			
								}else{
									ToastUtil.makeToast(WeiBoActivity.this, R.string.noregidter, 1).show();
									setContentViewAndlayoutSelect(R.layout.weibo_register);
									
								}
							}else{
								ToastUtil.makeToast(WeiBoActivity.this, R.string.ic_net_error, 1).show();
								setContentViewAndlayoutSelect(R.layout.weibo_register);
								
							}
							
						}else{
							if(doc != null){
								// Only 200 and 400 are acted on: 200 toasts success and closes,
								// 400 shows error_msg and keeps the page open; any other code
								// leaves the screen as it is.
								int error_code = new WeiBoDB(context).getPubReturn(doc,mprovider);
								if(error_code == 200){ 
									ToastUtil.makeToast(WeiBoActivity.this, R.string.pubok, 1).show();
									finish();
								}else if(error_code == 400){
									ToastUtil.makeToast(WeiBoActivity.this,error_msg, 1).show();
								}
								
							
							}else{
								ToastUtil.makeToast(WeiBoActivity.this, R.string.puberr, 1).show();
								
							}
							
						}
				    break;
			
			    // 网络错误提示信息
			    case 1002:
			    	if (mProgressDialog != null) {
			    		mProgressDialog.dismiss();
			    		mProgressDialog = null;
					}
			    	 // Title is the network-error string; the body is the description passed to
			    	 // onConnectionError.
			    	 mAlertDialog = buildAlertDialog(context.getResources().getText(R.string.ic_net_error).toString(),
			                        msg.obj.toString());
			    	 if (mAlertDialog != null) {
			    		 mAlertDialog.show();
			    	 }
			    break;
			
			 }
	
		 }		 
	};
	 
   // 提示信息方法
   public void weiBo_buildAlertDialog(final String title, final String message) { 
		// Only stores the dialog; the caller must show it.
		mAlertDialog = buildAlertDialog(title, message);
	}
   
    	/**
    	 * Wires the page just set as content. Each helper is built once and reused, but setting()
    	 * runs on every switch; the keyboard is kept hidden on the edit page and shown on the
    	 * register page. Both layouts must contain btn_back, which closes the activity.
    	 */
    	public void layoutSelect(int pageType)
    {
    			switch(pageType)
    			{
    			case R.layout.weibo_edit:
    				if(m_layout_weibo_edit == null)
    					m_layout_weibo_edit = new layout_weibo_edit(WeiBoActivity.this);
    				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    				m_layout_weibo_edit.setting();
    				break;
    			case R.layout.weibo_register:
    				if(m_layout_weibo_register == null)
    					m_layout_weibo_register = new layout_weibo_register(WeiBoActivity.this);
    				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
    				m_layout_weibo_register.setting();
    				break;
    			}
    			
    			titleBack =findViewById(R.id.btn_back);
        		titleBack.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					WeiBoActivity.this.finish();
    				}
    			});

    }
    	
    	/**
    	 * 设置key返回事件
    	 */
    	public boolean onKeyDown(int keyCode, KeyEvent event)
    	{
    		// Back closes the activity from either page rather than switching from edit back to
    		// register.
    		if(keyCode == KeyEvent.KEYCODE_BACK)
    		{
    			finish();
    			return true;
    		}else
    		return super.onKeyDown(keyCode, event);
    	}
    
    	
   
    	/**
    	 * Register request body: the provider plus the token pair sent as username and password.
    	 */
    	public HashMap<String, String> getRegParames() {
    		HashMap<String, String> params = null;		
    		try {
    			params = new HashMap<String, String>();
    			params.put("provider",mprovider);
    			params.put("username", mtoken);
    			params.put("password", mtoken_secret);
			} catch (Exception e) {
				params = null;
			}

			return params;
    	}
    	
    	/**
    	 * Publish request body. Stored credentials are read twice, the username as access token
    	 * and the password as secret, matching how the register reply was saved; username[] and
    	 * password[] are sent empty. Any exception while building, such as a null dpt when the
    	 * intent had no extras, makes the method return null instead of a partial map.
    	 */
    	public HashMap<String, String> getPubParames() {
    		HashMap<String, String> params = null;		
    		try {
    			params = new HashMap<String, String>();
    			params.put("provider[]",mprovider);
    			params.put("username[]", "");
    			params.put("password[]", "");
    			params.put("accecss_token[]", new WeiBoDB(context).getUserInfo(macAddress, mprovider).getUsername());
		    	params.put("accecss_token_secret[]", new WeiBoDB(context).getUserInfo(macAddress, mprovider).getPwd());
		    	if(mTxt != null){
		    	  params.put("status", mTxt);
		    	}
		    	params.put("lat",dpt.y + "");
		    	params.put("long", dpt.x+"");
		    	if(mPOI_id != null){
		    		params.put("poi_id", mPOI_id);
		    	}
			} catch (Exception e) {
				params = null;
			}

			return params;
    	}
    	
    	/**
    	 * params add
    	 */
    	public void addTextParameter(String key, String value) {
    		textParams.put(key, value);
	    }
	    public void addFileParameter(String key, File file) {
	    	fileparams.put(key, file);
	    }
	    /**
	     * Returns the file path of the newest image by descending _ID; index 1 is the DATA column
	     * of the projection. Yields null when no cursor or no rows come back.
	     */
	    protected String getLatestImage() {
	    	String latestImage = null;
	    	String [] items = new String [] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	    	Cursor cursor = managedQuery( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, null, MediaStore.Images.Media._ID + " desc");
	    
	    	if (cursor != null && cursor.getCount() > 0) {
	    		cursor.moveToFirst();
	    		cursor.moveToFirst();
	    		if (!cursor.isAfterLast())
	    			latestImage = cursor.getString( 1 );
	    	}
	   
	    	return latestImage;
	    }

		
		@Override
		protected void handleIntent(Intent intent) {
			// Missing extras leave every point field at its default and dpt null.
			Bundle b = intent.getExtras();
			if(b != null){
			mprovider = b.getString("provider");
			mpoiname = b.getString("poiname");
			mpoiaddress = b.getString("poiaddress");
			mpoiphone = b.getString("poiPhone");
			mpoi_x = b.getInt("poi_x");
			mpoi_y = b.getInt("poi_y");
			mPOI_id = b.getString("poi_id");
			dpt = VirtualEarthProjection.PixelsToLatLong(mpoi_x, mpoi_y, 20);
			}
			weiboDB = new WeiBoDB(this);
			macAddress = WeiBoDB.getDerviceID(this);
			// A device and provider pair not yet registered starts on the register page; a
			// registered one goes straight to editing.
			if(!weiboDB.ifRegister(macAddress, mprovider)){
				setContentViewAndlayoutSelect(R.layout.weibo_register);
			}else{
				setContentViewAndlayoutSelect(R.layout.weibo_edit);
			}
		}
		
		/**
		 * setContentView must run first because layoutSelect and its helpers look up views in the
		 * new content.
		 */
		public void setContentViewAndlayoutSelect(int layoutid){
			setContentView(layoutid);
			layoutSelect(layoutid);
		}
    
		


	//调用相机
		public void doPickPhotoAction() {
			// Offers gallery, camera and delete in a custom dialog whose window content is
			// replaced after it is shown; every choice closes it. The delete entry appears only
			// when hasImage is true, and deleting clears picPath so the next send is text only.
			final android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			final android.app.AlertDialog dialog2 = dialog.create();
			dialog2.show();
			Window win = dialog2.getWindow();
			win.setContentView(R.layout.v3_share_dialog);
			
			View.OnClickListener c = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.gallary_layout:
						doPickPhotoFromGallery();
					break;
					case R.id.photo_layout:
						String status = Environment.getExternalStorageState();
						// Without mounted external storage only a toast is shown and the camera is
						// not opened.
						if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
							doTakePhoto();// 用户点击了从照相机获取
						} else {
							ToastUtil.makeToast(WeiBoActivity.this,
									getResources().getString(R.string.publish_sd_notexist),
									0).show();
						}
					break;
					case R.id.delete_layout:
						hasImage = false;
						picPath = "";
						m_layout_weibo_edit.camerTxt.setText("添加图片");
					break;
					}
				
					dialog2.dismiss();
				}
			};
			win.findViewById(R.id.photo_layout).setOnClickListener(c);
			win.findViewById(R.id.gallary_layout).setOnClickListener(c);
			LinearLayout l = (LinearLayout) win.findViewById(R.id.delete_layout);
			if (hasImage == false) {
				l.setVisibility(View.GONE);
			} else {
				l.setVisibility(View.VISIBLE);
			}
			l.setOnClickListener(c);
		}
		
		/**
		 * 调用系统相册
		 */
		public void doPickPhotoFromGallery() {
			try {
				Intent intent = CameraUtil.getPhotoPickIntent();
				// The result returns to onActivityResult under this code; if no app can handle the
				// intent, the exception is only logged.
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 调用系统相机
		 */
		public void doTakePhoto() {
			try {
				// The directory is created on demand before the camera is given a file inside it.
				if (!CameraUtil.PHOTO_DIR.exists()) {
					CameraUtil.PHOTO_DIR.mkdirs();
				}
				// Kept in a field because onActivityResult needs the same path after the camera
				// returns.
				mWeiboFile = new File(CameraUtil.PHOTO_DIR, CameraUtil
						.getPhotoFileName());
				Intent intent = CameraUtil.getTakePickIntent(mWeiboFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Upload a new status to Sina Weibo.
		 * 
		 * @param source
		 *            AppKey
		 * @param file
		 *            the image to be uploaded
		 * @param status
		 *            the status you want to update
		 * @param lon
		 *            the longitude
		 * @param lat
		 *            the latitude
		 * @return an empty string; the result arrives through the request listener
		 */
		private String upload(Weibo weibo, String source, String file,
				String status, String lon, String lat) throws WeiboException {
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", source);
			bundle.add("pic", file);
			bundle.add("status", status);
			// Coordinates are reparsed through Float, so a longitude string like 116.39712345 is
			// sent with only about seven significant digits; an empty string leaves the field out.
			if (!TextUtils.isEmpty(lon)) {
				bundle.add("long", "" + Float.parseFloat(lon));
			}
			if (!TextUtils.isEmpty(lat)) {
				bundle.add("lat", "" + Float.parseFloat(lat));
			}
			String rlt = "";
			String url = Weibo.SERVER + "statuses/upload.json";
			// Stored before the request so cancelNetWork and the dialog listeners can cancel it;
			// the outcome arrives in onComplete, onError or onIOException.
			mSinaRunner = new AsyncWeiboRunner(weibo);

			mSinaRunner.request(this, url, bundle, "POST", this);
			return rlt;
		}
		


	/**
	 * Update a new status without image to Sina Weibo.
	 * 
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws WeiboException
	 * 
	 * @see {@link #upload}
	 */
	private String update(Weibo weibo,String source, String status, String lon,
			String lat) throws MalformedURLException, IOException,
			WeiboException {
		// Same parameters as upload except pic, posted to update.json; the method always returns
		// an empty string.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("long", "" + Float.parseFloat(lon));
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", "" + Float.parseFloat(lat));
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		mSinaRunner = new AsyncWeiboRunner(weibo);
		 mSinaRunner.request(this, url, bundle, "POST",
		 this);
		
		return rlt;
	}
	
	@Override
	public void onComplete(String arg0) {
		// Message 0 only dismisses the dialog in mHandler; the success toast is posted to the UI
		// thread and the activity closes.
		mHandler.sendEmptyMessage(0);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.makeToast(WeiBoActivity.this, R.string.pubok, 0).show();
			}
		});
		finish();
	}

	@Override
	public void onError(final WeiboException e) {
		// After logging the status code, both the expired-token code 21327 and other errors toast
		// and close the screen on the UI thread.
		mHandler.sendEmptyMessage(0);
		Log.e("smile", "sina errcode = " + e.getStatusCode() + "  errorMsg" + e.getMessage());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (e.getStatusCode() == 21327) {
					ToastUtil.makeToast(WeiBoActivity.this, "token过期，请重新登录", 0).show();
				} else {
					ToastUtil.makeToast(WeiBoActivity.this, e.getMessage() + "，请重新登录", 0).show();
				}
				finish();
			}
		});
	}

	@Override
	public void onIOException(final IOException e) {
		// Unlike onError, an I/O failure toasts the publish error with the exception message but
		// keeps the screen open.
		mHandler.sendEmptyMessage(0);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.makeToast(WeiBoActivity.this, String.format(getString(R.string.puberr)+":%s",e.getMessage()), 0).show();
			}
		});
		
	}

}
