/*
 * Builds an SMS that shares a POI, a route or a navigation request. Each public share method
 * checks the SIM state, builds a long URL from the configured share base plus a query of
 * latitude/longitude fields, and stores the message body in text_msg. requestShortUrl sends that
 * URL through ShortUrlModule, and resHandler then calls sendSIMMessage, which puts any returned
 * URL ahead of the body and hands the text to PhoneUtil. text_msg, len_url and res_url are
 * instance state shared across calls, so a new share started before the reply arrives overwrites
 * them. Two static helpers convert pixel coordinates to and from PositionEncoder strings.
 */
package com.autonavi.minimap.intent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.CDPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.ShortUrlModule;
import com.autonavi.minimap.protocol.ass.AssShortURLResponsor;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.PhoneUtil;
import com.autonavi.minimap.util.PositionEncoder;
import com.autonavi.minimap.util.ToastUtil;

public class MessageShared { 
	Activity context_;
	public static String shared_msg_url;
	boolean message_provided;
	String len_url;
	String text_msg = "";
	String res_url = "";
    /**
     * 短串模块
     */
    ShortUrlModule shareModule;
    /**
     * 短串请求响应处理
     */
    Handler resHandler = new Handler() {
        // Handles any message. Only what 1001 with a non-empty result URL sets res_url; otherwise
        // res_url stays empty from requestShortUrl, and the SMS is still sent with just the body.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    AssShortURLResponsor responsor = (AssShortURLResponsor)msg.obj;
                    if(responsor != null) {
                    	String tmp = responsor.getResultUrl();
                    	if(tmp != null && tmp.length() > 0) {
                    		res_url = tmp;
                    	
                    	}
                   }               
                    break;
                default:
            }
            sendSIMMessage();
        }
    };
	/**
	 * Scale between degrees and the integer units passed to PositionEncoder, e.g. 116.4 degrees
	 * becomes 116400000.
	 */
	static int con = 1000000;
	public MessageShared(Activity context ) {
		context_ = context;
		message_provided = false;
		
		// shared_msg_url is static, so the configured base is read once and reused by every later
		// instance.
		if(shared_msg_url == null || shared_msg_url.length() == 0) {
    		shared_msg_url = ConfigerHelper.getInstance(context_).getShareMsgUrl();
    	}
	}
	

	
	/**
	 * Tears down the current request before composing. For example, res_url "u" and text_msg
	 * "Name\nDesc\n" give "u\nName\nDesc\n".
	 */
	void sendSIMMessage() {
		if(shareModule != null){
			shareModule.destroyProgressBar();
        	shareModule.cancelNetwork();
		}
		String final_sms = text_msg;
		if(res_url.length()>0) {
			final_sms = new StringBuilder(res_url).append("\n").append(text_msg).toString();
		}
		PhoneUtil.makeMessage(context_, final_sms);				
	}
	
	
	public void sharePOI(POI poi,String des) {	
		 // message_provided becomes true only when the SIM is READY; nothing below runs otherwise.
		 checkSIMCard();
		if(message_provided) {
			String len_param;
			
			// Three query forms: a POI with an id gives ?p=id,lat,lon,name,addr; the "LocationMe"
			// name with an address gives ?q=lat,lon,addr; anything else gives ?q=lat,lon,name.
			if(poi.mId != null && poi.mId.length() > 0) {
				// Converts level-20 pixels to degrees; pnt.y is latitude and pnt.x longitude, so
				// latitude comes first in the query.
				CDPoint pnt = VirtualEarthProjection.PixelsToLatLong(poi.getX(), poi.getY(), 20);
			    len_param = "?p=" + poi.mId + "," + pnt.y + "," + pnt.x + "," + poi.getmName() + "," + poi.getmAddr();
			    text_msg = new StringBuilder(String.valueOf(poi.getmName())).append("\n").toString();	    
			} else if(poi.getmAddr() != null && context_.getString(R.string.LocationMe).equals(poi.getmName())) {
				CDPoint pnt = VirtualEarthProjection.PixelsToLatLong(poi.getX(), poi.getY(), 20);
			    len_param = "?q=" + pnt.y + "," + pnt.x + "," + poi.getmAddr();
			    text_msg = new StringBuilder(String.valueOf(poi.getmName())).append(":").append(poi.getmAddr()).append("\n").toString();	    			
			}else {
				CDPoint pnt = VirtualEarthProjection.PixelsToLatLong(poi.getX(), poi.getY(), 20);
				String name = poi.getmName();
				if(name == null || name.length() <= 0)	{
					len_param = "?q=" + pnt.y + "," + pnt.x + ",";
				} else {
					len_param = "?q=" + pnt.y + "," + pnt.x + "," + name;
				}    
				// String.valueOf turns a null name into the text "null".
				text_msg = new StringBuilder(String.valueOf(name)).append("\n").toString();	    
			}
			
			
			len_url = new StringBuilder(String.valueOf(shared_msg_url)).append(len_param).toString();
			
			if(des == null) des = "";				
			// Appends the description on its own line after the header, with null treated as
			// empty.
			text_msg = new StringBuilder(text_msg).append(des).append("\n").toString();
			
			
			
			requestShortUrl();     
		}
	}
	
	public void shareRoute(GeoPoint sp,String sname,GeoPoint dp,String dname,int method, int type, String des) {
		checkSIMCard();
		if(message_provided && sp != null && dp != null) {
			
			
			CDPoint pnt1 = VirtualEarthProjection.PixelsToLatLong(sp.x, sp.y, 20);
			CDPoint pnt2 = VirtualEarthProjection.PixelsToLatLong(dp.x, dp.y, 20);
			
			// Default names keep the route query's comma-separated field count fixed.
			if(sname == null || sname.length() <= 0) sname = "指定位置";
			if(dname == null || dname.length() <= 0) dname = "指定位置";
			
			String len_param = "?r=" + pnt1.y + "," + pnt1.x + "," + sname + "," ;	
			len_param += pnt2.y + "," + pnt2.x + "," + dname + ",";
			
			// Negative values become 0, so the query ends with e.g. ",2,0".
			if(method < 0) method = 0;
			if(type < 0 ) type = 0;
			len_param += method + "," + type ;
			if(des == null) des = "";				
			text_msg = new StringBuilder(des).append("\n").toString();	 
			len_url = new StringBuilder(String.valueOf(shared_msg_url)).append(len_param).toString();
			
			requestShortUrl();
			
		}
	}
	

	public void shareNavi(GeoPoint sp,GeoPoint dp,int method, String des) {
		checkSIMCard();
		if(message_provided && sp != null && dp != null) {
		
			CDPoint pnt1 = VirtualEarthProjection.PixelsToLatLong(sp.x, sp.y, 20);
			CDPoint pnt2 = VirtualEarthProjection.PixelsToLatLong(dp.x, dp.y, 20);
			
			String len_param = "?n=" + pnt1.y + "," + pnt1.x + "," ;	
			len_param += pnt2.y + "," + pnt2.x + "," + method;
			
			if(des == null) des = "";				
			text_msg = new StringBuilder(des).append("\n").toString();	 
			len_url = new StringBuilder(String.valueOf(shared_msg_url)).append(len_param).toString();
			
			requestShortUrl();
			
		}
	}

	private void requestShortUrl() {
        // Clearing res_url stops a previous share's URL from being prefixed if this request
        // returns none.
        res_url = "";
        // A new module is made per request; sendSIMMessage destroys its progress bar and cancels
        // its network work.
        shareModule = new ShortUrlModule(context_);

        shareModule.setLongToShortFlag(true);
        shareModule.setParamUrl(len_url);
        shareModule.setHandler(resHandler);
        shareModule.startRequest();
	}
    
    
	public void checkSIMCard() {

		TelephonyManager tm = (TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE);
    	
		// SIM states other than these three match no case and leave message_provided as it was.
		switch(tm.getSimState())
    	{
    	    case TelephonyManager.SIM_STATE_ABSENT:
    	    	message_provided = false;
    	    	ToastUtil.makeToast(context_,R.string.tel_message_absent,1).show();
    	    	break;
    	        
    	    case TelephonyManager.SIM_STATE_READY:
    	    	message_provided = true;
    	    	break;
    	    	
    	    case TelephonyManager.SIM_STATE_UNKNOWN:
    	    	message_provided = false;
    	    	ToastUtil.makeToast(context_,R.string.msg_message_unknow,1).show();
    	    	break;
    	}
    	
    }
	
	/**
	 * Pixels to degrees, then scaled by con and truncated to int before encoding; x is longitude
	 * and y is latitude.
	 */
	public static String getSpStr(long pixelX, long pixelY)
	{
		CDPoint cp = VirtualEarthProjection.PixelsToLatLong(pixelX, pixelY, 20);
        Point p = new Point((int)(cp.x * con), (int)(cp.y * con));
        return new PositionEncoder().LonlatToSP(p.x, p.y);
	}
	
	/**
	 * Reverses getSpStr. Because getSpStr truncated to int, a round trip may land near, not
	 * exactly on, the original pixel.
	 */
	public static GeoPoint getGeoPoint(String spStr)
	{
		Point p = new PositionEncoder().SPToLonlat(spStr);
		CDPoint cp = new CDPoint();
		cp.x = (double)p.x / con;
		cp.y = (double)p.y / con;
		Point p2 = VirtualEarthProjection.LatLongToPixels(cp.y, cp.x, 20);
		return new GeoPoint(p2.x, p2.y);		
	}
}
