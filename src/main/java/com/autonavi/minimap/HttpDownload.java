/*
 * Downloads one URL at a time with HTTP GET into a file on a background thread and reports
 * progress as integer status codes. The codes are 5 for progress, 6 for complete, 7 once the
 * worker finishes, -1 for a request error and -2 for a write error. Every report spawns an
 * HttpThread that posts an HttpRunnable to a Handler bound to the constructing thread. That
 * Handler updates or cancels a progress notification, opens the finished file by its extension and
 * forwards the code to an optional HttpObserver. iaStatusType holds the last code and decides
 * whether SendUrl accepts a new request. Static helpers split paths and write files.
 */
package com.autonavi.minimap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.autonavi.amap.R;
import com.autonavi.minimap.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpDownload {
	private NotificationManager iNotificationManager;
	private Notification iNotification = null;
	@SuppressWarnings("unused")
	private Button download_cation;
	/**
	 * The same id is used for notify and cancel, so each instance updates a single notification in
	 * place.
	 */
	private int notification_id = 19172439;
	private String sendUrl = "";
	/**
	 * Chooses progress granularity in inputstreamtofile: 100 steps when true, 33 otherwise.
	 */
	private boolean isWap = false;
	private String saveFileName = "";
	private HttpObserver httpObse = null;
	private String postData = "";
	/**
	 * Polled once per buffer read, so a stop takes effect within about 1024 bytes.
	 */
	private boolean isStop = false;
	private long iCurrentLong;
	private long iMaxLong;
	private Activity iActivity = null;

	private View.OnClickListener download_cation_listener = new View.OnClickListener() {// 监听器

		public void onClick(View v) {
			stopCurrentDownload();
		}
	};

	// 回传SendUrl执行结果
	private final Handler backHttpTypeAndData = new Handler();

	// http上次返回状态
	private int iaStatusType;

	public HttpDownload(Activity aActivity) {

		iActivity = aActivity;
		// 1 is one of the states SendUrl accepts, so the first request always passes the state
		// check.
		iaStatusType = 1;
	}

	public void stopCurrentDownload() {
		isStop = true;
		stopNotification();
	}

	// 功能：异步发送HTTP请求成功，SendUrl立即返回，执行结果通过回调返回。
	// caution：不能在同一时间访问多个URL。只有上一请求返回结果后，才可以访问下一URL
	/*
	 * 参数1: HTTP访问的URL 参数2: 消息监听类，得到发送后的回调接口 参数3:保存文件名 参数4:POST数据
	 * 
	 * 返回参数bool: true成功， false失败
	 */
	public boolean SendUrl(String aUrl, HttpObserver aHttpCallback,
			String aFullName, String aPostData) {
		if ((aFullName.length() > 0)
				&& (aUrl.length() > 7)
				&& ((iaStatusType == 7) || (iaStatusType == 1)
						|| (iaStatusType == -1) || (iaStatusType == -2))) {

			sendUrl = aUrl;
			saveFileName = aFullName;
			httpObse = aHttpCallback;
			postData = aPostData;
			isStop = false;
			// The directory is everything before the last separator, e.g. "/sdcard/dl/a.apk" gives
			// "/sdcard/dl".
			String fileDir = getFileNameOrDir(aFullName, true);
			mkDir(fileDir);
			NetworkOperation();
			return true;
		}
		return false;
	}

	public void SendUrl(String aUrl, HttpObserver aHttpCallback,
			String aFullName) {
		SendUrl(aUrl, aHttpCallback, aFullName, "");
		// The notification is created after the worker thread starts, and regardless of whether
		// the request was accepted.
		newNotification();
	}

	// 下载文件专用
	public void SendUrl(String aUrl, String aFullName) {
		SendUrl(aUrl, null, aFullName, "");
		newNotification();

	}

	// 消息处理 thread
	private void SendBackhttptatus(int aStatusType, long aCurrentLong,
			long aMaxLong) {
		// These fields are written on the worker thread; the values are also copied into the
		// HttpThread, so a later report cannot change one already queued.
		iaStatusType = aStatusType;
		iCurrentLong = aCurrentLong;
		iMaxLong = aMaxLong;

		//新线程更新notification;
		Thread t = null;
		
		t=new HttpThread(iaStatusType, iCurrentLong, iMaxLong, saveFileName);
		t.start();
		
	}

	/**
	 * ===============================网络通讯相关操作========================
	 */
	// 网络操作
	/*
	 * 采用多线程函数，SendUrl立即返回
	 */
	protected void NetworkOperation() {
			Thread t = null;

			t = new Thread() {
				@Override
				public void run() {
					DownloadFileGET();
					// Sent after DownloadFileGET returns, whatever its outcome, so the recorded
					// status ends as 7 after success, error or stop.
					SendBackhttptatus(7, 0, 0);
				}
			};
			t.start();
	}

	/**
	 * ================文件操作相关函数===================
	 */
	// 获取SD卡根目录
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录;
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return null;
		}
	}

	// 建立下载文件目录
	public static void mkDir(String sDir) {
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	// 获取文件后缀名
	public static String getFileExtensionName(String aFileName) {
		String extensionNam = "";
		// 从文件名末尾往前，直到遇到符号"."为止
		for (int i = aFileName.length() - 1; i > 0; i--) {
			if (aFileName.charAt(i) == '.') {
				extensionNam = aFileName.substring(i + 1);
				break;
			}
		}
		return extensionNam;
	}

	public static String getFileName(String aFileFullName) {
		return getFileNameOrDir(aFileFullName, false);
	}

	// 获取FileName或目录
	public static String getFileNameOrDir(String aFileFullName, boolean isDir) {
		String tempFile = "";
		String fileName = "";
		String fileDir = "";
		int urlParameters = aFileFullName.indexOf("?");
		if (urlParameters > 0) {
			tempFile = aFileFullName.substring(0, urlParameters);// 去掉"?"后的参数
		} else {
			tempFile = aFileFullName;
		}
		/*
		 * 从文件名末尾往前，直到遇到符号"/"或"\"为止 '/'支持url 、'\\'本地文件
		 */
		for (int i = tempFile.length() - 1; i > 0; i--) {
			char tempChar = tempFile.charAt(i);
			if ((tempChar == '/') || (tempChar == '\\')) {
				if (isDir) {
					fileDir = tempFile.substring(0, i);
				} else {
					fileName = tempFile.substring(i + 1);
				}
				break;
			}
		}
		if (isDir) {
			return fileDir;
		} else {
			return fileName;
		}
	}

	// 把buf写入文件
	public static long inByteToFile(String aFileName, byte[] buf, int bufL) {
		// Appends to the file, creating it if needed, and returns its length after the write, or
		// -1 on an IOException.
		try {
			File file = new File(aFileName);
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file, true);
			fout.write(buf, 0, bufL);
			long fileLong = file.length();
			fout.close();

			return fileLong;
		} catch (IOException ex) {

		}
		return -1;
	}

	// 把流写入文件
	private void inputstreamtofile(InputStream ins, String aFileName, long fileLong) {
		try {
			File file = new File(aFileName);
			file.createNewFile();

			FileOutputStream os = new FileOutputStream(file);
			long tz = 0;
			if(isWap){
				// tz is the byte step between progress reports. For example, 3300 bytes with isWap
				// false gives tz 100, so reports come at 100, 200 and so on. An unknown length of
				// -1 gives tz 0, so every buffer triggers a report.
				tz = fileLong/100;//每1%更新一次进度
			}else{
				tz = fileLong/33;//约每3%更新一次进度
			}
			long nextTz = tz;
			long index = 0;
			byte[] buffer = new byte[1024];
			// Reports 0 of the full length before the first read.
			SendBackhttptatus(5, index, fileLong);
			while (true) {
				int bytesRead = ins.read(buffer,0,1024);
				if (bytesRead == -1)
					break;
				// Returning here skips status 6, so a stopped download ends with only the 7 sent
				// by NetworkOperation.
				if (isStop) {
					return;
				}
				os.write(buffer,0,bytesRead);
				index += bytesRead;
				if (index >= nextTz ) {
					nextTz += tz;
					SendBackhttptatus(5, index,fileLong);
				}
			}
			// 6 makes the handler open the file and cancel the notification.
			SendBackhttptatus(6, index, fileLong);
			os.close();
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial file is deleted on any error, and -2 cancels the notification.
			new File(aFileName).delete();
			// 下载异常
			SendBackhttptatus(-2, 0, 0);
		}
	}

	public static void openFile(String aFullName, Activity aActivity) {
		String name = getFileName(aFullName);
		name = name.toLowerCase();
		// Extensions are matched as substrings anywhere in the lower-cased name. Image types are
		// built from the real extension, e.g. "pic.jpg" gives "image/jpg". Names matching no case
		// are not opened.
		if (name.indexOf(".mp3") >= 0 || name.indexOf(".wav") >= 0) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			String fullName="file://" + aFullName;
			Uri uri = Uri.parse(fullName);
			it.setDataAndType(uri, "audio/mp3");
			aActivity.startActivity(it);
		} else if (name.indexOf(".png") >= 0 || name.indexOf(".jpg") >= 0
				|| name.indexOf(".gif") >= 0 || name.indexOf(".bmp") >= 0) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			String fullName="file://" + aFullName;
			Uri uri = Uri.parse(fullName);
			String fileType = "image/"+ getFileExtensionName(name);
			it.setDataAndType(uri, fileType);
			aActivity.startActivity(it);
		} else if (name.indexOf(".apk") >= 0) {
			String fileName = "file://" + aFullName;
			Uri installUri = Uri.parse(fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(installUri,
					"application/vnd.android.package-archive");
			aActivity.startActivity(intent);
		}
	}

	/**
	 * ========================================================
	 */
	// 设置Notification
	public void setNotification(long aCurrentLong, long aMaxLong) {
		int inotifyProgress = 0;
		if (aMaxLong > 0) {
			// For example, 512 of 2048 bytes gives 25. The value is capped at 100 and stays 0 when
			// the total is unknown or zero.
			inotifyProgress = (int) (aCurrentLong * 100 / aMaxLong);
			if (inotifyProgress > 100) {
				inotifyProgress = 100;
			}
		}
		iNotification.contentView.setProgressBar(R.id.download_progress_bar,
				100, inotifyProgress, false);
		// Progress updates are silent, unlike the initial notification, which uses DEFAULT_SOUND.
		iNotification.defaults = 0;
		iNotification.contentView.setTextViewText(R.id.down_txt,
				new StringBuilder().append(inotifyProgress).append("％")
						.toString());
		// 设置Notification信息
		iNotificationManager.notify(notification_id, iNotification);

	}

	public void newNotification() {
		if (iNotification != null) {
			iNotification = null;
		}
		iNotification = new Notification(R.anim.stat_icon0, "正在下载更新",
				System.currentTimeMillis());
		// 指定视图
		iNotification.contentView = new RemoteViews(iActivity.getPackageName(),
				R.layout.notification);
		iNotification.contentView.setProgressBar(R.id.download_progress_bar,
				100, 0, false);
		iNotification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_NO_CLEAR keeps the user from dismissing it, so only stopNotification removes it.
		iNotification.flags = Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(); // 点击该通知后要跳转的Activity
		// The intent is empty, so tapping the notification opens nothing.
		PendingIntent contentIntent = PendingIntent.getActivity(iActivity, 0,
				notificationIntent, 0);
		iNotification.contentIntent = contentIntent;
		// 获得通知管理器
		iNotificationManager = (NotificationManager) iActivity
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 设置Notification信息
		iNotificationManager.notify(notification_id, iNotification);
	}

	public void stopNotification() {
		// 获得通知管理器
		iNotificationManager = (NotificationManager) iActivity
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 取消Notification
		iNotificationManager.cancel(notification_id);
	}

	/**
	 * Runs on the Handler's thread. Codes 6, 5, -1 and -2 drive the notification and file opening;
	 * 7 is only forwarded to the observer. Exceptions, including a failing observer, are
	 * swallowed.
	 */
	class HttpRunnable implements Runnable {
		public int iStatusTypeRunnable;
		public long iCurrentLongRunnable;
		public long iMaxLongRunnable;
		public String iFullNameRunnable;

		// 构造函数
		public HttpRunnable(int aStatusType, long aCurrentLong, long aMaxLong,
				String aFullName) {
			iStatusTypeRunnable = aStatusType;
			iCurrentLongRunnable = aCurrentLong;
			iMaxLongRunnable = aMaxLong;
			iFullNameRunnable = aFullName;
		}

		// 线程启动
		public void run() {
			try {
				//下载完成，打开文件
				if (6 == iStatusTypeRunnable) {
					openFile(iFullNameRunnable,iActivity);
					stopNotification();
				}else if(5 == iStatusTypeRunnable){
					//更新notification
					setNotification(iCurrentLongRunnable,iMaxLongRunnable);
				}else if(-1 == iStatusTypeRunnable || -2 == iStatusTypeRunnable){
					//网络异常，下载异常；停止notification
					stopNotification();
				}
				if(httpObse != null)
				httpObse.httpObserverType(iStatusTypeRunnable,iCurrentLongRunnable,iMaxLongRunnable,iFullNameRunnable);
				
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Exists only to post an HttpRunnable carrying its copied values to backHttpTypeAndData.
	 */
	class HttpThread extends Thread {
		public int iStatusTypeThread;
		public long iCurrentLongThread;
		public long iMaxLongThread;
		public String iFullNameThread;

		// 构造函数
		public HttpThread(int aStatusType, long aCurrentLong, long aMaxLong,
				String aFullName) {
			iStatusTypeThread = aStatusType;
			iCurrentLongThread = aCurrentLong;
			iMaxLongThread = aMaxLong;
			iFullNameThread = aFullName;
		}

		// 线程启动
		public void run() {
			Runnable httpStatusHandlerResults = new HttpRunnable(
				iStatusTypeThread, iCurrentLongThread, iMaxLongThread,
				iFullNameThread);
			backHttpTypeAndData.post(httpStatusHandlerResults);
		}
	}

	/**
	 * Does nothing when there is no active network; in that case the only report is the 7 that
	 * follows. Only the non-Wi-Fi branch can create proxy, so only that branch sends the request
	 * through a proxy.
	 */
	@SuppressWarnings("null")
	public void DownloadFileGET() {
		Context iContext = iActivity;
		Proxy proxy = null;
		ConnectivityManager ConnMgr = (ConnectivityManager) iContext
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ConnMgr.getActiveNetworkInfo();
		
		if(info != null){
			String proxyHost = null;
			int proxyPort = 0;
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				proxyHost = android.net.Proxy.getHost(iContext);
				proxyPort = android.net.Proxy.getPort(iContext);
			}else{
				proxyHost = android.net.Proxy.getDefaultHost();
				proxyPort = android.net.Proxy.getDefaultPort();
				if (proxyHost != null) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				}
			}
			
			InputStream inputStreamTmp = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// 20-second connection and socket-read timeouts.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpHost proxyhost = null;
				
				if(proxy != null){
					proxyhost = new HttpHost(proxyHost, proxyPort);	
					httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyhost);	
				}
				//http get 方式 request
				HttpGet httpget = new HttpGet(sendUrl);
	
				if (httpclient != null) {
					HttpResponse httpresponse = httpclient.execute(httpget);
					int httpCode = httpresponse.getStatusLine().getStatusCode();
					// Only 200 and 206 are written to disk. Any other code returns with no error
					// status, leaving the 7 from NetworkOperation as the only report.
					if (httpCode == HttpStatus.SC_OK ||httpCode == HttpStatus.SC_PARTIAL_CONTENT ) {
						HttpEntity entity = httpresponse.getEntity();
						// Can be -1 when the server sends no length; see the step calculation in
						// inputstreamtofile.
						long dataLong = entity.getContentLength();
						// 最初显示
						SendBackhttptatus(5, 0, 0);
						// 请求数据流
						InputStream inStr = entity.getContent();
						File file = new File(saveFileName);
						// Any old file at the path is deleted first, so a failed download never
						// leaves stale content behind.
						file.delete();// 删除原文件
						inputstreamtofile(inStr, saveFileName, dataLong);
						inStr.close();
						
					}
				}
			} catch (Exception e) {
				Log.i("xml", e.toString());
				// 网络异常
				SendBackhttptatus(-1, 0, 0);
			}finally{
				try {
					if(inputStreamTmp != null)
						inputStreamTmp.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
