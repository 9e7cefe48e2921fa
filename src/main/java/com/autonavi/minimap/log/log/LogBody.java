/*
 * Holds one user-action record for a binary log. It carries an action id built from four numeric
 * parts, an action kind, a time in seconds since a fixed start, the shared session id, a position
 * and optional UTF-8 text. Each new instance stamps its own time, while the start instant and the
 * session id are static and so shared by all records. writeBodyToFile appends the record in
 * big-endian form to a private file, after the header already written there.
 */
package com.autonavi.minimap.log.log;

import android.content.Context;
import android.graphics.Point;

import com.autonavi.minimap.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBody {
	
	/**
	 * Action kinds stored in the one-byte action field.
	 */
	public static final byte ACTION_CLICK = 1;
	public static final byte ACTION_DCLICK = 2;
	public static final byte ACTION_IN    = 3;
	public static final byte ACTION_OUT   = 4;
	public static final byte ACTION_ZOOM_IN = 5;
	public static final byte ACTION_ZOOM_OUT = 6;
	public static final byte ACTION_MOVE  = 7; 
	
	private  int         aid   = 0;    /* 4 byte */
	/**
	 * Static, so setSessionId or setSessionid on any instance changes it for every record; only
	 * its low 32 bits are written.
	 */
	private  static  long    sessionid = 0;
	
	private   int         source = 0;
	public   void  setSource(int source){
		this.source = source;
	}
	private   int         service = 0;
	public  void   setService(int service){
		this.service = service;
	}
	private   int         page = 0;
	public  void   setPage(int page){
		this.page = page;
	}
	private   int         btn = 0;
	public  void   setBtn(int btn){
		this.btn = btn;
	}
	
	private   byte    action = 0;   /* 1 byte */
	private   int        time = 0;     /* 4 byte */
	
	private  int         x = 0;        /* 4 byte */
	private  int         y = 0;         /* 4 byte*/
	private  short    paramLen = 0;   /* 2 byte*/
	private  String   param = null;         /* param.length byte */
	
	private  static  long beginTime = 0;
	
	public  int getAid() {
		// Packs the parts in decimal: source 1, service 2, page 3 and btn 4 give 1020304, so
		// service, page and btn each fit only below 100.
		aid = source*1000000+service*10000+page*100+btn;
		return aid;
	}

	public static   void setSessionId(long id){
		sessionid = id;
	}
	

	public 	void setAction(byte action) {
		this.action = action;
	}
	
	public  void setX(int x) {
		this.x = x;
	}

	public  void setY(int y) {
		this.y = y;
	}

	public  void  setPosition(Point p){
		// Coordinates are scaled by a million, so 116 becomes 116000000; values above 2147 exceed
		// int range.
		this.x = p.x*1000000;
		this.y = p.y*1000000;
	}
	
	public void setParam(String param) {
		this.param = param;
		if(param == null){
		   this.paramLen = 0;
		}else{
			try {
				// Length is the UTF-8 byte count, not the char count, cast to short, so the text
				// must stay within 32767 bytes to fit.
				this.paramLen = (short)param.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public LogBody() {
		// The fixed start instant is parsed once, in the default time zone, and reused; time is
		// whole seconds since it, truncated to int.
		if(beginTime == 0){
			Date d = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				  beginTime  = simpleDateFormat.parse("2011-01-01 00:00:00").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Date d2 = new Date();
		time = (int)((d2.getTime()-beginTime)/1000);
	}

	public  void writeBodyToFile(File file, Context context){
		Log.d("LOGBODY", toString());
		DataOutputStream out;
		try {
			// Appended layout: aid int, action byte, time int, session int, x int, y int and param
			// length short. That is 4+1+4+4+4+4+2 = 23 bytes, followed by the param bytes when the
			// length is non-zero.
			out = new DataOutputStream(context.openFileOutput(file.getName(),Context.MODE_APPEND));
			out.writeInt(getAid());
			out.writeByte(action);
			out.writeInt(time);
			out.writeInt((int)sessionid);
			out.writeInt(x);
			out.writeInt(y);
			out.writeShort(paramLen);
			if(paramLen != 0){
				out.write(param.getBytes("UTF-8"));
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  String toString (){
		return 	 "aid="+getAid()+":action="+action+":time="+time+":x="+x+":y="+y+":param="+param;
	}
	public void setSessionid(long sessionid) {
		LogBody.sessionid = sessionid;
	}

	public long getSessionid() {
		return sessionid;
	}
	
}
