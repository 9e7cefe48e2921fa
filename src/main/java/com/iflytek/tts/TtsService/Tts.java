/*
 * Drives a native speech engine through one static state flag: TTS_UNINIT, TTS_INITING, TTS_INITED
 * or TTS_FAILED. Only TTS_INITED lets text reach JniSpeak. Initialization finds the voice file on
 * external storage, or in the app files dir when no external storage is mounted. If its size
 * differs from the bundled "Resource.png" asset it is deleted, and a missing file is copied from
 * that asset in 10 KB chunks; a downloaded file whose recorded size equals its current size is
 * used as is. Then the engine is created and given two parameters. TTS_Txt initializes and speaks
 * in one call, InitializeTTsDlg shows a download dialog when initialization leaves the state at
 * TTS_UNINIT, and TTS_Destory tears the engine down on its own thread.
 */
package com.iflytek.tts.TtsService;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.autonavi.minimap.protocol.ass.AssTTSFile_Responsor;
import com.iflytek.tts.DownloadTTSFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class Tts {	
	/**
	 * Read buffer for copying the asset: 10240 bytes per read and write.
	 */
	public static final int MAX_READ_LEN = 1024*10;
	public static final int TTS_INITED = 2;
	public static final int TTS_INITING = 1;
	public static final int TTS_UNINIT = 0;
	public static final int TTS_FAILED = 3;
	public static final String TTS_FILE_NAME = "Resource.irf";
	public static native int JniCreate(String aFileName);
	public static native int JniDestory();
	public static native int JniSetParam(int Res, int Data);
	public static native boolean JniIsCreated();
	public static native int JniIsPlaying();
	public static native int JniGetParam(int Data);
	public static native int JniGetVersion();
	public static native int JniSpeak(String aText);
	public static native int JniStop();
	/**
	 * Shared by every entry point; the init and destroy threads write it as well as callers of
	 * TTS_Txt.
	 */
	private static int InitializeTTsBOOT = TTS_UNINIT; //TTS 初始化标志。
	private static DownloadTTSFile intitialTTSDlg = null;//tts文件引导对话框

	/**
	 * 设置 TTS 初始化标志
	 */
	public static void SetInitializeType(int aInitializeTTsBOOT){
		// The value is stored as given, with no check; the other methods act only on the four TTS_
		// constants.
		InitializeTTsBOOT = aInitializeTTsBOOT;
	}
	
	 /**
	  * 在后台线程中初始化TTS功能。
	  * @param aContext 上下文
	  */
	public static void InitializeTTS(Context aContext){		
		final Context context = aContext;
		// Initialize is static synchronized, so this thread waits while any TTS_Txt or other
		// Initialize call holds the class lock.
		Thread InitializeTTS = new Thread(){		
			public void run() {				
				Initialize(context);				
			}
		};		
		InitializeTTS.start();		
	}    
	/**
	 * 初始化TTS功能，判断是否需要进行tts的引导操作，即是否需要下载TTS文件。
	 * 其中DlgObserver需要在DownloadTTSFile类中实现TTSIntitialType(int aType, Object obj)接口方法
	 * 在obj中实现TTS功能调用。如果初始化操作成功，则执行TTS_Txt(String Txt)调用即可。
	 * aType为对话框返回类型可定义为IDOK和IDCANCEL,obj类型为TTSIntitialDlgObserver,一般确定后事件为TTS_Txt(String Txt)
	 * @param aContext 上下文
	 * @param aObserver 引导对话框确定、取消按钮实现的监听者
	 */
	public static void InitializeTTsDlg(Context aContext,TTSIntitialDlgObserver aObserver){
		// Runs on the caller's thread and may copy the whole asset before returning. The dialog
		// appears only if the state ends at TTS_UNINIT, for example when the download record shows
		// 60 of 100 bytes.
		Initialize(aContext);
		if (InitializeTTsBOOT == TTS_UNINIT) {
			// Cancels any earlier dialog first, so only one dialog is held in intitialTTSDlg.
			if (intitialTTSDlg != null) {
				intitialTTSDlg.cancel();
				intitialTTSDlg=null;
			}
			intitialTTSDlg = new DownloadTTSFile(aContext,aObserver);
			intitialTTSDlg.show();
		}
	}
	/**
	 * 播放TXT文件，但播放文件之前先执行初始化函数,需播放的先判断
	 * @param Txt 需要播放的字符串
	 */
	public synchronized static void TTS_Txt(final Context aContext,String Txt,final TTSIntitialDlgObserver aDlgObserver){
		// The text is spoken only in the TTS_INITED branch. The two other branches show a dialog
		// instead, and TTS_FAILED does nothing.
		if (InitializeTTsBOOT == TTS_UNINIT) {
			InitializeTTsDlg(aContext,aDlgObserver);
		}else if(InitializeTTsBOOT == TTS_INITED){
			JniSpeak(Txt);
		}else if(InitializeTTsBOOT == TTS_INITING){
			if (intitialTTSDlg!=null) {
				intitialTTSDlg.dismiss();
				intitialTTSDlg = null;
			}
			intitialTTSDlg = new DownloadTTSFile(aContext, aDlgObserver);
			intitialTTSDlg.show();
		}		
	}
    /**
     * Takes the same decisions as Initialize but speaks the text on success. If JniCreate throws
     * when there is no download record, the state stays TTS_FAILED here, whereas Initialize falls
     * through to TTS_UNINIT.
     */
    public static synchronized void TTS_Txt(Context aContext,String Txt){    	
    	if (InitializeTTsBOOT == TTS_UNINIT) {
	    	InitializeTTsBOOT = TTS_INITING;
			AssTTSFile_Responsor downItem = AssTTSFile_Responsor.ReadTTSDownFile(aContext);			
			if (downItem == null) {
				File f = new File(GetFileFullName(aContext));
				if (f.exists()) {					
					// 本地文件大小与资源文件不一致时删除
					try {
						long fSize = f.length();
						// openFd throws for an asset stored compressed. That exception is caught
						// and the existing file is kept.
						AssetFileDescriptor osFd = aContext.getAssets().openFd("Resource.png");
						long assFileSize = osFd.getLength();
						if (fSize != assFileSize) {
							f.delete();
						}
					} catch (Exception Exp) {
						Exp.printStackTrace();
					}
				}
				if (f.exists()) {
					try{
						JniCreate(GetFileFullName(aContext));
						JniSetParam(0x0100, 1);
						JniSetParam(0x0500, 20);
						InitializeTTsBOOT = TTS_INITED;
						JniSpeak(Txt);
					}catch(Exception e){						
						e.printStackTrace();	
						InitializeTTsBOOT = TTS_FAILED;
					}
				}else{
					try {
						InputStream  picture = aContext.getAssets().open("Resource.png");
						if (picture!=null) {		    		
								int iRead = 0;		    		
				        		byte[] abPreHead = new byte[MAX_READ_LEN];
				        		File fPath = new File(GetFilePath(aContext));
				        		fPath.mkdirs();  
				        		f.createNewFile();
								// Append mode starts from an empty file here, because f did not
								// exist before createNewFile.
								FileOutputStream os = new FileOutputStream(f, true);			
								while((iRead =picture.read(abPreHead,0,MAX_READ_LEN)) != -1){
									os.write(abPreHead,0,iRead);
									// Adds 10 ms per chunk while holding the class lock; a 1 MB
									// asset needs 103 chunks, so at least about one extra second.
									Thread.sleep(10);
								}
							JniCreate(GetFileFullName(aContext));
							JniSetParam(0x0100, 1);
							JniSetParam(0x0500, 20);
							InitializeTTsBOOT = TTS_INITED;
							JniSpeak(Txt);
			             }
					} catch (Exception e) {
						e.printStackTrace();
						InitializeTTsBOOT = TTS_UNINIT;
					}
				}
			}else{
				// A download counts as complete only when the recorded total equals the bytes
				// received.
				if (downItem.size == downItem.currentSize) {
					File f = new File(GetFileFullName(aContext));
					if (f.exists()) {
						try{
							JniCreate(GetFileFullName(aContext));
							JniSetParam(0x0100, 1);
							JniSetParam(0x0500, 20);
							InitializeTTsBOOT = TTS_INITED;
							JniSpeak(Txt);
							return;
						}catch(Exception e){						
							e.printStackTrace();	
							InitializeTTsBOOT = TTS_FAILED;
						}
					}
				}
				// Reached by every path that does not return early, including after TTS_FAILED, so
				// a retry starts from TTS_UNINIT.
				InitializeTTsBOOT = TTS_UNINIT;								
			}
    	}
    	else if(InitializeTTsBOOT == TTS_INITED){
    		JniSpeak(Txt);
		}
    }
	/**
	 * Closes AudioData before JniDestory and resets the state even if no engine was created. If
	 * either call throws, the exception is ignored and the state is left as it was.
	 */
	public static void TTS_Destory(){		
		Thread destroyThread = new Thread(){
			public void run() {
				  try {
					  if(JniIsCreated()){
						  AudioData.close();
						  JniDestory();
					  }	
					  InitializeTTsBOOT = TTS_UNINIT;
				  } catch (Exception e) {
				}
			}
		};
		destroyThread.setName("RTTaip-Thread");
		destroyThread.start();
	}
	public static void TTS_Stop(){
		// Calls JniStop only while the state is TTS_INITED.
		if (InitializeTTsBOOT==TTS_INITED) {
			JniStop();
		}		
	}
	public static int TTS_GetInitState(){
		return InitializeTTsBOOT;
	}
	static{
		 // Runs when the class is first used, so the Aisound library is loaded before any Jni call
		 // can run.
		 System.loadLibrary("Aisound");	 		
	}	
	/**
	 * Same decisions as the two-argument TTS_Txt, but nothing is spoken. Each success path returns
	 * before the final reset. It holds the same lock as TTS_Txt, so the two never copy the asset
	 * at once.
	 */
	static synchronized private void Initialize(Context aContext){
		if(InitializeTTsBOOT == TTS_UNINIT){
		InitializeTTsBOOT = TTS_INITING;
		AssTTSFile_Responsor downItem = AssTTSFile_Responsor.ReadTTSDownFile(aContext);			
		if (downItem == null) {
			File f = new File(GetFileFullName(aContext));						
			if (f.exists()) {
				// 本地文件大小与资源文件不一致时删除
				try {
					long fSize = f.length();
					AssetFileDescriptor osFd = aContext.getAssets().openFd("Resource.png");
					long assFileSize = osFd.getLength();
					if (fSize != assFileSize) {
						f.delete();
					}
				} catch (Exception Exp) {
					Exp.printStackTrace();
				}
			}
			if (f.exists()) {
				try{
					JniCreate(GetFileFullName(aContext));
					JniSetParam(0x0100, 1);
					JniSetParam(0x0500, 20);
					InitializeTTsBOOT = TTS_INITED;
					return;
				}catch(Exception e){						
					e.printStackTrace();	
					InitializeTTsBOOT = TTS_FAILED;
				}
			}else{
				// Unlike TTS_Txt, the state is reset before the copy. Readers that take no lock,
				// such as TTS_GetInitState, therefore see TTS_UNINIT during the copy.
				InitializeTTsBOOT = TTS_UNINIT;
				f.delete();
				try {
					InputStream  picture = aContext.getAssets().open("Resource.png");
					if (picture!=null) {		    		
							int iRead = 0;		    		
			        		byte[] abPreHead = new byte[MAX_READ_LEN];
			        		File fPath = new File(GetFilePath(aContext));
			        		fPath.mkdirs();  
			        		f.createNewFile();
							FileOutputStream os = new FileOutputStream(f, true);			
							while((iRead =picture.read(abPreHead,0,MAX_READ_LEN)) != -1){
								os.write(abPreHead,0,iRead);
								Thread.sleep(10);
							}
						JniCreate(GetFileFullName(aContext));
						JniSetParam(0x0100, 1);
						JniSetParam(0x0500, 20);
						InitializeTTsBOOT = TTS_INITED;
						return;
		             }
				} catch (Exception e) {
					e.printStackTrace();
					InitializeTTsBOOT = TTS_UNINIT;
				}
			}
		}else{
			// This path does not check that the file exists.
			if (downItem.size == downItem.currentSize) {
				try{
					JniCreate(GetFileFullName(aContext));
					JniSetParam(0x0100, 1);
					JniSetParam(0x0500, 20);
					InitializeTTsBOOT = TTS_INITED;				
					return;
				}catch(Exception e){						
					e.printStackTrace();	
					InitializeTTsBOOT = TTS_FAILED;
				}						
			}					
		}
		// Every path that does not return ends here, so TTS_FAILED never outlasts a call to
		// Initialize.
		InitializeTTsBOOT = TTS_UNINIT;
	  }
	}
	/**
	 * The mount state is checked again on each call. This gives the directory that GetFileFullName
	 * extends with TTS_FILE_NAME, and the two can differ if storage is mounted or removed between
	 * calls.
	 */
	static public String GetFilePath(Context aContext){
		String Path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Path = Environment.getExternalStorageDirectory()+"/autonavi/TTS/";
		}else{
			Path = aContext.getFilesDir()+"/TTS/";
		}			
		return Path;
	}
	static public String GetFileFullName(Context aContext){
		String tmpFileFullName = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			tmpFileFullName = Environment.getExternalStorageDirectory()+"/autonavi/TTS/"+TTS_FILE_NAME;
		}else{
			tmpFileFullName = aContext.getFilesDir()+"/TTS/"+TTS_FILE_NAME;
		}		
		return tmpFileFullName;
	}
}
