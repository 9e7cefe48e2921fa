/*
 * Static helpers for the traffic radar feature. They read the assist URL from configuration, check
 * whether the GPS provider is enabled, and prompt the user to open location settings. They also
 * read and persist the radar on/off switch under the key "type" through
 * RTTConnectoHistoryActivity, and switch the navigation engine's traffic radio to match. The
 * history data is initialized before the switch is read.
 */
package com.autonavi.minimap.rttapi;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.autonavi.minimap.RTTConnectoHistoryActivity;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.navi.AutoNaviEngine;

public class RTTapi {
    /**
     * 
     * 功能:获得辅 助开关信息返回URL
     * 
     * ASSstrTrafficRequestUri. 获得辅 助开关信息返回URL
     */
    public static String ASSstrTrafficRequestUri(Context mContext){
        // Returns whatever value the configuration holds for the assist URL key.
        String url = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key);
        return url ;
    }
    
    /**
     * 
     * 功能:初始化交通雷达历史数据，并判断GPS是否打开
     * 
     * InitializeRTTapi. 
     */
    public static boolean InitializeRTTapi(Context aContext)
    {
    	// Loads the stored history data before the "type" switch is read further down.
    	RTTConnectoHistoryActivity.InitializeRTTapiHistoryData(aContext);
    	LocationManager manager = (LocationManager)  aContext.getSystemService( Context.LOCATION_SERVICE );
        // Returns false only when the GPS provider is disabled. Otherwise both branches below
        // return true, so the stored switch value does not change the result.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            return false;
        }else {   
    	String result= RTTConnectoHistoryActivity.getData(aContext,"type");
		if ( result.equals( "on" ) ) {
			 return true;
		}
		else {
			return true;
		}
    }
	  
    }
    

    /**
     * 
     * 功能:用于初始化时，如果gps不通显示提示框
     * 
     * InitializeRTTapiGpsDialog. 
     */
    public static boolean InitializeRTTapiGpsDialog(final Context aContext)
    {
    	RTTConnectoHistoryActivity.InitializeRTTapiHistoryData(aContext);
    	LocationManager manager = (LocationManager)  aContext.getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                // 请求GPS服务
        	try {
        		// The positive button opens the system location settings and the negative button
        		// only closes the dialog. The GPS check itself is not repeated afterwards.
        		new CustomDialog(aContext).setDlgTitle( "注意" )
        	    .setMsg( "交通雷达需要GPS设备，目前GPS设备已关闭，现在是否打开?" )
        	    .setPositiveButton( "确定", new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {  
        					Intent it = 
        					new Intent ("android.settings.LOCATION_SOURCE_SETTINGS");
        					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when aContext is not
        					// an Activity.
        					it . setFlags (Intent.FLAG_ACTIVITY_NEW_TASK );
        					aContext.startActivity (it);  
        				}
        		
        	    }).setNegativeButton("取消", null).show();
        		} catch ( Exception e ) {
        	    e.printStackTrace();
        	    
        	}
        	// Returns false whenever GPS is off, whether or not the dialog could be shown.
        	return false;
        }else {   
        	// With GPS on, this runs the history and GPS initialization, ignores its result, and
        	// reports success.
        	InitializeRTTapi(aContext);
        	return true;
        }
    	
    }
    
    
    /**
     * 
     * 功能:得到交通雷达开关状态
     * 
     * GetRTTType. 得到交通雷达开关状态
     */
    public static boolean GetRTTType(Context aContext)
    {
    	String result= RTTConnectoHistoryActivity.getData(aContext,"type");
		// Only the exact stored string "on" counts as enabled; any other value reads as off.
		if ( result.equals( "on" ) ) {
			return true;
		}else {
			return false;
		}
    }
    
    /**
     * 
     * 功能:设置交通雷达开关状态
     * 
     * SetRTTType. 设置交通雷达开关状态
     */
    public static void SetRTTType(Context aContext,boolean aType)
    {
    	if ( aType ) {
        	// The engine is initialized on demand before the radio is switched. The state is then
        	// saved so that GetRTTType reflects the change.
        	if ( !AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
        		AutoNaviEngine.getInstance().initNaviEngine(aContext);
        	}
        	AutoNaviEngine.getInstance().openTrafficeRadio(true);
            RTTConnectoHistoryActivity.saveData(aContext, "type",
    				"on");    		  
    	}else {
        	if ( !AutoNaviEngine.getInstance().isInitTbtEngineSuccess()) {
        		AutoNaviEngine.getInstance().initNaviEngine(aContext);
        	}
        	AutoNaviEngine.getInstance().openTrafficeRadio(false);
            RTTConnectoHistoryActivity.saveData(aContext, "type",
    				"off");    		  
    	}
	}

}
