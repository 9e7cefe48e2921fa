/*
 * Base activity that shares one static GpsController across activities and WidgetService. Create
 * and resume start the controller if it is absent and point it at the current activity. Pause
 * detaches the controller and starts LocationStopTimer, which stops and clears it once no new
 * pause arrives for a second, unless an activity has resumed by then. A MapActivity whose
 * mFromActivity is MapFromAutoNavi, or whose HUD dialog is showing, skips this pause handling.
 * stopGps stops and clears the controller at once and empties MapStatic.myNearPOI.
 */
package com.autonavi.minimap.base;

import android.app.Activity;
import android.os.Bundle;

import com.autonavi.amap.MapStatic;
import com.autonavi.minimap.GpsController;
import com.autonavi.minimap.MapActivity;

import java.util.Date;

public abstract class LocationActivity extends Activity {	
	public static GpsController mGpsController = null;	
	/**
	 * Ensures only one stop thread waits at a time; bResumeAfter is true after onResume and false
	 * after onPause.
	 */
	private static boolean bLocationExitTimer = false;
	private static boolean bResumeAfter = false;
	private Activity instacne;
    private static long TimeStamp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mGpsController == null){
			mGpsController = new GpsController(this);
			mGpsController.startLocate();
			
		}else{
			mGpsController.setActivity(this);

		}
		instacne = this;  
	}

	
	
	protected void onResume() {
		super.onResume();
		if(mGpsController==null){
			mGpsController = new GpsController(this);	
			mGpsController.startLocate();			
		}
		else if(!mGpsController.mGpsOpened)
		{
			mGpsController.startGpsLocate();
		}
		
		mGpsController.setActivity(this);
		bResumeAfter = true;
	}
	
	

	protected void onPause() {
		super.onPause();
		if (instacne instanceof MapActivity) {
			MapActivity mapActivityInstance = (MapActivity) instacne;
			if (((mapActivityInstance.mFromActivity == MapActivity.MapFromAutoNavi)) || mapActivityInstance.isHudDlgShowing()) {
				return;
			}
		}
		if(mGpsController!=null){
			bResumeAfter = false;
			Date dt = new Date();
	        TimeStamp = dt.getTime();

			new LocationStopTimer().start();//启动定时结束定位线程 
			mGpsController.setActivity(null);
		}
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static void stopGps(){ 
		if(mGpsController!=null)
			{
				if(mGpsController.mGpsOpened)//如果GPS处于开启状态
					mGpsController.stopLocate();
				mGpsController=null;
			}
		MapStatic.myNearPOI = "";
	}


	
	//定时关闭定位线程
	private class LocationStopTimer extends Thread
	{	
		private long timestamp;
		public LocationStopTimer()
		{
			super("LocationStopTimer");
		}
		
		public void run()
		{
			// A second pause while a stop thread is already waiting starts a thread that returns
			// at once; the waiting thread sees the new TimeStamp instead.
			if(bLocationExitTimer  == false)//如果线程没启动
			{
				bLocationExitTimer  = true;
				while(true)
				{
					try
					{
						// Repeats until TimeStamp holds still for a full second; for example, a
						// pause at 0 ms followed by another at 500 ms makes the check at 1000 ms
						// see a change, so the stop waits for a later check.
						do
						{
							timestamp = TimeStamp;
							sleep(1000);
						} while(TimeStamp != timestamp);
						
						// If an activity resumed after the last pause, the controller is kept.
						if(!bResumeAfter)
						{
							mGpsController.stopLocate();
							mGpsController = null;
						}
						bLocationExitTimer = false;
						return;
					}catch(Exception e){}
				}
			}
		} 
	}
	
	

}
