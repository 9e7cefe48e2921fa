/*
 * Wraps a native routing and guidance engine (tbt) as a process-wide singleton, loading its native
 * libraries when the class loads. Route requests arrive as level-20 world pixels and are converted
 * to longitude/latitude, while engine callbacks (route result, car location, guidance info, voice
 * text, lanes, traffic panels, enlarged crossings) are copied into fields and turned into Handler
 * messages for the UI. Route geometry is cached as level-20 pixel points in pointListArray, and
 * setNaviPathLine2 or setNaviPathLineV2 split it at the car's position into a travelled and a
 * remaining line. Voice text is queued in soundList and drained by a background thread into the
 * TTS engine, with this object's monitor guarding the queue. initNaviEngine must succeed before
 * the engine-backed calls do anything, and destroyAutoNaviEngine drops the singleton so the next
 * getInstance builds a new one.
 */
package com.autonavi.navi;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.autonavi.amap.R;
import com.autonavi.minimap.MiniHandler;
import com.autonavi.minimap.RTTConnectoHistoryActivity;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.rttapi.TrafficInfo;
import com.autonavi.tbt.AutoNaviHttpRequest;
import com.autonavi.tbt.Camera;
import com.autonavi.tbt.CameraPoint;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.DGNaviInfor;
import com.autonavi.tbt.NaviGuideItem;
import com.autonavi.tbt.NmeaData;
import com.autonavi.tbt.PointList;
import com.autonavi.tbt.TBT;
import com.autonavi.tbt.TmcBar;
import com.iflytek.tts.TtsService.AudioData;
import com.iflytek.tts.TtsService.Tts;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AutoNaviEngine {
	/**
	 * Null until initNaviEngine runs; usable only while iTbt is also non-zero, as checked by
	 * isInitTbtEngineSuccess.
	 */
	public TBT tbt=null;
	private FrameForTBT fromForTbt=null;
	/**
	 * Holds the return value of tbt.init; zero means the engine is not usable and lets
	 * initNaviEngine try again.
	 */
	private int iTbt=0;
	public Context context=null;
	private Handler naviHandler=null;
	private NaviGuideItem[] naviGuideItem;
	private PointList[] pointListArray;
	private Path drivePath;//路径
	private Path drovePath;//路径
	private MapView mapView;
	/**
	 * Replaced by getRoadEnlargePngPath inside initNaviEngine before it is passed to tbt.init.
	 */
	private String filePath="/data/data/com.autonavi.amap/config";
	/**
	 * Set by arriveWay(1) and cleared by endNavi; isRequestNaviCarryTp reads it to decide whether
	 * a repeated request still sends the through point.
	 */
	private boolean isArraivedThroughPoint=false;
	
	/**
	 * Collects every request registered through setAutoNaviHttpRequestObj until cancelNetWork
	 * cancels and empties them together.
	 */
	private ArrayList<AutoNaviHttpRequest> autoNaviRequestArray=new ArrayList<AutoNaviHttpRequest>();
	private AutoNaviHttpRequest autoNaviHttpRequest;
	static{ 
		// Runs once at class load, so the native TBT and Tts methods can be resolved before any
		// instance exists.
		System.loadLibrary("tbt");
		System.loadLibrary("Aisound");
	}
	protected AutoNaviEngine(){}
	private static AutoNaviEngine instance=null;
	/**
	 * Created lazily on the first call; destroyAutoNaviEngine sets instance back to null, so a
	 * later call returns a fresh object with no engine.
	 */
	public static AutoNaviEngine getInstance(){
		if(instance==null){
			instance= new AutoNaviEngine();
		}
		return instance;
	}
	public void initNaviEngine(Context context) {
		// Only builds a new engine when none exists or the last init returned 0, so repeated calls
		// after a successful init change nothing. FrameForTBT receives this object and tbt before
		// init, and TMC is switched off right after init until isOpenTmc(true) is called.
		if (tbt == null || iTbt == 0) {
			tbt = new TBT();
			fromForTbt = new FrameForTBT(this,tbt);
			filePath = getRoadEnlargePngPath(context);
			iTbt = tbt.init(fromForTbt, filePath, "AN_Amap_ADR_FC","0",new NetworkParam(context).getDiu());
			tbt.closeTMC();
			setNaviEngineContext(context);
		}
	}
	public void destroyAutoNaviEngine(){
		// Cancels pending HTTP work before the native engine is destroyed, and destroys only an
		// engine that was initialized; the flags and references are cleared afterwards in any
		// case.
		cancelNetWork();
		if(isInitTbtEngineSuccess()){
			tbt.destroy();
		}
		releaseResource();
		isCarLocationChanged = false;
		AudioData.close();
		this.iTbt = 0;
		this.tbt = null;
		this.fromForTbt = null;
		instance = null;
	}
	public void setNaviEngineContext(Context context){
		this.context = context;
	}
	public void setMapView(MapView mapView){
		this.mapView=mapView;
	}
	public void setNaviHandler(Handler handler){
		naviHandler=handler;
	}
	public boolean isInitTbtEngineSuccess(){
		return (this.tbt!= null && this.iTbt!=0);
	}
	/**
	 * Degree values written by requestNaviLine; the backUp copies keep the previous request's end
	 * and through points for isRequestNaviCarryTp.
	 */
	private  double startLat,startLon,endLat,endLon,throughLat,throughLon;
	private  double backUpEndLat,backUpEndLon,backUpthroughLat,backUpthroughLon;
	/**
	 * Despite the names, all coordinates are world pixels at level 20 and are converted here to
	 * longitude/latitude. When isHasThrough is false, throughLon/throughLat are reset to 0.
	 */
	public void requestNaviLine(int iType,double start_lon, double start_lat,boolean isHasThrough,double through_lon, double through_lat,double end_lon, double end_lat) {
		if(isInitTbtEngineSuccess()){
			// iFlag first counts the destination points passed (1, or 2 with a through point) and
			// is then reused for the engine's return value, where 0 means failure.
			int iFlag=1;
			CDPoint  point = VirtualEarthProjection.PixelsToLatLong((long)start_lon, (long)start_lat, 20);
			startLon = point.x;
			startLat = point.y;
			point = VirtualEarthProjection.PixelsToLatLong((long)end_lon, (long)end_lat, 20);
			endLon = point.x;
			endLat = point.y;
			if(isHasThrough == true){
				point = VirtualEarthProjection.PixelsToLatLong((long)through_lon, (long)through_lat, 20);
				throughLon = point.x;
				throughLat = point.y;
			} else {
				throughLon = 0;
				throughLat = 0;
			}
			double[] nStartPOIs = new double[2];
			nStartPOIs[0] = startLon;
			nStartPOIs[1] = startLat;
			double[] nEndPOIs;
			// Simulation passes the start explicitly to requestRouteHaveStart; GPS mode sets the
			// car location to the start first and lets requestRoute plan from there.
			if (IsSimNavi == true) {// 模拟导航
				// isRequestNaviCarryTp runs before the backUp fields are updated below, so it
				// compares this request with the previous one.
				if(isHasThrough &&isRequestNaviCarryTp()==true)
				{
					iFlag=2;
					nEndPOIs = new double[4];
					nEndPOIs[0] = throughLon;
					nEndPOIs[1] = throughLat;
					nEndPOIs[2] = endLon;
					nEndPOIs[3] = endLat;
				}else {
					nEndPOIs = new double[2];
					nEndPOIs[0] = endLon;
					nEndPOIs[1] = endLat;
				}
				iFlag = tbt.requestRouteHaveStart(iType, 1, nStartPOIs,iFlag, nEndPOIs);
			} else {	
				tbt.setCarLocation(0, startLon, startLat);
				if(isHasThrough&&isRequestNaviCarryTp()==true){
					iFlag=2;
					nEndPOIs = new double[4];
					nEndPOIs[0] = throughLon;
					nEndPOIs[1] = throughLat;
					nEndPOIs[2] = endLon;
					nEndPOIs[3] = endLat;
				
				}else {
					nEndPOIs = new double[2];
					nEndPOIs[0] = endLon;
					nEndPOIs[1] = endLat;
				}
				iFlag = tbt.requestRoute(iType, iFlag, nEndPOIs);
			}
			// The backups are refreshed after every request, whether or not the engine accepted
			// it.
			backUpEndLat=endLat;
			backUpEndLon=endLon;
			backUpthroughLon=throughLon;
			backUpthroughLat=throughLat;
			
			// On an immediate engine refusal, pending HTTP requests are cancelled and the UI gets
			// REQUEST_NAVILINE_FAIL.
			if(iFlag == 0){
				cancelNetWork();
				if(naviHandler!=null){
					naviHandler.sendEmptyMessage(Constra.REQUEST_NAVILINE_FAIL);
				}
			}
		}
	}
	//第二次重新路径规划如果线路相同不可以带途经点
	private boolean isRequestNaviCarryTp()
	{
		// False only when end and through point match the previous request and the through point
		// was already reached. Example: a route A to T to B, arriving at T, then asking again with
		// the same T and B sends only B.
		return !( backUpEndLat==endLat&&
				   backUpEndLon==endLon&&
				   backUpthroughLat==throughLat&&
				   backUpthroughLon==throughLon&&
				   isArraivedThroughPoint==true);
		
	}
	//重新请求算路
	public void reroute(){
		// Clears both drawn-path forms and the queued voice text before asking the engine to
		// reroute, and posts REROUTE before calling tbt.reroute.
		if(isInitTbtEngineSuccess()){
			drovePath =null;
			drivePath = null;
			if (drovePath_v2 != null) {
				drovePath_v2.clear();
			}
			if (drivePath_v2 != null) {
				drivePath_v2.clear();
			}
			if(naviHandler!=null){
				naviHandler.sendEmptyMessage(Constra.REROUTE);
			}
			if(soundList!=null){
				// Locks this object, the same monitor used by playNaviSound and the sound thread's
				// removal.
				synchronized (this) { soundList.clear(); }
			}
			if(tbt.reroute()==0){
				cancelNetWork();
				if(naviHandler!=null){
					naviHandler.sendEmptyMessage(Constra.REQUEST_NAVILINE_FAIL);
				}
			}
		}
	}
	/**
	 * 0 means the destination was reached and 1 a through point; other values are ignored.
	 */
	public void arriveWay(int iType){
		if(iType==0){
			endNavi();
		}else if(iType==1){
			isArraivedThroughPoint=true;
		}
	}
	public void setAutoNaviHttpRequestObj(AutoNaviHttpRequest autoNaviHttpRequest){
		// Every request is kept for cancelNetWork, while the single field only points to the
		// latest one.
		autoNaviRequestArray.add(autoNaviHttpRequest);
		this.autoNaviHttpRequest = autoNaviHttpRequest;
	}
	/**
	 * A flag of 1 means the route was computed; any other value is forwarded as arg1 of
	 * REQUESTNAVIPATHFAIL.
	 */
	public void requesetNaviPathState(int iRequestFlag) {
		if (iRequestFlag == 1) {// 请求算路成功
			if(isInitTbtEngineSuccess()==true){
				int iNum = tbt.getSegmentNum();
				PointList[] pointlist = new PointList[iNum];
				for (int i = 0; i < iNum; i++) {
					pointlist[i] = tbt.getSegCoor(i);
					// m_Point is a flat array of longitude/latitude pairs, so it holds 2*m_Num
					// values. Example: m_Num 3 gives values 0..5, j takes 0, 2, 4, and each pair
					// fills stackPoint[0..2] with m_Point[j+1] as latitude and m_Point[j] as
					// longitude.
					int m_Num = 2 * pointlist[i].m_Num;
					pointlist[i].stackPoint = new GeoPoint[pointlist[i].m_Num];
					for (int j = 0; j < m_Num; j = j + 2) {
						pointlist[i].stackPoint[j / 2] = LatLongToPixels(
								pointlist[i].m_Point[j + 1],
								pointlist[i].m_Point[j],20);
					}
				}
				setPointListArray(pointlist);
				// Lets the next updateNaviInfor in GPS mode send REDRAW once for the new route.
				firstUpdate = true;
				if(naviHandler!=null){
					// CREATE_RECT is queued before PATHCALCSUCESS, so the handler receives them in
					// that order.
					naviHandler.sendEmptyMessage(Constra.CREATE_RECT);
				}
				if (naviHandler != null) {
					naviHandler.sendEmptyMessage(Constra.PATHCALCSUCESS);
				}
			}
			
		} else {// 算路失败
			if(naviHandler!=null){
				Message msg = new Message();
				msg.what = MiniHandler.REQUESTNAVIPATHFAIL;
				msg.arg1 = iRequestFlag;
				naviHandler.sendMessage(msg);
			}
		}
	}

	//电子眼
	ArrayList<GeoPoint> stackGeoPonint=new ArrayList<GeoPoint>();
	private void setAllCameraData(){
		if(isInitTbtEngineSuccess()){
			CameraPoint  point = tbt.getAllCamera();
			if(point!=null)
			{
				int i = 0;
				int num = point.m_Num;
				for(;i < num ; i++){
					Camera cameraPoint=point.m_CameraPoint[i];
					stackGeoPonint.add(LatLongToPixels(cameraPoint.m_dLatitude, cameraPoint.m_dLongitude,20));
				}
			}
		}
		
	}
	
	
	/**
	 * Projects each stored camera point to screen pixels with the current map projection, so
	 * mapView must be set and the result is valid only for the current view.
	 */
	private ArrayList<Point> getAllCameraData(){
		ArrayList<Point> stackPoint= new ArrayList<Point>();
		Point point;
		int num = stackGeoPonint.size();
		for(int i = 0 ; i < num ; i++){
			point = new Point(); 
			mapView.getProjection().toPixels(stackGeoPonint.get(i), point);
			stackPoint.add(point);
		}
		return stackPoint;
	}
	
	
	/*
	 * 启动模拟导航
	 */
	public void startEmulatorNavi() {
		if(isInitTbtEngineSuccess()){
			// isStartNavi is set before the engine starts, because stop, pause and resume check
			// isStartingNavi.
			isStartNavi = true;
			tbt.startEmulatorNavi();
		}
	}
	
	
	/*
	 * 启动GPS导航
	 */
	public void startGPSNavi() {
		// Refuses to start GPS guidance while simulation mode is selected.
		if(IsSimNavi==false && isInitTbtEngineSuccess()){
			isStartNavi =true;
			tbt.startGPSNavi( );
		}
	}
	/**
	 * 获取终点坐标
	 * 
	 * @return 终点的像素坐标
	 */
	public GeoPoint getEndPoistion() {
		return LatLongToPixels(endLat, endLon,20);
	}
	
	/**
	 * 获取途经点坐标
	 * 
	 * @return 途经点的像素坐标，没有途经点时为null
	 */
	public GeoPoint getThroughPosition() {
		// A zero latitude or longitude is treated as no through point, matching the reset in
		// requestNaviLine.
		if(throughLat == 0 || throughLon == 0){
			return null;
		}
		return LatLongToPixels(throughLat, throughLon,20);
	}
	public int playTrafficRadioManual(int iFrontDistance){
		// Returns 0 when the engine is not ready, otherwise the engine's own result.
		if(!isInitTbtEngineSuccess()){
			return 0;
		}
		return tbt.playTrafficRadioManual(iFrontDistance);
		
	}
	/**
	 *	 停止导航
	 */
	public void stopAutoNaviEngine() {
		// Simulation calls stopEmulatorNavi, GPS calls pauseNavi, and both then call stopNavi
		// before the voice queue is emptied and any TTS output is stopped. releaseResource and
		// AudioData.close run even when the engine was never initialized.
		if(isInitTbtEngineSuccess()){
			cancelNetWork();
			if(isStartingNavi()){
				if(IsSimNavi==true){
					tbt.stopEmulatorNavi();
				}
				else {
					tbt.pauseNavi();
				}
				tbt.stopNavi();
				if(soundList!=null){
					synchronized (this) { soundList.clear(); }
				}
				if(Tts.JniIsCreated()){
					Tts.JniStop();
				}
			}
		}
		releaseResource();
		AudioData.close();
	}


	/**
	 * Resets route drawing and navigation flags. The sound thread is stopped by clearing isRuning,
	 * so it exits on its next loop check, and because the field is nulled the next playNaviSound
	 * starts a new thread.
	 */
	private void releaseResource() {
		drovePath =null;
		drivePath = null;
		// getCarSnapPoint hands out this same object, so holders of it also see the reset to 0,0.
		snapedPos.x = 0;
		snapedPos.y = 0;
		isStartNavi = false;
		isPauseNavi = false;
		isNaviView = false;
		if(playSoundThread!=null){
			playSoundThread.isRuning=false;
			playSoundThread=null;
		}
		pointListArray=null;
		isReceiveUpdate=false;
		isEndNavi=false;
		firstUpdate=false;
		
		if(drovePath_v2 != null){
			drovePath_v2.clear();
		}
		if(drivePath_v2 != null){
			drivePath_v2.clear();
		}
		if(soundList!=null){
			synchronized (this) { soundList.clear(); }
		}
	}
	/**
	 * 暂停导航
	 */
	public void pauseAutoNavi() {
		if(isInitTbtEngineSuccess() && isStartingNavi()){
			tbt.pauseNavi();
		}
		// Queued prompts are dropped on pause rather than kept for resume.
		if(soundList!=null && !soundList.isEmpty()){
			synchronized (this) { soundList.clear(); }
		}
	}
	/**
	 * 恢复导航
	 */
	public void resumeAutoNavi() {
		if(isInitTbtEngineSuccess() && isStartingNavi()){
			tbt.resumeNavi();
		}
	}
	/**
	 * 目的地到达
	 */
	public void endNavi() {
		if (naviHandler != null) {
			// ENDNAVI is delayed by 3000 ms.
			naviHandler.sendEmptyMessageDelayed(Constra.ENDNAVI,3000);
		}
		setIsNaviEndMsg(true);
		isArraivedThroughPoint=false;
	}

	private void setNaviGuideItem(NaviGuideItem[] naviGuideItem) {
		this.naviGuideItem = naviGuideItem;
	}

	private NaviGuideItem[] getNaviGuideItem() {
		return naviGuideItem;
	}
	/**
	 * 系统定位获取到的GPS信息
	 */
	private void gpsChangedInfo(NmeaData nmeaData) {

		if(isInitTbtEngineSuccess()==true){
			if(IsSimNavi == false)
			{
				Message msg = new Message();
				msg.what = Constra.REDRAW;
				if (naviHandler != null) {
					naviHandler.sendMessage(msg);
				}
			}
			tbt.setGPSInfor(1, nmeaData.m_Longitude,nmeaData.m_Latitude,nmeaData.m_Speed,nmeaData.m_Track,nmeaData.m_BJYear,nmeaData.m_BJMonth,nmeaData.m_BJDay,nmeaData.m_BJHour,nmeaData.m_BJMinute,nmeaData.m_BJSecond);
    }
	}
	
	/**
	 * Private copy of the latest engine car location; isCarLocationChanged tells
	 * getAutoNaviMapCenter and getCarDir whether it holds real data yet.
	 */
	private CarLocation carLocation = new CarLocation() ;
	private boolean isCarLocationChanged = false;
	/**
	 * 车辆位置变化回调
	 */
	public void onCarLocationChanged(com.autonavi.tbt.CarLocation cl){
		// Copies speed, direction and position field by field into carLocation; only GPS mode asks
		// the UI to redraw.
		isCarLocationChanged = true;
		
		carLocation.m_Speed = cl.m_Speed;
		carLocation.m_CarDir = cl.m_CarDir;
		carLocation.m_Latitude = cl.m_Latitude;
		carLocation.m_Longitude = cl.m_Longitude;
		if(IsSimNavi == false)
		{
			if (naviHandler != null) {
				naviHandler.sendEmptyMessage(Constra.REDRAW);
			}
		}
	}
	
	/*
	 * 刷新小车的位置，转向，路段的一些动态信息：诱导信息，国道路段名，当前电子眼以及摄像头的距离，路口以后的下一条道路
	 */
	private boolean isReceiveUpdate = false;
	/**
	 * Copies each guidance field into the engine's own stDGNaviInfor, which getNaviInfo,
	 * getAutoNaviMapCenter, getCarDir and the path splitters (through m_CurSegNum) read.
	 */
	public void updateNaviInfor(DGNaviInfor stDGNaviInfor) {
		this.stDGNaviInfor.m_CameraDist = stDGNaviInfor.m_CameraDist;
		this.stDGNaviInfor.m_CarDirection = stDGNaviInfor.m_CarDirection;
		this.stDGNaviInfor.m_CurRoadName = stDGNaviInfor.m_CurRoadName;
		this.stDGNaviInfor.m_CurSegNum= stDGNaviInfor.m_CurSegNum;
		this.stDGNaviInfor.m_Icon = stDGNaviInfor.m_Icon;
		this.stDGNaviInfor.m_Latitude = stDGNaviInfor.m_Latitude;
		this.stDGNaviInfor.m_Longitude = stDGNaviInfor.m_Longitude;
		
		this.stDGNaviInfor.m_LimitedSpeed = stDGNaviInfor.m_LimitedSpeed;
		this.stDGNaviInfor.m_CameraSpeed = stDGNaviInfor.m_CameraSpeed;
		this.stDGNaviInfor.m_NextRoadName = stDGNaviInfor.m_NextRoadName;
		this.stDGNaviInfor.m_RouteRemainDis = stDGNaviInfor.m_RouteRemainDis;
		this.stDGNaviInfor.m_RouteRemainTime = stDGNaviInfor.m_RouteRemainTime;
		this.stDGNaviInfor.m_SAPADist = stDGNaviInfor.m_SAPADist;
		this.stDGNaviInfor.m_SegRemainDis = stDGNaviInfor.m_SegRemainDis;
		this.stDGNaviInfor.m_SegRemainTime = stDGNaviInfor.m_SegRemainTime;
		
		isReceiveUpdate = true;
		// In GPS mode only the first update after route planning posts REDRAW, since later
		// moves arrive through onCarLocationChanged. Simulation posts on every update.
		if((firstUpdate && IsSimNavi == false)||(IsSimNavi == true)){
			firstUpdate=false;
			if (naviHandler != null) {
				naviHandler.sendEmptyMessage(Constra.REDRAW);
			}
		}
	}

	/**
	 * Created once and never replaced, so callers of getNaviInfo hold an object that later updates
	 * keep changing.
	 */
	private DGNaviInfor stDGNaviInfor = new DGNaviInfor();

	public DGNaviInfor getNaviInfo() {

		// Always returns the same non-null object.
		return stDGNaviInfor != null ? stDGNaviInfor : null;
	
	}

	/**
	 * Writes into the shared carPosition, so every caller gets the same Point, overwritten by the
	 * next call.
	 */
	public Point getCarPosition(){
		GeoPoint gp = getAutoNaviMapCenter();
		mapView.getProjection().toPixels(gp, carPosition);
		return carPosition;
	}
	private Point carPosition = new Point();
	/**
	 * Priority: simulation with guidance data uses the guidance position; GPS with a car location
	 * uses that; GPS without one uses the map center; anything else uses the route start. Example:
	 * simulation before the first updateNaviInfor falls through to the start point.
	 */
	public GeoPoint getAutoNaviMapCenter() {
		GeoPoint geo;
		if (IsSimNavi == true && isReceiveUpdate) {
			geo=LatLongToPixels(stDGNaviInfor.m_Latitude,
					stDGNaviInfor.m_Longitude,20);
		} else if (IsSimNavi == false && isCarLocationChanged) {
			geo=LatLongToPixels(carLocation.m_Latitude, carLocation.m_Longitude,20);
		} else if (IsSimNavi == false && mapView != null) {
			geo=mapView.getMapCenter();
		} else {
			//以起点为中心点
			geo = LatLongToPixels(startLat, startLon,20);
		}
		return geo;
	}
	/**
	 * Returns 0 until the mode's data source has reported; simulation reads the guidance direction
	 * and GPS the car location direction.
	 */
	public int getCarDir(){
		int degree=0;
		if (IsSimNavi == true && isReceiveUpdate) {
			degree= stDGNaviInfor.m_CarDirection;
		} 
		if (IsSimNavi == false && isCarLocationChanged) {
			degree= carLocation.m_CarDir;
		}
		return degree;
	}
	
	/*
	 * 显示车道信息
	 */
	public void setLaneInfo(byte[] laneInfo, byte[] curLaneInfo) {
		if (naviHandler != null) {
			Bundle laneData = new Bundle();
			// The two lane arrays travel under fixed Bundle keys that the handler must read by the
			// same names.
			laneData.putByteArray("laneBackInfo", laneInfo);
			laneData.putByteArray("laneSelectInfo", curLaneInfo);
			Message msg = new Message();
			msg.setData(laneData);
			msg.what = Constra.SHOWLANEINFO;

			naviHandler.sendMessage(msg);
		}
	}
	/**
	 * 不显示车道信息
	 */
	public void hideLaneInfo() {
		
		if (naviHandler != null) {
			naviHandler.sendEmptyMessage(Constra.HIDELANEINFO);
		}
	}
	/**
	 * The car position snapped onto the route, written by the path splitters and getCurentLinkNum.
	 */
	private GeoPoint snapedPos = new GeoPoint();

	private void setPointListArray(PointList[] pointListArray) {
		this.pointListArray = pointListArray;
	}

	private PointList[] getPointListArray() {
		return pointListArray;
	}
	private int getRouteLength(){
		if(isInitTbtEngineSuccess()){
			return tbt.getRouteLength();
		}
		return 0;
	}
	
	public Path getDrovePath(){
		return drovePath;
	}
	
	public Path getDrivePath(){
		return drivePath;
	}
	public ArrayList<GeoPoint> getDrovePath_v2() {
		return drovePath_v2;
	}

	public ArrayList<GeoPoint> getDrivePath_v2() {
		return drivePath_v2;
	}

	/**
	 * True at start and after each successful route result; updateNaviInfor clears it after
	 * sending one REDRAW in GPS mode.
	 */
	private boolean firstUpdate=true;
	/**
	 * Both lists hold level-20 world-pixel points, unlike the screen-pixel Paths built by
	 * setNaviPathLine2.
	 */
	ArrayList<GeoPoint> drovePath_v2 = new ArrayList<GeoPoint>();
	ArrayList<GeoPoint> drivePath_v2 = new ArrayList<GeoPoint>();

	/**
	 * Segments before m_CurSegNum go to drovePath_v2 and later segments to drivePath_v2. In the
	 * current segment the car is projected onto each edge from the previous vertex (endP) to
	 * vertex j, and the route is split at the nearest foot point. Each segment must hold at least
	 * one point because the code indexes j - 1.
	 */
	public void setNaviPathLineV2() {
		PointList[] pointList = getPointListArray();
		if (pointList == null) {
			return;
		}
		int iLength = pointList.length;
		if (iLength < 1) {
			return;
		}
		int linkNum = 0;
		drovePath_v2.clear();
		drivePath_v2.clear();
		snapedPos.x = 0;
		snapedPos.y = 0;
		
		GeoPoint curP = new GeoPoint();
		GeoPoint endP = new GeoPoint();
		GeoPoint curPos = getAutoNaviMapCenter();
		
				// endP carries the last vertex across segment boundaries, so a segment's first
				// edge starts where the previous segment ended. For segment 0 the first edge has
				// both ends at the same point, and getPointToLine returns that vertex.
				endP.x = pointList[0].stackPoint[0].x;
				endP.y = pointList[0].stackPoint[0].y;
				drovePath_v2.add(pointList[0].stackPoint[0]);
		for (int i = 0; i < iLength; i++) {
			// 获取该段的点数
			int m_Num = pointList[i].stackPoint.length;

			// m_CurSegNum comes from the latest updateNaviInfor.
			if (i < stDGNaviInfor.m_CurSegNum) {// 经过的路线
				int j = 0;
				for (; j < m_Num; j++) {
					drovePath_v2.add(pointList[i].stackPoint[j]);
				}
				
				endP.x = pointList[i].stackPoint[j - 1].x;
				endP.y = pointList[i].stackPoint[j - 1].y;
			} else if (i > stDGNaviInfor.m_CurSegNum) {// 未经过的路线
				int j = 0;
				for (; j < m_Num; j++) {
					drivePath_v2.add(pointList[i].stackPoint[j]);
				}
				endP.x = pointList[i].stackPoint[j - 1].x;
				endP.y = pointList[i].stackPoint[j - 1].y;
			} else {// 分割处理
				curP = new GeoPoint();
				double dis = 0;
				curP.x = curPos.x;
				curP.y = curPos.y;
				
				
				for (int j = 0; j < m_Num; j++) {
					Point relaPoint = getPointToLine(endP.x, endP.y,pointList[i].stackPoint[j].x, pointList[i].stackPoint[j].y, curPos.x, curPos.y);
					double disx = relaPoint.x - curPos.x;
					double disy = relaPoint.y - curPos.y;
					double curdis = Math.sqrt((disx * disx) + (disy * disy));// 垂足到小车的距离

					if (j == 0) {
						dis = curdis;
					}
					// Using <= lets a later vertex win a tie in distance.
					if (curdis <= dis) {
						dis = curdis;
						linkNum = j;
						curP.x = relaPoint.x;
						curP.y = relaPoint.y;
						snapedPos.x = curP.x;
						snapedPos.y = curP.y;
					}
					endP.x = pointList[i].stackPoint[j].x;
					endP.y = pointList[i].stackPoint[j].y;
				}
				for (int j = 0; j < m_Num; j++) {
					// Example: 4 vertices with the nearest foot on the edge into vertex 2 gives
					// drove ... v0, v1, foot and drive foot, v2, v3, so both lines meet at the
					// foot.
					if (j < linkNum) {
						drovePath_v2.add(pointList[i].stackPoint[j]);
					} else if (j == linkNum) {
						Point curPT = new Point();
						mapView.getProjection().toPixels(curP, curPT);
						
						// The same curP object goes into both lists.
						drovePath_v2.add(curP);
						drivePath_v2.add(curP);
						drivePath_v2.add(pointList[i].stackPoint[j]);
						
					} else {
						drivePath_v2.add(pointList[i].stackPoint[j]);
					}
				}
			}
		}

	}

	/**
	 * Same split as setNaviPathLineV2, but builds android Paths in screen pixels through the
	 * current map projection, so the Paths match only the view they were built for. drivePath
	 * starts its contour with moveTo at the foot point.
	 */
	public void setNaviPathLine2() {
		PointList[] pointList = getPointListArray();
		if (pointList == null) {
			return;
		}
		int iLength = pointList.length;
		if (iLength < 1) {
			return;
		}
		int linkNum = 0;
		Point linePoint = new Point();
		drovePath = new Path();
		drivePath = new Path();
		
		snapedPos.x = 0;
		snapedPos.y = 0;
		
		GeoPoint curP = new GeoPoint();
		GeoPoint endP = new GeoPoint();
		GeoPoint curPos = getAutoNaviMapCenter();
		
				endP.x = pointList[0].stackPoint[0].x;
				endP.y = pointList[0].stackPoint[0].y;
				mapView.getProjection().toPixels(pointList[0].stackPoint[0], linePoint);
				drovePath.moveTo(linePoint.x, linePoint.y);
		for (int i = 0; i < iLength; i++) {
			// 获取该段的点数
			int m_Num = pointList[i].stackPoint.length;

			if (i < stDGNaviInfor.m_CurSegNum) {// 经过的路线
				int j = 0;
				for (; j < m_Num; j++) {
					mapView.getProjection().toPixels(pointList[i].stackPoint[j], linePoint);
					drovePath.lineTo(linePoint.x, linePoint.y);
				}
				endP.x = pointList[i].stackPoint[j - 1].x;
				endP.y = pointList[i].stackPoint[j - 1].y;
			} else if (i > stDGNaviInfor.m_CurSegNum) {// 未经过的路线
				int j = 0;
				for (; j < m_Num; j++) {
					mapView.getProjection().toPixels(pointList[i].stackPoint[j], linePoint);
					drivePath.lineTo(linePoint.x, linePoint.y);
				}
				endP.x = pointList[i].stackPoint[j - 1].x;
				endP.y = pointList[i].stackPoint[j - 1].y;
			} else {// 分割处理
				curP = new GeoPoint();
				double dis = 0;
				curP.x = curPos.x;
				curP.y = curPos.y;
				
				
				for (int j = 0; j < m_Num; j++) {
					Point relaPoint = getPointToLine(endP.x, endP.y,pointList[i].stackPoint[j].x, pointList[i].stackPoint[j].y, curPos.x, curPos.y);
					double disx = relaPoint.x - curPos.x;
					double disy = relaPoint.y - curPos.y;
					double curdis = Math.sqrt((disx * disx) + (disy * disy));// 垂足到小车的距离

					if (j == 0) {
						dis = curdis;
					}
					if (curdis <= dis) {
						dis = curdis;
						linkNum = j;
						curP.x = relaPoint.x;
						curP.y = relaPoint.y;
						snapedPos.x = curP.x;
						snapedPos.y = curP.y;
					}
					endP.x = pointList[i].stackPoint[j].x;
					endP.y = pointList[i].stackPoint[j].y;
				}
				for (int j = 0; j < m_Num; j++) {
					mapView.getProjection().toPixels(pointList[i].stackPoint[j],linePoint );
					if (j < linkNum) {
						drovePath.lineTo(linePoint.x, linePoint.y);
					} else if (j == linkNum) {
						Point curPT = new Point();
						mapView.getProjection().toPixels(curP, curPT);
						
						
						drovePath.lineTo(curPT.x, curPT.y);
						drivePath.moveTo(curPT.x, curPT.y);
						drivePath.lineTo(linePoint.x, linePoint.y);
						
					} else {
						drivePath.lineTo(linePoint.x, linePoint.y);
					}
				}
			}
		}
	}

	private int getCurSegNum(){
		// Returns 0 when the engine was never initialized.
		if(stDGNaviInfor!=null&&iTbt!=0){
			return stDGNaviInfor.m_CurSegNum;
		}else {
			return 0;
		}
		
	}
	//广播
	/**
	 * 开启或关闭路况广播
	 * isOpenTrafficeRadio 是否开启路况广播
	 */
	public void openTrafficeRadio(boolean isOpenTrafficeRadio) {
		if(isInitTbtEngineSuccess()){
			if(isOpenTrafficeRadio==true){
				tbt.openTrafficRadio();
			}else {
				tbt.closeTrafficRadio();
			}
		}
	}
	
	/**
	 * Uses an "autonavi" folder on external storage when it is mounted, otherwise the app's
	 * internal files directory; the result becomes tbt.init's path.
	 */
	private String getRoadEnlargePngPath(Context aContext){
		String sdcardPath="";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			sdcardPath=Environment.getExternalStorageDirectory()+"/autonavi";
		}
		else
		{
			sdcardPath=aContext.getFilesDir().getPath();
		}	
		
		return sdcardPath;
	}
	public void isOpenTmc(boolean IsOpen){
		if(isInitTbtEngineSuccess()){
			if(IsOpen==true){
				tbt.openTMC();
			}else {
				tbt.closeTMC();
			}
		}
	}
	//播放导航声音
	private ArrayList<String> soundList=null;
	/**
	 * Synchronized on this, the monitor the sound thread uses when removing entries. Types 2 and 3
	 * are also stored in the traffic history with a yyyyMMddHHmmss timestamp. The list and thread
	 * are created on first use; Thread.MAX_PRIORITY is 10, so the priority set is 5.
	 */
	public synchronized void playNaviSound(int iType,String iMusicStr){
		if(iType==2||iType==3){
			//如果播放路况保存
			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
			Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
			String str  =   formatter.format(curDate);
			final TrafficInfo tInfo=TrafficInfo.NewTrafficInfo(str,iMusicStr);
			
			RTTConnectoHistoryActivity.AddTrafficInfoArray(tInfo, context);
			
		}
		if (soundList != null) {
			soundList.add(iMusicStr);
		} else {
			soundList = new ArrayList<String>();
			soundList.add(iMusicStr);
		}
		if (playSoundThread == null) {
			playSoundThread = new PlaySoundThread();
			playSoundThread.setPriority(Thread.MAX_PRIORITY-5);
			playSoundThread.start();
		}
	}
	private boolean mapMode=true;
	public void setMapNaviMode(boolean isMapMode){
		mapMode=isMapMode;
	}
	public boolean getMapNaviMode(){
		return mapMode;
	}
	
	private boolean isEndNavi=false;
	public void setIsNaviEndMsg(boolean isEndNavi){
		this.isEndNavi=isEndNavi;
	}
	public boolean isNaviEndMsg(){
		return isEndNavi;
	}
	
	/**
	 * true selects simulated guidance and false real GPS guidance; it decides the branches in
	 * route requests, redraws and car position.
	 */
	private boolean IsSimNavi = false;
	// IsSimNavi为true表示模拟导航,false表示实时导航
	public void setIsEmulatorNavi(boolean IsEmulatorNavi) {
		IsSimNavi = IsEmulatorNavi;
	}
	private boolean isPauseNavi=false;
	public boolean isPauseNavi(){
		return isPauseNavi;
	}
	/**
	 * 暂停导航设置 
	 */
	public void setNaviState(boolean isPauseNavi){
		this.isPauseNavi = isPauseNavi;
	}
	
	private boolean isStartNavi=false;
	public boolean isStartingNavi(){
		return this.isStartNavi;
	}
	public void resetStartingNavi(boolean isStartNavi){
		this.isStartNavi=isStartNavi;
	}
	//导航View
	private boolean isNaviView=false;
	public void setIsNaviView(boolean isNaviView){
		this.isNaviView=isNaviView;
	}
	public boolean isNaviView(){
		return isNaviView;
	} 

	/**
	 * Example: 1549 gives 1.549, Math.round(15.49) is 15, so "1.5km"; 2000 gives "2.0km"; 999
	 * gives "999m".
	 */
	public String switchStrFromMeter(int num) {
		String str="";
		if(num>=1000){
			float fdis=num/(float)1000;
			fdis=(float)(Math.round(fdis*10))/10;
			str=new StringBuilder().append(fdis).append("km").toString();
		}else {
			str=new StringBuilder().append(num).append("m").toString();
				
		}
		return str;
	}
	
	/**
	 * Kilometres rounded to one decimal, with no unit appended. Example: 12345 gives "12.3";
	 * 1234567 gives 1234.6, which is at least 1000 and so is rounded to "1235".
	 */
	public String getRestDistance(int dis){
		float km = dis/(float)1000 ;
		km = (float)(Math.round(km*10))/10;
		StringBuilder str=new StringBuilder();
		
		if (km >= 1000) {
			
			int wholeKm = (int) Math.round(km);
			
			str.append(wholeKm);
		} else {
			str.append(km);
		}
		return str.toString();
		
	}
	
	public String getRestTime(int resttime){
		// Whole minutes, truncated. Example: 59 s gives "<1分钟", 150 s gives "2分钟", 3900 s gives 65
		// minutes, shown as "1时5分".
		int counts = resttime / 60;
		String str;
		if (counts < 60) {
			if (counts == 0) {
				str = "<1分钟";
			} else {
				str = new StringBuilder().append(counts).append("分钟").toString();

			}
		} else {
			int hours = counts / 60;
			int minutes = counts % 60;
			str = new StringBuilder().append(hours).append("时").append(minutes)
					.append("分").toString();
		}
		return str;
	}

	public int getDrawableID(String prefixStr, int id) {
		int imageid = 0;
		try {
			// Looks up the R.drawable field named prefix plus number by reflection; for example
			// "prefix" and 3 look for "prefix3". The method returns 0 when no such field exists,
			// after printing the exception.
			Field field = R.drawable.class.getDeclaredField(prefixStr + id);
			imageid = field.getInt(R.drawable.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return imageid;
	}
	
	
	/**
	 * Every 100 ms it drains the queue while it is non-empty, the TTS init state is not 1 and
	 * nothing is playing. The emptiness check in the loop is not locked, so removal checks again
	 * under the lock and yields null if another thread emptied the list.
	 */
	private class PlaySoundThread extends Thread {
		public boolean isRuning = true;
		private String soundStr;
		@Override
		public void run() {
			while (isRuning) {
				try {
					sleep(100);
				} catch (Exception e) {

				}
				// TTS空闲时依次播放队列中的语音
				while (!soundList.isEmpty()
						&& Tts.TTS_GetInitState() != 1
						&& Tts.JniIsPlaying() != 1
						) {
					synchronized (AutoNaviEngine.this) {
						soundStr = soundList.isEmpty() ? null : soundList.remove(0);
					}
					if (soundStr != null) {
						// Speech is started outside the lock, so playNaviSound is not held up
						// while the TTS call runs.
						Tts.TTS_Txt(context, soundStr);
					}
				}
			}
		}
	}
	private PlaySoundThread playSoundThread=null;

	// 坐标换算
	private final int EarthRadiusInMeters = 6378137;
	private final double EarthCircumferenceInMeters = 2 * Math.PI
			* EarthRadiusInMeters;
	private final int PixelsPerTile = 256;
	private final double MinLatitude = -85.0511287798;
	private final double MaxLatitude = 85.0511287798;
	private final double MinLongitude = -180.0;
	private final double MaxLongitude = 180.0;


	/**
	 * Spherical Mercator to world pixels, latitude first. At level 20 mapSize is 256 << 20 =
	 * 268435456. Example: latitude 0 and longitude 0 give 134217728.5 on each axis, truncated to
	 * 134217728, and results are clipped to 0..268435455.
	 */
	private GeoPoint LatLongToPixels(double latitude, double longitude,int levelOfDetail) {
		GeoPoint rPnt = new GeoPoint();
		double latRad = Clip(latitude, MinLatitude, MaxLatitude) * Math.PI / 180;
		double lonRad = Clip(longitude, MinLongitude, MaxLongitude) * Math.PI / 180;

		double sinLatitude = Math.sin(latRad);

		double xMeters = EarthRadiusInMeters * lonRad;
		double yMeters = 3.189068E06
				* Math.log((1 + sinLatitude) / (1 - sinLatitude));
		long mapSize = (long) PixelsPerTile << levelOfDetail;
		double metersPerPixel;

		metersPerPixel = EarthCircumferenceInMeters / mapSize;

		rPnt.x = (int) Clip(
				(EarthCircumferenceInMeters / 2 + xMeters) / metersPerPixel
						+ 0.5, 0, mapSize - 1);

		// The offset is truncated to whole metres before it is divided by the pixel size.
		long offErth = (long) (EarthCircumferenceInMeters / 2 - yMeters);
		rPnt.y = (int) Clip(offErth / metersPerPixel + 0.5, 0, mapSize - 1);

		return rPnt;

	}

	private double Clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	/**
	 * Returns the foot of the perpendicular from (px,py) onto the segment, or the nearer endpoint
	 * when the foot lies outside it. Vertical and horizontal segments are handled first to avoid
	 * an infinite or zero slope, and a zero-length segment takes the vertical branch and returns
	 * its endpoint.
	 */
	private Point getPointToLine(int stx, int sty, int endx, int endy,int px, int py) {
		Point pt = new Point();
		int dx = endx - stx;
		int dy = endy - sty;

		if (dx == 0) {
			pt.x = stx;
			pt.y = py;
			if (pt.y < Math.min(sty, endy) || pt.y > Math.max(sty, endy)) {
				if (Math.abs(pt.y - endy) > Math.abs(pt.y - sty)) {
					pt.y = sty;
				} else {
					pt.y = endy;
				}
			}
			return pt;
		}
		if (dy == 0) {
			pt.x = px;
			pt.y = sty;
			if (pt.x < Math.min(stx, endx) || pt.x > Math.max(stx, endx)) {
				if (Math.abs(pt.x - endx) > Math.abs(pt.x - stx)) {
					pt.x = stx;
				} else {
					pt.x = endx;
				}
			}
			return pt;
		}

		// Intersection of y = k(x - stx) + sty with its perpendicular through (px,py). Example:
		// segment (0,0)-(10,10) and point (10,0) give k = 1, x = 10/2 = 5 and y = 5.
		double k = (double) dy / (double) dx;
		double x = (k * k * stx + (py - sty) * k + px) / (k * k + 1);
		double y = k * (x - stx) + sty;
		pt.x = (int) x;
		pt.y = (int) y;

		if (x < Math.min(stx, endx) || x > Math.max(stx, endx)
				|| y < Math.min(sty, endy) || y > Math.max(sty, endy)) {
			// sqrt of a square is the absolute value, so this compares city-block distances.
			// Example: for (0,0)-(10,10) and point (20,20), the foot (20,20) gives st 40 and end
			// 20, so the result is (10,10).
			double st = Math.sqrt((x - stx) * (x - stx)) + Math.sqrt((y - sty) * (y - sty));
			double end = Math.sqrt((x - endx) * (x - endx)) + Math.sqrt((y - endy) * (y - endy));
			if (st < end) {
				pt.x = stx;
				pt.y = sty;
			} else {
				pt.x = endx;
				pt.y = endy;
			}
		}
		return pt;
	}
	/**
	 * Cancels each registered request and its timeout, then empties the list, so each request is
	 * cancelled only once.
	 */
	public void cancelNetWork(){
		int iLength = autoNaviRequestArray.size();
		for(int i = 0 ;i < iLength ;i++){
			AutoNaviHttpRequest _httpRequest = autoNaviRequestArray.get(i);
			if(_httpRequest!= null ){
				_httpRequest.cancelRequest();
				_httpRequest.cancelHttpTimeOut();
			}
		}
		autoNaviRequestArray.clear();
	}
	
	/**
	 * Returns the shared snapedPos object, whose values change with the next path split or reset.
	 */
	public GeoPoint getCarSnapPoint(){
		return snapedPos;
	}
	
	/**
	 * Index of the nearest vertex counted from the start of the whole route: the points of all
	 * earlier segments plus the index inside the current one. Example: earlier segments of 5 and 7
	 * points with nearest j = 3 give 15; -1 when no route is stored.
	 */
	private int getCurentLinkNum() {
		PointList[] pointList = getPointListArray();
		if (pointList == null) {
			return -1;
		}
		int iLength = pointList.length;
		if (iLength < 1) {
			return -1;
		}
		Point linePoint = new Point();
		snapedPos.x = 0;
		snapedPos.y = 0;
		
		GeoPoint curP = new GeoPoint();
		GeoPoint endP = new GeoPoint();
		GeoPoint curPos = getAutoNaviMapCenter();
		endP.x = pointList[0].stackPoint[0].x;
		endP.y = pointList[0].stackPoint[0].y;
		mapView.getProjection().toPixels(pointList[0].stackPoint[0], linePoint);
		int TotalLinkNum = 0; 
		int linkNum = 0;
		for (int i = 0; i < stDGNaviInfor.m_CurSegNum; i++) {
			int Num = pointList[i].stackPoint.length;
			TotalLinkNum += Num;
		}
			curP = new GeoPoint();
			double dis = 0;
			curP.x = curPos.x;
			curP.y = curPos.y;
			// 获取该段的点数
			int m_Num = pointList[stDGNaviInfor.m_CurSegNum].stackPoint.length;
			for(int j = 0;  j < m_Num ; j++){
				Point relaPoint = getPointToLine(endP.x, endP.y, pointList[stDGNaviInfor.m_CurSegNum].stackPoint[j].x, pointList[stDGNaviInfor.m_CurSegNum].stackPoint[j].y, curPos.x, curPos.y);
				double disx = relaPoint.x - curPos.x;
				double disy = relaPoint.y - curPos.y;
				double curdis = Math.sqrt((disx * disx) + (disy * disy));// 垂足到小车的距离
				if (j == 0) {
					dis = curdis;
				}
				if (curdis <= dis) {
							dis = curdis;
							linkNum = j;
							curP.x = relaPoint.x;
							curP.y = relaPoint.y;
							snapedPos.x = curP.x;
							snapedPos.y = curP.y;
				}
			}
		return TotalLinkNum+linkNum;
	}
	
	private double lon;
	private double lat;
	/**
	 * -1 means no previous heading yet; first stays true until the first position has been taken
	 * from a fix.
	 */
	private double angle = -1;
	private boolean first = true;
	@SuppressWarnings("deprecation")
	public void onNaviGpsLocationChanged(Location location) {
		NmeaData localStatus = new NmeaData();
		// 记录经纬度 记住速度 此时经纬度
		localStatus.m_Speed = location.getSpeed() * 3.6;
		if (first||localStatus.m_Speed > 1) {
			localStatus.m_Longitude = location.getLongitude();
			localStatus.m_Latitude = location.getLatitude();
			first = false;
		} else {
			localStatus.m_Longitude = lon;
			localStatus.m_Latitude = lat;
		}
		lat = localStatus.m_Latitude;
		lon = localStatus.m_Longitude;
		localStatus.m_Altitude = location.getAltitude();
		localStatus.m_Track = location.getBearing();
		if (angle != -1) {
			// Below 3 km/h the previous heading is kept. Above it, a change over 20° moves only a
			// quarter of the way. Example: previous 10° and bearing 90° give dis -80 and (10 + 20
			// + 360) % 360 = 30°. For 350° to 40°, dis is 310, wrapped to -50, giving 2.5°.
			if (localStatus.m_Speed <= 3) {
				localStatus.m_Track = angle;
			} else {
				double dis = angle - localStatus.m_Track;
				if (dis > 180.0)
					dis -= 360.0;
				else if (dis < -180.0)
					dis += 360.0;
				if (Math.abs(dis) > 20.0)
					localStatus.m_Track = (angle - dis / 4 + 360.0) % 360.0;
			}
			angle = localStatus.m_Track;
		} else {
			
			angle = localStatus.m_Track;
		}
		// Marks the fix as valid, like NMEA status 'A'.
		localStatus.m_ValidChar = 'A';
		Time t = new Time();
		t.set(location.getTime());
		localStatus.m_BJYear = t.year;
		// Time.month is 0-based, hence the +1; the fields use the Time object's default time zone.
		localStatus.m_BJMonth = t.month + 1;
		localStatus.m_BJDay = t.monthDay;
		localStatus.m_BJHour = t.hour;
		localStatus.m_BJMinute = t.minute;
		localStatus.m_BJSecond = t.second;
		if(isInitTbtEngineSuccess()==true){
			if(IsSimNavi == false)
			{
				Message msg = new Message();
				msg.what = Constra.REDRAW;
				if (naviHandler != null) {
					naviHandler.sendMessage(msg);
				}
			}
			tbt.setGPSInfor(1, localStatus.m_Longitude,localStatus.m_Latitude,localStatus.m_Speed,localStatus.m_Track,localStatus.m_BJYear,localStatus.m_BJMonth,localStatus.m_BJDay,localStatus.m_BJHour,localStatus.m_BJMinute,localStatus.m_BJSecond);
    }
	}

	public void createTrafficPanel(int iSize, byte[] bustBKImageInfo){
		if (naviHandler != null) {
			Message tmc_bk_msg = new Message();
			tmc_bk_msg.what = Constra.CREATE_TRAFFIC_PANEL;
			Bundle tmc_bk_bundle = new Bundle();
			tmc_bk_bundle.putInt("TRAFFICPANELSIZE", iSize);
			tmc_bk_bundle.putByteArray("TRAFFICPANELBYTEARRAY", bustBKImageInfo);
			tmc_bk_msg.setData(tmc_bk_bundle);
			naviHandler.sendMessage(tmc_bk_msg);
		}
	}
	
	public void hideTrafficPanel(){
		if (naviHandler != null) {
			naviHandler.sendEmptyMessage(Constra.HIDE_TRAFFIC_PANEL);
		}
	}
	
	
	public void createTmcBar(){
		if(isInitTbtEngineSuccess()==true){
			// Requests a traffic bar covering the whole route, from 0 to the engine's route
			// length.
			TmcBar infoTmc = tbt.createTmcBar(0, getRouteLength());
			if (infoTmc != null) {
				if(naviHandler!=null){
					Message msg= new Message();
					msg.obj=infoTmc;
					msg.what=Constra.CREATE_TMCBAR;
					naviHandler.sendMessage(msg);
				}
			}
		}
		
	}
	
	
	/**
	 * Both crossing images and their sizes go to the handler in a Bundle under fixed keys, which
	 * the handler must read by the same names.
	 */
	public void showRoadEnlargePng(byte[] pCrossBackBuf,byte[] pCrossArrowBuf, int iBackSize, int iArrowSize){
		if (naviHandler != null) {
			Message msg = new Message();
			msg.what = Constra.CREATE_ROAD_ENLARGE_PNG;
			Bundle crossData = new Bundle();
			crossData.putByteArray("BACKGROUNDBYTEARR", pCrossBackBuf);
			crossData.putInt("BACKGROUNDBYTEARRSIZE", iBackSize);
			crossData.putByteArray("ARROWBYTEARR", pCrossArrowBuf);
			crossData.putInt("ARROWBYTEARRSIZE", iArrowSize);
			msg.setData(crossData);
			naviHandler.sendMessage(msg);
		}
	}

	public void hideRoadEnlargePng() {
		if (naviHandler != null) {
			naviHandler.sendEmptyMessage(Constra.HIDE_ROAD_ENLARGE);
		}
	}
}
