/*
 * Application subclass that holds process-wide state for the app's screens: static fields carry
 * search terms, route endpoints and their flags, geocoder results, splash settings and the latest
 * search and route responders, so any code in the process reads and writes the same values.
 * onCreate turns the app log off, sets up the log collectors and crash handler, and then starts
 * the indoor map API. The instance getters and setters mostly read or assign those same static
 * fields. The map download manager is created lazily through getMapDownloadManager(true);
 * stopMapDownloadManager clears it, so a later call with true builds a new one.
 */
package com.autonavi.amap;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.log.CrashHandler;
import com.autonavi.minimap.log.log.LogRecorder;
import com.autonavi.minimap.log.util.LogUtil;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.ass.AssBusRouteResponsor;
import com.autonavi.minimap.protocol.ass.AssCarRouteResponsor;
import com.autonavi.minimap.protocol.ass.AssPositionSearchResponsor;
import com.autonavi.minimap.update.MapDownloadManager;
import com.autonavi.minimap.update.UpdateActivity;
import com.autonavi.minimap.util.Log;
import com.melridex.amap.MBSPublicOperations;

import java.io.File;
import java.util.List;

/**
 *     在Manifest文件的Application中配置，使用户的变量共享
 */

public class MapStatic extends Application {
    //----------------------Map variable-----------------------------
    public static boolean isDebug = false;
    //----------------------Search variable--------------------------
    public static String searchName = null;
    public static String cityName = null;
    public static String cityCode = null;
    public static POI mCenterPoi = null;
    public static String centerAddr = null;
    public static GeoPoint centerPt = new GeoPoint();
    public static String keyword = null;
    public static String keywordCode = null;
    public static String suggestword = null;
    public static String cateName = null;
    //---------------------Bus variable------------------------------
    public static Bus[] busElementBuf = null;
    //---------------------Car variable------------------------------
    public static GeoPoint fromPt = null;
    public static GeoPoint toPt = null;
    public static int method = 0;
    //---------------------Common variable---------------------------
    public static POI FromPoint = null;
    public static POI ToPoint = null;
    
    /**
     * These from/to flags are read together with FromPoint and ToPoint; whoever sets an endpoint
     * is expected to set its matching flags too.
     */
    public static boolean FromHaveCordinate = false;//from是否有坐标点
    public static boolean ToHaveCordinate = false;//to是否有坐标点

    public static boolean FromSesetCordinate = false;//from是否被手动设置
    public static boolean ToSesetCordinate = false;//to是否被手动设置

	public static boolean ToisGPS = false; //to 轴标点是否为GPS点
	public static boolean FromisGPS = false; //from 轴标点是否为GPS点

	public static boolean ToisTip = false; // to是否为提示词条点
	public static boolean FromisTip = false; // from是否为提示词条点

	public static boolean mFromisPosDetail = false ; // from是否搜索得到的详细词条
	public static boolean mToisPosDetail = false; // to是否搜索得到的详细词条

	/**
	 * fromName and toName start as empty strings rather than null, unlike the city codes below.
	 */
	public static String fromName = "";
    public static String toName = "";
    public static String fromCityCode = null;
    public static String toCityCode = null;

    public static String mSwitchCity = null;
    //---------------------Geocoder variable-------------------------
    public static String address = null;
    public static boolean geoFromGps = false;
    //---------for remove lock---------------------
    public static boolean removelock = false;
    //for geo
    public static float compassValue = 0;
    public static long gpsTime = 0;
    
    public static Rect mMapRect = null;
    
    //for splash activity config
    public static boolean fromBanner = false;
    public static int oldX = 0;
    public static int oldY = 0;
    public static String myPlace = "";
    public static String mapPlace = "";
    public static String myNearPOI = "";
    
    //-----------------
    public static boolean isNeedShowShare = false;
    
    public List<POI> getOldCircumPoiList()
    {
    	return oldCircumPoiList;
    }
    
    public void setOldCircumPoiList(List<POI> viewCirPoiList)
    {
    	oldCircumPoiList = viewCirPoiList;
    }
    /**
     * Unlike the static fields, this list is per Application instance; the setter stores the
     * caller's list reference as given.
     */
    public List<POI> oldCircumPoiList = null;
    /**
     * Stays null until getMapDownloadManager(true) is called, and goes back to null after
     * stopMapDownloadManager.
     */
    private MapDownloadManager mapDownloadManager = null;
    
    public static AssPositionSearchResponsor searchResponsor;//地图搜索
    public static AssPositionSearchResponsor assSearchResponsor;//地图搜索
    public static AssBusRouteResponsor busRouteResponsor;//公交路线查询返回类
    public static AssCarRouteResponsor carRouteResponsor;//汽车路线查询返回类
    
    //用于全局变量存储
    final String szClientId = "YOUR_CLIENT_ID";
    final String szSecretKey = "YOUR_SECRET_KEY";
    final String szRootPath = "autonavi/melridex";
    CrashHandler crashHandler = null;
    @Override
    public void onCreate() {
		// Logs and the crash handler are set up before the indoor map API, so the handler is
		// already registered while that API initializes.
		super.onCreate();
		//初始化Log，默认关闭
		Log.setEnable(false);
		initLogTools();
		initIndoorMap();
    }
    
    
    /**
     * 初始化室内地图API
     */
	public void initIndoorMap() {
		// Passes the application context with the client id, secret key and a relative root folder
		// name for the map API's working files.
		MBSPublicOperations.initMapCtlWithAppContext(getApplicationContext(),
				szClientId, // Mobile key
				szSecretKey, // Mobile key 密钥
				szRootPath // 工作目录结构的根目录 不区分大小写
		);
	}
    
    

	/**
	 * 记录log工具初始化
	 * 
	 */
	public void initLogTools() {
		// The application context is used for every logger, so none of them holds a reference to a
		// short-lived activity.
		Context c = this.getApplicationContext();
		// 使用时从这里取出使用
		// 日志初始化
		LogUtil.getInstance().setContext(c);
		// AMClient 日志收集器初始化 参数为APP名称
		LogUtil.getInstance().initAMClient(c, "amap");
		// 日志收集器初始化
		LogRecorder.getInstance().setContext(c);
		crashHandler = CrashHandler.getInstance();
		//注册异常crash处理器
		crashHandler.init(getApplicationContext());
	}
	
	/**
	 * Returns the static FromPoint, so this reflects a value set from anywhere in the process, not
	 * only through this instance.
	 */
	public POI getFromPoint() {
		return FromPoint;
	}

	public void setFromPoint(POI fromPoint) {
		this.FromPoint = fromPoint;
	}

	public POI getToPoint() {
		return ToPoint;
	}

	public void setToPoint(POI toPoint) {
		this.ToPoint = toPoint;
	}

	/**
	 * 设置公交查询返回结果
	 */
	public void setBusRouteResponsor(AssBusRouteResponsor busRouteResponsor) {
		// Assigns the static field through this, so every caller in the process sees the last
		// responder set.
		this.busRouteResponsor = busRouteResponsor;
	}

	/**
	 * 获取公交查询结果接口类
	 */
	public AssBusRouteResponsor getBusRouteResponsor() {
		return busRouteResponsor;
	}


	/**
	 * 设置汽车路线查询返回接口类
	 */
	public void setCarRouteResponsor(AssCarRouteResponsor carRouteResponsor) {
		this.carRouteResponsor = carRouteResponsor;
	}

	/**
	 * 获取汽车路线查询结果接口类
	 */
	public AssCarRouteResponsor getCarRouteResponsor() {
		return carRouteResponsor;
	}
    
    /**
     * 设置网络请求接口类
     */
    public void setSearchResponsor(AssPositionSearchResponsor searchResponsor)
    {
    	this.searchResponsor = searchResponsor;
    }
    
    /**
     * 获取网络请求接口类
     */
    public AssPositionSearchResponsor getSearchResponsor()
    {
    	return searchResponsor;
    }
    
    
    /**
     * 设置Ass网络请求接口类
     */
    public void setAssSearchResponsor(AssPositionSearchResponsor assSearchResponsor)
    {
    	this.assSearchResponsor = assSearchResponsor;
    }
    
    /**
     * 获取Ass网络请求接口类
     */
    public AssPositionSearchResponsor getAssSearchResponsor()
    {
    	return assSearchResponsor;
    }
    
    
    /**
     * 获取地图下载管理器
     */
    public MapDownloadManager getMapDownloadManager(boolean bCreate) {
        // With bCreate false and no manager yet, this returns null, so callers passing false must
        // handle null.
        if (bCreate && mapDownloadManager == null) {
            mapDownloadManager = new MapDownloadManager(
                    MapStatic.this);
        }
        return mapDownloadManager;
    }
    
    public boolean getMapDownloadManagerIsRunning(){
        // Reports false when no manager exists instead of creating one.
        return mapDownloadManager!=null ? mapDownloadManager.getIsRunning() : false;
    }
    
    /**
     * First asks an existing manager to delete all maps, then removes the plain files, but not
     * subfolders, in the update folder.
     */
    public void DelAllMapDownloadManager(){
        if(mapDownloadManager!=null){
            mapDownloadManager.DeleteAllMap();
        }
        // Any exception here is swallowed; for example, if the folder is missing, listFiles gives
        // null and the resulting loop failure is ignored.
        try{
            File dir=new File(UpdateActivity.GetDIR());
            File[] list=dir.listFiles();
            for(File file:list){
                if(!file.isDirectory()) file.delete();
            }
        }
        catch(Exception e){
        }
    }
    
    
    /**
     * 停止地图下载管理器
     */
    public void stopMapDownloadManager(){
        // Precondition: a manager must exist. Clearing the field lets the next
        // getMapDownloadManager(true) build a fresh manager.
        mapDownloadManager.stop();
        mapDownloadManager = null;
    }
}
