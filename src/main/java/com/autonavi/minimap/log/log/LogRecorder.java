/*
 * Collects user-action records in a temporary .logtmp file in the app's private files directory
 * and rolls it over once it passes a size limit. setContext must be called first. It sets the
 * path, fills the header with device id and version, sets the shared session id, and reuses an
 * existing .logtmp or creates one with a header. After each append, a file over 2048 bytes is
 * renamed to .log, queued with LogUtil as type log, and replaced by a fresh .logtmp with its own
 * header.
 */
package com.autonavi.minimap.log.log;

import android.content.Context;
import android.graphics.Point;

import com.autonavi.minimap.log.util.LogUtil;
import com.autonavi.minimap.net.NetworkParam;

import java.io.File;
import java.io.FileFilter;
import java.util.UUID;

public class LogRecorder {
	private   static   LogRecorder instance = null;
	private   static   File logFile;
	private   File tempLogFile;
	private   static File logDirectory;
	private   Context context;
	/**
	 * 2*1024 = 2048 bytes, checked after every append, so a file rolls over on the first record
	 * that pushes it past this.
	 */
	private   final long MAX_LOG_FILE_SIZE = 2*1024l;
	
	private   static String logPath=null;
	private   final String TAG ="LogRecorder";
	final private String msgType = "log";
		
	private LogHead  head;
	private LogBody  body ;
	
	public  LogRecorder(){
		head = new LogHead();
		body = new LogBody();
	}
	
	public  synchronized static  LogRecorder  getInstance(){
	    if (instance == null) {
	    	instance = new LogRecorder();
	    }
	    return instance; 
	}
	
	public   void  setContext(Context activity){
		context   = activity;
		logPath = activity.getFilesDir().getAbsolutePath();
		init();
	}
	
	public     void   init(){
		 NetworkParam np = new NetworkParam(context);
		 head.setImei(np.getDiu());
		 head.setVersion(np.getDiv());
		 LogBody.setSessionId(new NetworkParam(context).getSession());
		 
		 logDirectory =  new File(logPath);
	      //log文件路径是否存在 
	     if(!logDirectory.exists()){
	    	 logDirectory.mkdir();
	     }
	    // A .logtmp left from an earlier run is continued; if several exist, the first one listed
	    // is taken.
	    File[] fileList = logDirectory.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".logtmp");
			}
		});
	    if(fileList!= null && fileList.length>0){
	    	logFile = fileList[0];
	    }else{
	    	logFile  = new  File(logPath,UUID.randomUUID().toString()+".logtmp");
	    	head.writeToFile(logFile, context);
	    }
	}
	
	/**
	 * The rename keeps the UUID part, so abc.logtmp becomes abc.log and is kept in tempLogFile for
	 * the upload queue; a new randomly named .logtmp then gets a header.
	 */
	private    void   createLogFile(){
		String fileName = logFile.getName();
		String str = fileName.substring(0,fileName.indexOf(".logtmp"));
		String newFileName = str+".log";
	   logFile.length();
	   logFile.renameTo(new File(logPath, newFileName));
	   logFile.length();
	   tempLogFile = new File(logPath, newFileName);
	   tempLogFile.length();
	   logFile = new File(logPath+"/"+ UUID.randomUUID().toString()+".logtmp");
	   tempLogFile.length();
	   head.writeToFile(logFile,context);
	}
	
	public boolean isNeedUploadLogFile(){
		return (logFile.length() > MAX_LOG_FILE_SIZE);
	}
	
	
	/**
	 * Builds a fresh LogBody so each record gets its own timestamp; source stays 0, so aid holds
	 * only the service, page and button parts.
	 */
	public  void addLog(int serviceId,int pageId,int btnId ,byte ACTION,  Point screenPoint, String str){
		body = new LogBody();
		body.setService(serviceId);
		body.setPage(pageId);
		body.setBtn(btnId);
		body.setAction(ACTION);
		body.setPosition(screenPoint);
	    body.setParam(str);
		body.writeBodyToFile(logFile, context);
		logFile.length();
		if(isNeedUploadLogFile()){
			createLogFile();
			LogUtil.getInstance().addFile(tempLogFile, msgType);
		}		
	}
	
	/**
	 * Appends a body built by the caller; its time was fixed when that body was constructed.
	 */
	public  void addLog( LogBody body ){
		body.writeBodyToFile(logFile, context);
		logFile.length();
		if(isNeedUploadLogFile()){
			createLogFile();
			LogUtil.getInstance().addFile(tempLogFile, msgType);
		}		
	}
}
