/*
 * Drives a one-shot locate for the home-screen map widget. onStart shows a locating text on the
 * widget, registers br for location ok/fail broadcasts, starts the shared
 * LocationActivity.mGpsController if none exists, and arms a 60-second timeout. On an ok
 * broadcast, br sends the position as a POI to MapWidget and starts a reverse geocode, whose
 * result comes back through mGeoHandler into onConnection; that method writes the address or the
 * failure text into the widget, adds a click broadcast and calls exit. A fail broadcast, or the
 * timeout before bLocated is set, also writes the failure text and calls exit, which stops the
 * timer, the GPS and the service.
 */
package com.autonavi.minimap;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.autonavi.amap.MapWidget;
import com.autonavi.amap.R;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service {
	final String TAG = "WidgetService";
	private Timer locationTimer;
	private TimerTask locationWaitTask;
	/**
	 * Set only by the ok broadcast in br; the timeout task reads it to decide whether to report
	 * failure, and onConnection passes it in the widget click intent.
	 */
	public boolean bLocated = false;
	public String mAddr;
	/**
	 * Created on the first ok broadcast and reused afterwards; onConnection reads the address text
	 * from it once the geocode succeeds.
	 */
	public ReverseGeocodeModule mReverseGeocodeModule;
	public POI poi;
	
	
	 public WidgetService() 
	 {
		  	super();
		  
	}
	@Override
	public void onDestroy() {
		// Releases the receiver that onStart registered; it belongs to this service and has to go
		// before the service is destroyed.
		unregisterReceiver(br); 
		super.onDestroy();
	}
    private BroadcastReceiver br = new BroadcastReceiver()   
    { 
		public void onReceive(Context context, Intent intent) 
		{ 
			Log.d(TAG, intent.toString());
			String action = intent.getAction();
			if(action.equals("sub.autonavi.location.ok")) 
			{
				bLocated = true;
				// With no controller or no fix yet, the ok broadcast only sets bLocated and
				// nothing else happens here.
				if(LocationActivity.mGpsController != null
			     && LocationActivity.mGpsController.mLocation != null)
				{
					
					if (mReverseGeocodeModule == null) {
						mReverseGeocodeModule = new ReverseGeocodeModule(WidgetService.this);
					}
					// The handler is set on every ok broadcast so results always reach
					// mGeoHandler; the progress display is turned off.
					mReverseGeocodeModule.setHandler(mGeoHandler);
					mReverseGeocodeModule.setShowProgress(false);
					GeoPoint p = LocationActivity.mGpsController.getLatestLocation();
					poi = new POI();
					poi.mPoint = p;
					poi.setmName("我的位置", true);

					// The POI goes to MapWidget before the geocode starts, so the widget gets the
					// coordinates even if the address lookup later fails.
					Bundle bundle = new Bundle();
	    	        bundle.putSerializable("POI", poi);
			        Intent i = new Intent();
			        i.setClass(context, MapWidget.class);
			        i.setAction("com.autonavi.amap.ACTION_LOCATED");
			        i.putExtras(bundle);
			        context.sendBroadcast(i);
			        
		            // Runs asynchronously; the outcome arrives as a message on mGeoHandler.
		            mReverseGeocodeModule.startReverseGeocode(p.x, p.y);
					
				}
			}
			else if(action.equals("sub.autonavi.location.fail")) 
			{
				// Fail path: the widget shows the failure text, then exit stops the timer, the GPS
				// and the service.
				AppWidgetManager gm = AppWidgetManager.getInstance(WidgetService.this);
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
				views.setTextViewText(R.id.info, "定位失败");
				gm.updateAppWidget(new ComponentName(WidgetService.this, MapWidget.class), views);
				exit();

			}
		} 
    };
    
  //地理编码请求
    private Handler mGeoHandler = new Handler()
    {
        // Code 1006 counts as failure; code 1005 succeeds when arg1 is 1 and fails when arg1 is 0.
        // Any other code or arg1 value is ignored, and onConnection is not called.
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 1006:
                onConnection(false);
                break;
                
            case 1005:
                if(msg.arg1==1)
                {
                	onConnection(true);

                }else if(msg.arg1==0)
                {
                	onConnection(false);

                }
                break;
            }
        }
    };
    
	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.d(TAG, "onStart");
		
		// The receiver is registered before any controller is created, so a fresh controller
		// cannot broadcast before anyone is listening.
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("sub.autonavi.location.ok");   
		intentFilter.addAction("sub.autonavi.location.fail"); 
		registerReceiver(br, intentFilter);
	
		AppWidgetManager gm = AppWidgetManager.getInstance(this);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.info, "定位中...");
		
		gm.updateAppWidget(new ComponentName(this, MapWidget.class), views);
		// An existing controller, for example one created by LocationActivity, is reused as it is,
		// and its broadcasts are what this service waits for.
		if(LocationActivity.mGpsController == null)
		{
			LocationActivity.mGpsController = new GpsController(this);
			LocationActivity.mGpsController.startLocate();
		}
		
		
		// The timer is created once, so repeated onStart calls do not reschedule the timeout.
		if(locationTimer == null)
		{
			locationTimer = new Timer();
			locationTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					// Runs on the Timer thread after 60000 ms (60 s); if no ok broadcast has
					// arrived by then, it reports failure and exits.
					if(bLocated == false)
					{
						AppWidgetManager gm = AppWidgetManager.getInstance(WidgetService.this);
						RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
						views.setTextViewText(R.id.info, "定位失败");
						
						gm.updateAppWidget(new ComponentName(WidgetService.this, MapWidget.class), views);		
			       	 	exit(); 
					}
				}
				
	       	 }, 60000L);			
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * On success the text is the module's description, otherwise the failure text. The url view is
	 * hidden, and tapping the info text sends ACTION_START_MAP to MapWidget with bLocated. After
	 * this single update the service exits.
	 */
	private void onConnection(boolean success)
    {
        if(success == true)
        {
        	mAddr = mReverseGeocodeModule.getDesc();
        }
        else
            mAddr = "定位失败";
        
        AppWidgetManager gm = AppWidgetManager.getInstance(this);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.info, mAddr);
		views.setViewVisibility(R.id.url,View.GONE);
		
		Intent i = new Intent();
        i.setClass(this, MapWidget.class);
        i.setAction("com.autonavi.amap.ACTION_START_MAP");
        i.addCategory(Intent.CATEGORY_ALTERNATIVE);
        i.putExtra("bLocated", bLocated);
        views.setOnClickPendingIntent(R.id.info, PendingIntent.getBroadcast(this, 0, i, 0));
		
		gm.updateAppWidget(new ComponentName(this, MapWidget.class), views);		
       	 exit(); 
    }
	
	/**
	 * The timer is cancelled first so the timeout cannot fire after exit. The static controller is
	 * shared with LocationActivity, so clearing it here also ends locating for activities, and the
	 * next user creates a new one.
	 */
	public void exit() {
    	// 停止计时器
    	if(locationTimer != null) {
    		locationTimer.cancel();
    		locationTimer = null;
    	}
    	
    	// 停止GPS
    	if(LocationActivity.mGpsController != null)
    	{
    		if(LocationActivity.mGpsController.mGpsOpened)//如果GPS处于开启状态
    			LocationActivity.mGpsController.stopLocate();
    		 LocationActivity.mGpsController = null;
    	}
    	
    	//退出service
        Intent i = new Intent(this, WidgetService.class);
        stopService(i);	
    }

	@SuppressWarnings("unused")
	private boolean isNetworkAvailable(Context ctx) {
		boolean bRet = false;
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivity) {
			NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();
		
			if (null != netinfo) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}
}
