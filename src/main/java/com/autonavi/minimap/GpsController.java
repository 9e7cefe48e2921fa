/*
 * Tracks the device position for the map by listening to a location manager set up for GPS and
 * cell providers, keeping the newest fix in mLocation and broadcasting OK, FAIL or GPS-FAIL
 * intents through whatever context is current. The constructor registers for updates and starts a
 * heartbeat client whose GroupHeartParam reports the logged-in user and the projected position.
 * startLocate and stopLocate bracket a session: they resume or pause that client and the track
 * recorder, and start or stop GpsStatusTimer. GpsStatusTimer counts seconds without a GPS
 * callback. bGpsValid links them: the first usable GPS fix stops the cell provider, and a long
 * silence or a disabled GPS provider clears the fix and restarts it.
 */
package com.autonavi.minimap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.autonavi.amap.MapStatic;
import com.autonavi.amessage.AMClient;
import com.autonavi.amessage.intf.IHeartParam;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.location.AutoNaviLocationManager;
import com.autonavi.minimap.log.pos.PosRecorder;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.Projection;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sns.snsinterface.SnsWithMessage;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DeviceInfo;
import com.autonavi.minimap.util.GetDeviceMsg;
import com.autonavi.minimap.util.HardWireCheck;
import com.autonavi.minimap.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GpsController implements LocationListener{
	public static final String INTENAL_ACTION_LOCATION_OK = "sub.autonavi.location.ok";
	public static final String INTENAL_ACTION_LOCATION_FAIL = "sub.autonavi.location.fail";
	public static final String INTENAL_ACTION_LOCATION_GPS_FAIL = "sub.autonavi.location.gps.fail";
	
	Context mActivity;
	AutoNaviLocationManager mLocationManager;
	public Location mLocation;
	/**
	 * inteval and distance are read only in the constructor's requestLocationUpdates call, so
	 * changing them later has no effect.
	 */
	int inteval = 1000;
	int distance = 0;
	HardWireCheck mHardCheck;
	
	GetDeviceMsg deviceMsg;
	
	
	/**
	 * A Thread can be started only once, so startLocate replaces this instance after it has died
	 * or been told to exit.
	 */
	GpsStatusTimer gpsStatusTimer = new GpsStatusTimer(); 
	public boolean mGpsOpened = false;
	/**
	 * True from the first GPS fix with non-zero coordinates until onGpsDisabled runs; while it is
	 * true the cell provider has been stopped and wakeupNoGpsProvider does nothing.
	 */
	public boolean bGpsValid = false;
	/**
	 * Gates GpsStatusTimer's counting; stopGpsLocate clears it so a deliberately stopped GPS is
	 * not reported as lost.
	 */
	private boolean bCheckGps = true;
	/**
	 * Starts at (0,0), so getBannerLocation returns (0,0) until the first fix arrives.
	 */
	private GeoPoint lastLocation = new GeoPoint(0,0);
	private long lastTime = 0;
    AMClient amcClient=null;//用来定时更新服务器位置
    private GroupHeartParam mGroupHeartParam=null;
	public GpsController(Context activity) {
		mActivity = activity;
		mHardCheck = HardWireCheck.getInstance(mActivity);
		mLocationManager =new AutoNaviLocationManager(mActivity,AutoNaviLocationManager.AN_LOCATION_GPS | AutoNaviLocationManager.AN_LOCATION_CELL);
		mLocationManager.requestLocationUpdates(inteval, distance, this);
		//启动定时更新位置线程
		amcClient=AMClient.createClient(mActivity.getApplicationContext());
		amcClient.setServerURL(ConfigerHelper.getInstance(mActivity).getKeyValue(ConfigerHelper.Amc_Url_Key));
		mGroupHeartParam=new GroupHeartParam();
		amcClient.RegisterHeart(mGroupHeartParam);
		
		deviceMsg = new GetDeviceMsg(mActivity);	
		
		//初始化轨迹存储类
		PosRecorder.getInstance(mActivity);
	}
	
	/**
	 * The current state is broadcast at once, so a newly attached activity learns whether a fix
	 * exists without waiting for the next update.
	 */
	public void setActivity(LocationActivity activity) {
		mActivity = activity;
		if (mActivity != null) {
			if (mLocation != null) {
				Intent i = new Intent(INTENAL_ACTION_LOCATION_OK);
				mActivity.sendBroadcast(i);
			} else {
				Intent i = new Intent(INTENAL_ACTION_LOCATION_FAIL);
				mActivity.sendBroadcast(i);
			}
		}
	}
	
	public boolean isProviderEnabled(){
		return mLocationManager.isProviderEnabled(AutoNaviLocationManager.AN_LOCATION_GPS);
	}
	
	public void startLocate(){
		resumeAmcClient();
		PosRecorder.getInstance(mActivity).startRecord();
		
		if (mHardCheck.hasGPSDevice()) {
			mLocationManager.startLocate();
			mGpsOpened = true;
			bCheckGps = true;
			// A finished thread, or one whose exit flag is set, cannot be reused: after stopLocate
			// has set bExit, a fresh timer is built; a timer that is still running with bExit
			// false is kept, and the NEW check below skips starting it again.
			if (gpsStatusTimer.getState() != Thread.State.NEW && (!gpsStatusTimer.isAlive() || gpsStatusTimer.bExit)) {
				gpsStatusTimer = new GpsStatusTimer();
			}
			if (gpsStatusTimer.getState() == Thread.State.NEW) {
				gpsStatusTimer.bExit = false;
				gpsStatusTimer.start();
			}
		}else{
			// Without GPS hardware only the cell provider runs, and no timer is started.
			mLocationManager.startProvider(AutoNaviLocationManager.AN_LOCATION_CELL);
		}
		
	}
	
	public void showGpsDial(){
		mLocationManager.showGpsDial();
	}
	
	public void stopLocate(){
		PosRecorder.stopRecord();
		pauseAmcClient();
		mLocationManager.stopLocate();
		// The timer sees the flag on its next loop check, which follows a one-second sleep.
		gpsStatusTimer.bExit = true;
	}
	
	public void startGpsLocate(){
		if (mHardCheck.hasGPSDevice()) {
			mLocationManager.startProvider(AutoNaviLocationManager.AN_LOCATION_GPS);
		}
		mGpsOpened = true;
		bCheckGps = true;
		mLocationManager.wakeupWifiProvider();
	}
	
	public void stopGpsLocate(){
		if (mHardCheck.hasGPSDevice()) {
			mLocationManager.stopProvider(AutoNaviLocationManager.AN_LOCATION_GPS);
		}
		bCheckGps = false;
		mGpsOpened = false;
	}
	
	public void wakeupNoGpsProvider(){
		if(!bGpsValid){
			if(!mLocationManager.isProviderEnabled(AutoNaviLocationManager.AN_LOCATION_CELL)){
				mLocationManager.startProvider(AutoNaviLocationManager.AN_LOCATION_CELL);
			}
			else{
				mLocationManager.wakeupWifiProvider();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		
		if(mLocation.getProvider().equals(android.location.LocationManager.GPS_PROVIDER)){
			// Any GPS callback resets the silence counter, even one whose coordinates are rejected
			// just below.
			gpsStatusTimer.tickcount = 0;
			// A fix with zero latitude or longitude is treated as not yet usable: it neither sets
			// bGpsValid nor triggers a broadcast.
			if((location.getLatitude() == 0) || (location.getLongitude() == 0))
				return;
			if(!bGpsValid){
				bGpsValid = true;
				mLocationManager.stopProvider(AutoNaviLocationManager.AN_LOCATION_CELL);
			}
			MapStatic.gpsTime = System.currentTimeMillis();

			DeviceInfo devinfo = new DeviceInfo();
			// Degrees scaled to integer millionths, e.g. 116.397 becomes 116397000.
			devinfo.setLocation((int)(mLocation.getLongitude()*1E6), (int)(mLocation.getLatitude()*1E6));

			PosRecorder.getInstance(mActivity).setLocation(location);
		}
		else{
			// Fixes from non-GPS providers are passed to the recorder as null.
			PosRecorder.getInstance(mActivity).setLocation(null);
		}
		
		if (mActivity != null) {
			Intent i = new Intent(INTENAL_ACTION_LOCATION_OK);
			mActivity.sendBroadcast(i);
		}
	}

	private void onGpsDisabled() {
		if (bGpsValid) {
			bGpsValid = false;
			// Keeping the counter above the timer's threshold of 20 makes the timer retry starting
			// the cell provider every second until a GPS callback resets it; onGpsDisabled itself
			// does nothing while bGpsValid is false.
			gpsStatusTimer.tickcount = 30;
			mLocation = null;
	
			if (mActivity != null) {
				Intent i = new Intent(INTENAL_ACTION_LOCATION_GPS_FAIL);
				mActivity.sendBroadcast(i);
			}			
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
			onGpsDisabled();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
		
	/**
	 * Returns 0 both when there is no fix and for GPS fixes, so only cell or other non-GPS fixes
	 * report an accuracy.
	 */
	public double getLatestAccuracy(){
		if(mLocation == null){
			return 0;
		}
		else if(mLocation.getProvider().equals(android.location.LocationManager.GPS_PROVIDER)){
			return 0;
		}
		else{
			return Math.abs(mLocation.getAccuracy());
		}
	}
	
	public GeoPoint getLatestLocation() {
		GeoPoint ret = null;
		
		if (mLocation == null) {
			return ret;
		}

		Point tempPonit = null;
		
		if(mLocation.getProvider().equals(android.location.LocationManager.GPS_PROVIDER)){

			// Both branches project to pixel coordinates at zoom level 20; only GPS fixes are then
			// passed through Projection.offsetCoordinat, while other fixes use the pixels
			// directly.
			tempPonit = VirtualEarthProjection.LatLongToPixels(mLocation.getLatitude(), mLocation.getLongitude(), 20);

			ret = Projection.offsetCoordinat(tempPonit.x, tempPonit.y);
		}
		else{
			tempPonit = VirtualEarthProjection.LatLongToPixels(mLocation.getLatitude(), mLocation.getLongitude(), 20);
			
			ret = new GeoPoint(tempPonit.x, tempPonit.y);
		}
		return ret;
	}

	/**
	 * Falls back to the last non-null result, so callers always get a point.
	 */
	public GeoPoint getBannerLocation(){
		GeoPoint tempGeoPoint = getLatestLocation();
		if(tempGeoPoint == null){
			tempGeoPoint = lastLocation;
		}else{
			lastLocation = tempGeoPoint;
		}
		
		return tempGeoPoint;
	}	
	
	private class GpsStatusTimer extends Thread{
		public int tickcount = 0;
		public boolean bExit = false;
		public GpsStatusTimer(){
			super("GpsStatusTimer");
		}
		/**
		 * Ticks once a second. It counts only while the cell provider is off and bCheckGps is set,
		 * so after 21 such ticks without a GPS callback it drops the fix and starts the cell
		 * provider. Any exception, including an interrupt, is swallowed and the loop continues.
		 */
		public void run(){
			while(!bExit){
				try {
					if((!mLocationManager.isProviderEnabled(AutoNaviLocationManager.AN_LOCATION_CELL)) && bCheckGps){
						tickcount++;
						if(tickcount > 20){
							onGpsDisabled();
							mLocationManager.startProvider(AutoNaviLocationManager.AN_LOCATION_CELL);
						}	
					}	
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}	
	private void pauseAmcClient()
	{
		
			amcClient.Pause();
	}
	private void resumeAmcClient()
	{
			amcClient.Resume();
	}
	
	public void stopAmcClient() {
		amcClient.Quit();
		//关闭短信服务
		SnsWithMessage.quit();
	}
	private class GroupHeartParam implements IHeartParam
	{

		@Override
		public Map<String, String> AskParam() {
			Map mparams=null;
			//查看当前有没有登录用户
			//如果有，返回其uid和token的值
			//否则，返回null
			PersonInfo mPersoninfo=new PersonInfo(mActivity.getApplicationContext());
			
			if (!mPersoninfo.getUid().equals("")&&!mPersoninfo.getToken().equals(""))
			{
				mparams=new HashMap();
				mparams.put("uid", mPersoninfo.uid);
				mparams.put("token", mPersoninfo.token);
				GeoPoint currentLocation=getLatestLocation();
				if (currentLocation!=null)
				{
				mparams.put("x", String.valueOf(currentLocation.x));
				mparams.put("y", String.valueOf(currentLocation.y));
				}
				mparams.put("showothers", String.valueOf(MapActivity.bLocationLayer));
				//日志信息，用来调试是否获取到合适的信息
				if (currentLocation!=null)
				{
				Log.d("sendText", "location.x="+currentLocation.x+",location.y="+currentLocation.y+",uid="+mPersoninfo.uid+",showothers="+MapActivity.bLocationLayer);
				}
			}

			return mparams;
		};
		
	}
}
