/*
 * Loads a weather forecast for a city, either from a cached file or over the network, and reports
 * each outcome to the subclass as a message on mWeatherHandler. Starting from coordinates,
 * getWeatherInfo stores the count and starts a reverse-geocode request; CityCodeCallBack saves
 * mCityCode and posts 21, and the subclass then calls the city-code overload. That overload first
 * tries getLocalData, which accepts a file named after the city code only if it was modified since
 * today's midnight in GMT+8. Otherwise it starts a network request whose WeatherCallBack posts
 * 1003, while error callbacks post the server's error code. The subclass must set mActivity,
 * LOCAL_DATA_DIR and mWeatherHandler before any request, and onPause cancels the request in
 * flight.
 */
package com.autonavi.minimap.weather;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssReverseGeocodeResponsor;
import com.autonavi.minimap.protocol.ass.AssWeatherRequestor;
import com.autonavi.minimap.protocol.ass.AssWeatherResponsor;
import com.autonavi.minimap.protocol.mps.MpsReverseGeocodeRequestor;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.ProgressDlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 天气预报基类
 * 
 */
public abstract class BaseWeatherActivity extends BaseActivity {

    /**
     * Filled by CityCodeCallBack when reverse geocoding succeeds; the subclass reads it after
     * message 21 arrives.
     */
    public String mCityCode;
    
    /**
     * Both getWeatherInfo overloads store this, so the coordinate path can pass the same count to
     * the second request once the city code is known.
     */
    public String mMaxCount;
    
    /**
     * Both callbacks post to this handler without a null check, so it must exist before any
     * request starts.
     */
    public Handler mWeatherHandler;
    
    public Activity mActivity;
    
    /**
     * Cache directory; each cached entry is a file whose name is exactly the city code.
     */
    public String LOCAL_DATA_DIR;
    
    /**等待dialog*/
    public ProgressDlg dlg;
    
    /**设置等待dialog*/
    public void showProgressBar(String str) {
        // Needs mActivity set, since the dialog is built on it.
        dlg = new ProgressDlg(mActivity, str);
        dlg.show();
    }
    
    /**关闭等待dialog*/
    public void closeProgressBar() {
        // Call only after showProgressBar, because dlg is null until the first dialog is created.
        dlg.dismiss();
    }
    
    
    /**
     * 取得本地缓存文件
     * 
     * @param citycode
     * @return File
     */
    public File getLocalDataFile(String citycode) {
        File file, dirs;
        dirs = new File(LOCAL_DATA_DIR);
        // A linear scan for a file named exactly citycode; a missing entry or a missing directory
        // both return null, which sends the caller to the network.
        if (dirs.exists()) {
            File[] fl = dirs.listFiles();
            for (File f : fl) {
                String name = f.getName();
                if (citycode.equals(name)) {
                    file = f;
                    return file;
                }
            }
        } else {
            // mkdir creates only the last path level and its result is not checked.
            dirs.mkdir();
        }
        return null;
    }
    
    /**
     * 获取天气信息
     * 
     * @param langitude
     * @param latitude
     * @param maxcount
     */
    public void getWeatherInfo(String langitude, String latitude, String maxcount) {
        mMaxCount = maxcount;
        // The weather request itself is issued later by the subclass, after the city code comes
        // back as message 21.
        getCityCode(langitude,latitude);
    }
    
    /**
     * 获取天气信息
     * @param citycode
     * @param maxcount
     */
    public void getWeatherInfo(String citycode, String maxcount) {
        
        mMaxCount = maxcount;
        
        // These two fields are static, so every instance shares them; the subclass reads
        // assWeatherResponsor.list when it handles 1003.
        assWeatherRequestor = new AssWeatherRequestor();
        assWeatherResponsor = new AssWeatherResponsor();
        // The callback must exist before getLocalData runs, because a cache hit calls it directly.
        weatherCallBack = new WeatherCallBack();
        
        assWeatherRequestor.setMaxcount(maxcount);
        assWeatherRequestor.setCityCode(citycode);
        
        assWeatherResponsor.mCityCode = citycode;
        assWeatherResponsor.setLocalDataDir(LOCAL_DATA_DIR);
        
        // On a cache hit the result is delivered synchronously through weatherCallBack, and no
        // progress dialog is shown.
        boolean isLocal = getLocalData(citycode, assWeatherRequestor, assWeatherResponsor);
        
        if (!isLocal) {
            // Replacing netDataProvider means stopNetWork cancels only this newest request.
            netDataProvider = new MNAssDataProvider(mActivity);
            netDataProvider.setRequestor(assWeatherRequestor);
            netDataProvider.setResponseor(assWeatherResponsor);
            netDataProvider.setNetDataCallBack(weatherCallBack);

            netDataProvider.startNetRequestor();
            // The dialog stays up until the handler closes it on a success or error message.
            showProgressBar("正在查询天气信息,请稍候...");
        }
    }
    
    public MNAssDataProvider netDataProvider;
    
    public static AssWeatherRequestor assWeatherRequestor;
    public static AssWeatherResponsor assWeatherResponsor;
    public WeatherCallBack weatherCallBack;
    
    public void stopNetWork() {
        // Cancels whatever request the provider was last set up for; nothing happens if no request
        // was ever started.
        if (netDataProvider != null) {
            netDataProvider.cancel();
        }
    }
    
    /**
     * The subclass handler matches the literal 21, so both values must change together.
     */
    public final int OnCityCodeComplete = 21;
    /**
     * 获取城市编码
     * 
     * @param langitude
     * @param latitude
     */
    public void getCityCode(String langitude,String latitude) {
        
        MpsReverseGeocodeRequestor mpsReverseGeocodeRequestor = new MpsReverseGeocodeRequestor();
        // Integer.valueOf throws NumberFormatException on non-numeric or out-of-range strings,
        // before any request is sent.
        mpsReverseGeocodeRequestor.setGeoPoint(new GeoPoint(Integer.valueOf(langitude), Integer.valueOf(latitude)));
        mpsReverseGeocodeRequestor.setNeedNear(false);
        AssReverseGeocodeResponsor responser = new AssReverseGeocodeResponsor();
        CityCodeCallBack callBack = new CityCodeCallBack();
        
        // Reuses the shared provider field, so a later weather request replaces this one and
        // stopNetWork no longer reaches it.
        netDataProvider = new MNAssDataProvider(mActivity);
        netDataProvider.setRequestor(mpsReverseGeocodeRequestor);
        netDataProvider.setResponseor(responser);
        netDataProvider.setNetDataCallBack(callBack);
        
        netDataProvider.startNetRequestor();
        showProgressBar("正在查询天气信息,请稍候...");
    }
    
    class CityCodeCallBack implements MNNetDataCallBack {
        public CityCodeCallBack() {
            
        }
        @Override
        public void onNetCanceled(Requestor requestor) {
            
        }

        @Override
        public void onNetDataError(Requestor requestor, Responsor response) {
            // The server error code becomes msg.what and the description becomes msg.obj, so the
            // handler tells failures apart by code, for example 4, 5 or 9999.
            Message message = mWeatherHandler.obtainMessage(response.getErrorCode(), response.getErrorDesc());
            mWeatherHandler.sendMessage(message);
        }

        @Override
        public void onNetDataFinished(Requestor requestor) {
            
        }

        @Override
        public void onNetDataReceived(Requestor requestor, Responsor response) {
            // The response is the AssReverseGeocodeResponsor that getCityCode attached to the
            // provider.
            AssReverseGeocodeResponsor  ressponse = (AssReverseGeocodeResponsor) response;
            mCityCode = ressponse.getCityCode();
            // The handler reads the city code from mCityCode rather than from the message, so obj
            // is just an empty string.
            Message message = mWeatherHandler.obtainMessage(OnCityCodeComplete, "");
            mWeatherHandler.sendMessage(message);
        }

        @Override
        public void onNetProcess(Requestor requestor, Responsor response, int totalLen,
                int currentLen) {
            
        }
        
    }

    
    class WeatherCallBack implements MNNetDataCallBack {

        public WeatherCallBack() {
            
        }
        
        @Override
        public void onNetCanceled(Requestor requestor) {
            
        }

        @Override
        public void onNetDataError(Requestor requestor, Responsor response) {
            Message message = mWeatherHandler.obtainMessage(response.getErrorCode(), response.getErrorDesc());
            mWeatherHandler.sendMessage(message);
        }

        @Override
        public void onNetDataFinished(Requestor requestor) {
            
        }

        @Override
        public void onNetDataReceived(Requestor requestor, Responsor response) {
            // 1003 signals weather data for both the cache path and the network path; obj carries
            // the responsor, which is the same object held in the static assWeatherResponsor.
            Message message = mWeatherHandler.obtainMessage(1003);
            message.obj = response;
            mWeatherHandler.sendMessage(message);
        }

        @Override
        public void onNetProcess(Requestor requestor, Responsor response, int totalLen,
                int currentLen) {
            
        }
        
    }
    
    
    /**
     * 拉取本地缓存
     * 
     * @param cityCode
     * @param requestor
     * @param response
     * @return boolean  若拉取到本地数据则true,否则false
     */
    public boolean getLocalData(String cityCode, Requestor requestor, AssWeatherResponsor response) {
        boolean ret = false;
        File localFile = getLocalDataFile(cityCode);
        // A missing or stale file skips parsing and returns false, which triggers a network
        // request.
        if (localFile != null && !isOutDate(localFile)) {
            try {
                InputStream is = new FileInputStream(localFile);
                // Reads the whole file with a single read into a buffer sized by its length, then
                // decodes it as UTF-8 JSON.
                int fileLen = (int) localFile.length();
                byte[] data = new byte[fileLen];
                is.read(data, 0, fileLen);
                JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
                if (response != null) {
                    // Marks the data as coming from the cache before parsing.
                    response.isLocalData = true;
                    response.parseHeader(jsonObject);
                    // Only a header with resultCode 0 counts as a hit; any other code returns
                    // false and the caller falls back to the network.
                    if (response.resultCode == 0) {
                        response.parseData(jsonObject);
                        // Delivers the cached result on the calling thread, through the same path
                        // a network response takes.
                        weatherCallBack.onNetDataReceived(requestor, response);
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return ret;
    }
    
    /**
     * 判断文件是否过期
     * 
     * @param file
     * @return boolean  过期返回true，否则false
     */
    public boolean isOutDate(File file) {
        boolean ret = false;
        // Staleness is judged against calendar days in GMT+8 rather than the device's zone.
        TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
        
        Calendar fileCal = Calendar.getInstance();
        long l = file.lastModified();
        fileCal.setTimeInMillis(l);
        // Setting the zone after the millis keeps the same instant, so the comparison below is
        // unaffected.
        fileCal.setTimeZone(tz);
        
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(tz);
        // The first 10 characters are the yyyy-MM-dd part; adding 00:00:00 and parsing it back
        // gives today's midnight in GMT+8.
        String strY = dateFormat.format(now).substring(0, 10);
        String strHour = "00:00:00";
        String strDate = strY + " " + strHour;
        
        Date dateRes = null;
        try {
            dateRes = dateFormat.parse(strDate);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(dateRes);
        nowCal.setTimeZone(tz);
        
        // Calendar.after compares instants: a file written at 23:59 the previous day is stale,
        // while one written at 00:00:01 today is fresh, and a file written exactly at midnight is
        // also fresh.
        if (nowCal.after(fileCal)) {
            ret = true;
        }

        return ret;
    }
    
    @Override  
    protected void onPause() {  
        // Cancelling on every pause also covers opening the city picker, so no callback arrives
        // while the activity is in the background.
        stopNetWork();  
        super.onPause();  
    }  
}
