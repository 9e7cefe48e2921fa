/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it records the
 * app version, writes the stack trace and every cause to a log on external storage, and appends
 * the same text to a private error log. It then shuts down the TTS engine and passes the crash on
 * to the handler that was installed before. At init, a background thread zips the private error
 * log and POSTs it to a crash-log URL built from the configured server address and device
 * parameters, going through a gateway proxy on a WAP network. Older .cr report files can be mailed
 * one by one through an ACTION_SEND intent. init must run first, since every path reads the stored
 * Context.
 */
package com.autonavi.minimap.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.minimap.log.pos.PosRecorder;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Log;
import com.iflytek.tts.TtsService.Tts;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
	public static final boolean DEBUG = true;
	public static final String TAG   = "CrashHandler";
	private static final String VERSION_NAME      = "versionName";
	private static final String VERSION_CODE      = "versionCode";
	private static final String STACK_TRACE            = "STACK_TRACE";
	private  static final String CRASH_REPORTER_EXTENSION = ".cr";
	/**
	 * Lazily created singleton; getInstance does no locking, so the first call should come from
	 * one thread.
	 */
	private static CrashHandler INSTANCE;
	private Context mContext;
	private Properties mDeviceCrashInfo = new Properties();
	/**
	 * Handler that was the default before init; crashes are forwarded to it so its normal crash
	 * behaviour still runs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private final String mailAddress = "crash@reports.example";
	AlertDialog.Builder dialog;
	public String errorText ="";
	/**
	 * Network kind found by the upload thread: 0 means no usable network and no upload, 1 means a
	 * WAP APN reached through a proxy, 2 means any other available network.
	 */
	int mIsWap = 0;
	/**
	 * Set only on an HTTP 200 reply in getWapUrlData; the upload thread reads it to decide whether
	 * the error log may be deleted.
	 */
	private boolean mUploaded = false;
	Looper looper;
	private final Handler mUpdateHandler = new Handler();
	
	private CrashHandler() {
	}
		
	public static CrashHandler getInstance(){
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();	
		}
		
		return INSTANCE;
	}
	
	/**
	 * Must be called with a Context before any crash: it stores the Context, remembers the
	 * previous default handler, installs this one and starts the background upload of errors saved
	 * on earlier runs.
	 */
	public void init (Context ctx){
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		upDataErrorTxt();
	}
	
	/** 
     * 当UncaughtException发生时会转入该重写的方法来处理 
     */ 
	public void uncaughtException(Thread thread, Throwable ex){
		// For a non-null throwable handleException returns false, so after logging the crash still
		// reaches the previous handler; a null throwable stops here.
		if(!handleException(ex)&&mDefaultHandler !=null){ 
            // 如果用户没有处理则让系统默认的异常处理器来处理 
            mDefaultHandler.uncaughtException(thread, ex); 
        }
	}
	
	private boolean handleException(Throwable ex) {
		if (ex == null){
			return true;
		}
		ex.getLocalizedMessage();
		// Version info is gathered first. The trace text is then written to external storage, and
		// the same text, wrapped in brackets, is appended to the private error log that the next
		// start uploads.
		collectCrashDeviceInfo(mContext);
		errorText = saveCrashInfoToFile(ex);
		Log.d("Fatal Exception",errorText);
		saveDataToErrorFile("["+errorText+"]");
		// Releases the speech engine before the process is handed to the default handler.
		Tts.TTS_Destory();
		
		return false; 
	}
	
	private void upDataErrorTxt()
	{
		new Thread(){
			public void run(){
				// Runs on its own thread because it opens a network connection; the network type
				// is classified first, since it decides both whether to upload and how.
				ConnectivityManager cManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				if( info != null && info.isAvailable()){
					mIsWap = 2;
					String extName = info.getExtraInfo();
					if(extName != null && extName.length() > 0)
					{
						// An extra-info name equal to cmwap in any case selects the proxy path;
						// any other available network uses a direct connection.
						if(extName.toLowerCase().equals("cmwap")){
							mIsWap = 1;
						}
					}
				}
				
				NetworkParam np = new NetworkParam(mContext);
				StringBuffer sb = new StringBuffer();
				// Device parameters become query fields, so the URL reads
				// <server>?t=crashlog&e=errorpost&div=..&dip=..&dic=..&diu=..
				sb.append("&div=" + np.getDiv() + "&dip=" + np.getDip() + "&dic="
						+ np.getDic() + "&diu="+ np.getDiu());
				String s = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key);
				String url = s + "?t=crashlog&e=errorpost"+ sb;
				String errorFile = mContext.getFilesDir().getAbsolutePath();
				errorFile += "/autonavi_error_log.txt";
				File errorF = new File(errorFile);
				String zipFile = "";
				try{
					// The log is compressed before sending; a failure here is only printed and the
					// upload goes on with the path returned so far.
					zipFile = PosRecorder.fileZip(errorF);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				File zipF = new File(zipFile);
				mUploaded = false;
				if(mIsWap == 1){
					getWapUrlData(url,true,zipF);
				}else if(mIsWap == 2){
					getWapUrlData(url,false,zipF);
				}
				// The zip is removed on every run. The log is removed only once it was sent, so an
				// unsent log is retried on a later run.
				if (mUploaded) {
					errorF.delete();
				}
				zipF.delete();
			}
		}.start();		
	}
	
	/**
	 * Appends one entry with writeUTF, so each record is a two-byte length followed by modified
	 * UTF-8. An entry over 65535 encoded bytes makes writeUTF throw, and that is caught silently.
	 * The returned path stays empty if opening or writing fails.
	 */
	private String saveDataToErrorFile(String aSaveData){
		String zipFile = "";
		FileOutputStream fileOut;
		try{
			fileOut = mContext.openFileOutput("autonavi_error_log.txt",Context.MODE_APPEND);
		    DataOutputStream out = new DataOutputStream(fileOut);
		    out.writeUTF(aSaveData);
			out.close();
			zipFile = mContext.getFilesDir().getAbsolutePath();
			zipFile += "/autonavi_error_log.txt";
		}catch(Exception e)
		{
			
		}
		return zipFile;
	}
	
	/**
	 * POSTs the zip file as the request body and does nothing when the file is missing. On the WAP
	 * path the host is cut out of the URL and sent in X-Online-Host, while the request goes to a
	 * fixed gateway with the same path.
	 */
	private void getWapUrlData(String sendUrl, boolean isWap, File zipFile){
		if (zipFile.isFile()) {
			try {
				HttpURLConnection httpconn = null;
				if (isWap) {
					String sov = sendUrl;
					// Once the scheme is stripped, the text before the first slash is the host,
					// and the rest, slash included, is the path and query; with no slash the path
					// stays empty.
					if(sendUrl.indexOf("http://")>=0){
						sov = sendUrl.substring(7);
					}
					String temp = "";
					int tempi = sov.indexOf("/");
					if (tempi >= 0) {
						temp = sov.substring(tempi, sov.length());
						sov = sov.substring(0, tempi);
					}
					String tempUrl = "http://10.0.0.172:80" + temp;

					URL url = new URL(tempUrl);
					httpconn = (HttpURLConnection) url
							.openConnection();
					httpconn.setRequestProperty("X-Online-Host", sov);
				} else {
					URL url = new URL(sendUrl);
					httpconn = (HttpURLConnection) url
							.openConnection();
				}
				httpconn.setUseCaches(false);
				httpconn.setConnectTimeout(10000);

				if (zipFile.isFile()) {
					httpconn.setDoOutput(true);
					httpconn.setUseCaches(false);
					httpconn.setConnectTimeout(10000);
					httpconn.setRequestMethod("POST");
					httpconn.setRequestProperty("Charset", "UTF-8");
					httpconn.setRequestProperty("Content-Type", "zip");

					// Opening the output stream starts the request, so every header must already
					// be set; the file is copied in 2048-byte chunks.
					DataOutputStream outStream = new DataOutputStream(
							httpconn.getOutputStream());
					FileInputStream fis = new FileInputStream(zipFile);
					int aa = 0;
					byte bb[] = new byte[2048];
					while ((aa = fis.read(bb)) != -1) {
						outStream.write(bb, 0, aa);
					}
					fis.close();
					outStream.close();
				}

				httpconn.connect();
				int code = httpconn.getResponseCode();
				// Only status 200 marks the upload as done; up to the first 128 reply bytes are
				// read and not used.
				if (code == 200) {
					mUploaded = true;
					InputStream inStr = httpconn.getInputStream();
					byte[] tem = new byte[128];
					int mk = inStr.read(tem, 0, 128);
					String temp = new String(tem);
					temp = temp.substring(0, mk);
					inStr.close();
				}
				httpconn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 
	* 发送以前保存的错误报告 
	*/
	public void sendPreviousReportsToServer() { 
		sendCrashReportsToServer(mContext); 
	}

	/** 
	* 把错误报告通过邮件发送,包含新产生的和以前没发送的. 
	*/ 
	private void sendCrashReportsToServer(Context ctx) {
		// Names are sorted through a TreeSet before mailing; each file is deleted right after its
		// mail intent starts, whether or not reading it succeeded.
		String[] crFiles = getCrashReportFiles(ctx); 
		if (crFiles != null && crFiles.length > 0) {
			TreeSet<String> sortedFiles = new TreeSet<String>(); 
			sortedFiles.addAll(Arrays.asList(crFiles)); 
			for (String fileName : sortedFiles) { 
				File cr = new File(ctx.getFilesDir(), fileName); 
				postReportByMail(cr); 
				cr.delete();// 删除已发送的报告 
			}
		} 
	}
	
	private void sendCrashReportsToServerByMail(Context ctx) {
	}
	
	private  void postReport(File file) {
	}
	
	private void postReportByMail(File file){   
      // Builds a mail intent to the fixed report address with a fixed subject, carrying the file's
      // text.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});   
      intent.putExtra(Intent.EXTRA_SUBJECT, "Get a new crash report");   
       StringBuffer report = new StringBuffer();
       char[] read = new char[256];
       try {
			// The file is opened by name from the app's private files and read in 256-char chunks
			// with the default charset; a read failure leaves the body with whatever was read so
			// far.
			InputStream is = mContext.openFileInput(file.getName());
			InputStreamReader isr = new InputStreamReader(is);
			int count;
			while((count = isr.read(read)) > 0){
				report.append(read, 0, count);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
      // The whole report text is sent as the mail body.
      intent.putExtra(Intent.EXTRA_TEXT, report.toString());
      mContext.startActivity(intent);
    }

	/** 
	 * 获取错误报告文件名 
	 * @param ctx 
	 * @return 
	 */
	private String[] getCrashReportFiles(Context ctx) { 
		// Returns bare names, not paths, of files ending in .cr; the result may be null when the
		// directory can't be listed.
		File filesDir = ctx.getFilesDir(); 
		FilenameFilter filter = new FilenameFilter() { 
			public boolean accept(File dir, String name) { 
				return name.endsWith(CRASH_REPORTER_EXTENSION); 
			} 
		}; 
		return filesDir.list(filter); 
	}

	/** 
	 * 保存错误信息到文件中 
	 * @param ex 
	 * @return
	 */ 
	private String saveCrashInfoToFile(Throwable ex) { 
		// Prints the throwable and then each cause in the chain in turn, so nested causes appear
		// again as separate traces.
		Writer info = new StringWriter(); 
		PrintWriter printWriter = new PrintWriter(info); 
		ex.printStackTrace(printWriter); 
		Throwable cause = ex.getCause(); 
		while (cause != null) { 
			cause.printStackTrace(printWriter); 
			cause = cause.getCause(); 
		} 
		String result = info.toString(); 
		printWriter.close(); 
		mDeviceCrashInfo.put(STACK_TRACE, result);
		// Epoch milliseconds are put straight before the trace with no separator: a time of 1234
		// and trace X give 1234X.
		long timestamp = System.currentTimeMillis();
		LotToFile(timestamp+result,"autonavi_error_log.txt");
		return timestamp + result;
	}
	
	/**
	 * 输出日志到文件
	 * 
	 * @param content
	 */
	public void LotToFile(String content, String aFileName) {

		// Appends to a file at the root of external storage, followed by a dashed separator line;
		// nothing is written when no directory is returned.
		String fileName = GetFileDir();
		if (fileName != null) {
			fileName += "/" + aFileName;

			try {
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(content);
				writer.write("\r\n-------------------\r\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * 返回当前存储的路径
	 * 
	 * @return
	 */
	public String GetFileDir() {
		// Gives the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		if (sdDir == null)
			return null;
		return sdDir.toString();

	}
	
	/** 
     * 收集程序崩溃的设备信息
     */ 
	public void collectCrashDeviceInfo(Context ctx) { 
		try {
			PackageManager pm = ctx.getPackageManager();
			// Stores versionName, or "not set" when absent, and versionCode in the crash
			// properties; a lookup failure is only printed.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				mDeviceCrashInfo.put(VERSION_NAME, pi.versionName == null ? "not set": pi.versionName);
				mDeviceCrashInfo.put(VERSION_CODE, pi.versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Build.class.getDeclaredFields();
	}
	
	private boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {		
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
