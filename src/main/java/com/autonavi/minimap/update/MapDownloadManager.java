/*
 * Runs map downloads one at a time on a single low-priority background thread. Callers put
 * UpdateItem tasks into mUpdateItemQueue, with mUpdateItemList holding all known tasks, then call
 * startDownload. The thread takes the queue head and resumes its .zip.tmp file over HTTP with a
 * Range request. It then renames the file, unzips it into DIR_MAP and moves on. Progress is
 * broadcast as intents carrying the item index, and each item's mState also serves as the stop
 * signal that the download loop reads. The stream and connection fields are shared, so
 * pauseDownload and delDownload can close them.
 */
package com.autonavi.minimap.update;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ZipEncrypt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 地图下载管理类
 */
public class MapDownloadManager {
	private static final String TAG = "xml";
	private static final int TIMEOUT = 10 * 1000;	// 超时
	private static final int BUFFER_SIZE = 100 * 1024; // 缓冲区大小 
	/**
	 * The unzip target, computed in the constructor; because it is static, the last constructed
	 * manager sets it for all instances.
	 */
	private static String DIR_MAP = null;
	/**
	 * stop clears this to end both the worker's retry loop and its read loop.
	 */
	public boolean mIsRunning = false; // 是否正在运行
	public ArrayList<UpdateItem> mUpdateItemList; // 当前所有任务
	public ArrayList<UpdateItem> mUpdateItemQueue; // 正在下载的任务
	
	private HttpURLConnection objConn = null;
	private RandomAccessFile outputStream = null;
	private InputStream inputStream = null;	// 输入流
	private Context mContext = null;
	private volatile Thread thread = null;
	
	/**
	 * Where the .zip and .zip.tmp files go: VMAP3D in GL map mode, VMAP otherwise, both under
	 * external storage whether or not it is mounted.
	 */
	public static String GetDIR() {
		String dir = Environment.getExternalStorageDirectory() + "/autonavi/VMAP/";
		if(MapContainer.mMode != MapContainer.MODE_GLMAP)
			dir = Environment.getExternalStorageDirectory() + "/autonavi/VMAP/";
		else {
			dir = Environment.getExternalStorageDirectory() + "/autonavi/VMAP3D/";
		}
		return dir;
	}
	
	public MapDownloadManager(Context context) {
		mUpdateItemList = new ArrayList<UpdateItem>();
		mUpdateItemQueue = new ArrayList<UpdateItem>();
		mContext = context;
		DIR_MAP = getMapDir();
	}

	/**
	 * 获取目录 
	 * @return
	 */
	private String getMapDir() {
		String sDir = "";
		// 判断SD卡是否已挂载 
		String storageState = Environment.getExternalStorageState();
		// Mounted storage gives autonavi/mini_mapv2 or mini_mapv3 (chosen by map mode) /vmap,
		// creating each level that is missing; otherwise the app cache directory is used.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			File childFile = new File(file, "autonavi");
			if (!childFile.exists()) {
				childFile.mkdir(); 
			}
			if (MapContainer.mMode != MapContainer.MODE_GLMAP)
				childFile = new File(childFile, "mini_mapv2");
			else
				childFile = new File(childFile, "mini_mapv3");
			
			if (!childFile.exists()) {
				childFile.mkdir();
			}
			childFile = new File(childFile,"vmap");
			if (!childFile.exists()) {
				childFile.mkdir();
			}
			sDir = childFile.toString() + "/";
		} else {
			sDir = mContext.getCacheDir().toString() + "/";
		}
		return sDir;
	}
	
	/**
	 * 下载 
	 * @param tempLocalPath - 临时文件保存路径 
	 * @param updateItem - 下载对象 
	 * @return
	 */
	private  boolean download(String tempLocalPath, UpdateItem updateItem) {
	
		File file = new File(tempLocalPath);
		
		long lStartPos = 0; // 开始点 
		if(file.exists() == false) {
			if(file.getParentFile().exists() == false) {
				file.getParentFile().mkdirs();
			}
			try {
				if (!file.exists())
					file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// An existing temp file's length is the resume point, e.g. a 3 MB leftover continues at
		// byte 3,145,728.
		long lStart = file.length(); // 已下载多少数据
		updateItem.setDownloadedSize(lStart);
		
		int timesOfRetry = 0; // 重试次数 
		
		// Each pass is one attempt; clearing mIsRunning or moving mState off 0 (as delDownload
		// does) ends the loop.
		while(mIsRunning && updateItem.mState == 0) {
			try {
				// 获得远端文件大小 
				long urlFileLong = getRemoteSize(updateItem);
				// A missing or non-positive Content-Length counts as a failed attempt through the
				// catch.
				if(urlFileLong <= 0) {
					throw new IOException("remote size unavailable");
				}
				// 远端资源有更新，将本地缓存重置
				if(urlFileLong != updateItem.lRemoteLength) {
					updateItem.lLocalLength = 0;
					updateItem.lRemoteLength = urlFileLong;
					lStartPos = 0;
				}
	
				URL objURL = new URL(updateItem.getUrl());
				
				objConn = (HttpURLConnection) objURL.openConnection();
				objConn.setRequestMethod("GET");
				objConn.setRequestProperty("Content-Type", "text/xml;"); 
				
				// Compared with the item's expected size: extra data restarts from 0, too little
				// resumes, and an exact match marks the item done and leaves the loop, so the
				// method returns false.
				if(updateItem.getDownloadedSize() > updateItem.getSize()) {
					//重新下载 
					lStartPos = 0;
				}
				else if(updateItem.getDownloadedSize() < updateItem.getSize()) {
					// 没有下载完成，断点下载
					lStartPos = updateItem.getDownloadedSize();
				}
				else {
					// 已经完成下载，退出 
					updateItem.mState = 4;
					break;
				}
				
				if(updateItem.mState != 0) {
					break;
				}
				
				// Requests the rest of the file from lStartPos; the local file is cut to the same
				// offset before writing, so the received bytes line up even if the file held more.
				objConn.setRequestProperty("RANGE", "bytes=" + lStartPos+"-");
				objConn.setConnectTimeout(TIMEOUT);  
				objConn.setReadTimeout(TIMEOUT);
				objConn.setDoOutput(false);
				// 打开输入流
				inputStream = objConn.getInputStream();
				// 随机读写到本地文件
				outputStream = new RandomAccessFile(tempLocalPath, "rw");
				outputStream.setLength(lStartPos);
				outputStream.seek(lStartPos);
	
				byte[] by = new byte[BUFFER_SIZE];
				int c = -1;
				// 发送广播
				Intent intent = new Intent("com.autonavi.minimap.update.UpdateMsg.LOADING");
				intent.putExtra("params", updateItem.getIndex());
				mContext.sendBroadcast(intent);
				int saveNum = 0; // 已下载百分比 
				
				// 循环读取
				while (mIsRunning && (c = inputStream.read(by)) != -1) {
					// 写入到缓冲区
					outputStream.write(by, 0, c);
					Log.i(TAG, "c=" + c);
					// 数据统计 
					updateItem.setDownloadedSize(updateItem.getDownloadedSize() + c);
					if(updateItem.mState == 0) {
						mContext.sendBroadcast(intent);
					}
					
					// Progress is saved whenever the percentage passes the last saved value by
					// more than 2: with size 1000, 31 bytes gives 3% and saves, and the next save
					// needs 6%.
					if (((updateItem.getDownloadedSize() * 100) / updateItem.getSize()) > saveNum + 2) {
						saveNum = (int) ((updateItem.getDownloadedSize() * 100) / updateItem.getSize());
						updateItem.saveJSONObjectToFile();
					}
					// Sleeps 100 ms after every chunk, so at most one 100 KB buffer is written per
					// tenth of a second.
					Thread.sleep(100);
				}
				// Succeeds only when the file on disk matches the expected size exactly; a short
				// stream goes round for another attempt with a new Range.
				if (updateItem.getSize() == file.length() && file.length() != 0) {
					// 下载完成
					updateItem.mState = 4;
					return (timesOfRetry == 5) ? false : true;
				}
			} catch (Exception ex) {
				// Any error, including a failed size check, counts toward the limit of 5 attempts.
				++timesOfRetry;
				ex.printStackTrace();
			}
			finally {
				// 关闭流
				RandomAccessFile os = outputStream;
				InputStream is = inputStream;
				HttpURLConnection conn = objConn;
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
	
			if(timesOfRetry == 5)
				break;
		}
	
		return false;
	}

	// 获取远端资源大小 
	public long getRemoteSize(UpdateItem updateItem) {
		// Opens a separate connection only to read Content-Length; returns -1 on any failure,
		// including a missing or non-numeric header.
		final int REQUEST_CONNECTTIMEOUT = 10 * 1000;	// 超时
		URL objUrl = null;
		long lLength = -1;
		try {
			objUrl = new URL(updateItem.getUrl());
			HttpURLConnection objConn = (HttpURLConnection) objUrl.openConnection();
			objConn.setConnectTimeout(REQUEST_CONNECTTIMEOUT);
			objConn.setReadTimeout(REQUEST_CONNECTTIMEOUT);
			String longoStr = objConn.getHeaderField("Content-Length");
			lLength = Long.parseLong(longoStr);
		} catch (Exception e) {
			if (objUrl == null) {
				Log.d(TAG, "[getRemoteSize]url=null : code=" + updateItem.getCode());
			} else {
				Log.d(TAG, "[getRemoteSize]url=" + objUrl.getPath());
			}
			e.printStackTrace();
		}
		return lLength;
	}
	
	/**
	 * 开始下载 thread 
	 */
	public void startDownload(int index) {
		// While the worker runs it loops until the queue is empty, so an item already queued by
		// the caller will be picked up; only a WAITING broadcast is sent here.
		if (mIsRunning) {
			Intent intent = new Intent("com.autonavi.minimap.update.UpdateMsg.WAITING");
			intent.putExtra("params", index);
			mContext.sendBroadcast(intent);
			return;
		}
		
		thread = new Thread() {
			public void run() {
				mIsRunning = true;
				
				// The head stays in the queue while it downloads, which lets delDownload remove
				// it.
				while(mUpdateItemQueue.size() > 0) {
					UpdateItem updateItem = mUpdateItemQueue.get(0); 
					
					updateItem.mState = 0;
					String name = updateItem.getCode();

					int index = updateItem.getIndex();
					
					String localPath = MapDownloadManager.GetDIR() + name + ".zip";
					
					String tempLocalPath = localPath + ".tmp";
					
					updateItem.saveJSONObjectToFile();
					
					if(download(tempLocalPath, updateItem)) {
						File localFile = new File(localPath);
						new File(tempLocalPath).renameTo(localFile);
						 
						// 发送 
						Intent intent = new Intent("com.autonavi.minimap.update.UpdateMsg.UNZIP");
						intent.putExtra("params", index);
						mContext.sendBroadcast(intent);
						updateItem.mState = 1;
						updateItem.saveJSONObjectToFile();
						if(localFile.exists()) {
							// Extracts into DIR_MAP and then deletes the zip; the SUCCESS
							// broadcast follows.
							ZipEncrypt.unZip(DIR_MAP, localPath);
							new File(localPath).delete();
							Intent ti = new Intent("com.autonavi.minimap.update.UpdateMsg.SUCCESS");
							ti.putExtra("params", index);
							mContext.sendBroadcast(ti);
						}
						updateItem.mState = 4;
						synchronized(mUpdateItemQueue) {
							mUpdateItemQueue.remove(updateItem);
						}

						// 通知刷新列表 
						Intent intent3 = new Intent("com.autonavi.minimap.update.UpdateMsg.UPDATELISTVIEW");
						intent3.putExtra("params", index);
						mContext.sendBroadcast(intent3);
						
						updateItem.saveJSONObjectToFile();
					} else if (mUpdateItemQueue.contains(updateItem)) {
						break;
					}
				}
				
				mIsRunning = false;
			}
		};
		
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		
		Intent intent = new Intent("com.autonavi.minimap.update.UpdateMsg.LOADING");
		intent.putExtra("params", index);
		mContext.sendBroadcast(intent);
	}
	
	// 暂停 
	public void pauseDownload(int index) {
		// Closes the shared streams and connection and clears the fields; mState is not changed
		// here, so any state change a pause needs is left to the caller.
		try {
			// 关闭流
			if (inputStream != null) {
				inputStream.close();
			}
			
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
	    }
		
		if (objConn != null)
			objConn.disconnect();
		
		inputStream = null;
		outputStream = null;
		objConn = null;
		
		Intent intent = new Intent("com.autonavi.minimap.update.UpdateMsg.PAUSE");
		intent.putExtra("params", index);
		mContext.sendBroadcast(intent);
		
		return;
	}
	
	// 删除地图缓存 
	public void delDownload(UpdateItem updateItem) {
		// State 3 ends the download loop for this item before it leaves both lists.
		updateItem.mState = 3;
		synchronized(mUpdateItemQueue) {
			mUpdateItemQueue.remove(updateItem);
		}
		
		synchronized (mUpdateItemList) {
			mUpdateItemList.remove(updateItem);
		}
		
		pauseDownload(updateItem.getIndex());
		
		String delFile = updateItem.getFileName();
		// Deletes the item's file and its .dt companion; failures are only logged.
		String delFileDt = delFile + ".dt";
		
		if (null != delFile && delFile.length() > 0) {
			try {
				File f = new File(delFile);
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != delFileDt && delFileDt.length() > 0) {
			try {
				File f = new File(delFileDt);
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	// 强制停止 
	public void stop() {
		// The queue is cleared first, so the worker finds it empty after the current attempt.
		mUpdateItemQueue.clear();
		mIsRunning = false;
	}

	public boolean getIsRunning() {
		return mIsRunning;
	}
	
	// 删除所有 
	public void DeleteAllMap() {
		// delDownload removes each item from both lists, so both loops shrink to empty.
		while(mUpdateItemQueue.size() > 0) {
			UpdateItem ui = mUpdateItemQueue.get(0);
			delDownload(ui);
		}
		
		while(mUpdateItemList.size() > 0) {
			UpdateItem ui = mUpdateItemList.get(0);
			delDownload(ui);
		}
		
		//将对应的缓存也删了
		UpdateActivity.DeleteAllCache(mContext);
		// Every city in UpdateActivity.mAllCity, whose entries must be DownProvince objects, goes
		// back to not-downloaded (-1).
		for (int i = 0; i < UpdateActivity.mAllCity.size(); ++i) {
			DownProvince dp = (DownProvince) UpdateActivity.mAllCity.get(i);
			for (int j = 0; j < dp.mUpdateAllCity.size(); ++j) {
				DownCity dc = dp.mUpdateAllCity.get(j);
				dc.mState = -1;
			}
		}
	}
}
