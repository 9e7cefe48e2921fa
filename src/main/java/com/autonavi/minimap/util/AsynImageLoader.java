/*
 * Loads bitmaps for URLs through three tiers: the shared NettingImageHs memory cache, a file cache
 * with one file per URL named by its MD5, and the network. loadBitmap returns at once with a
 * cached bitmap or null; on a full miss it registers the caller's callback and starts an
 * MNImageDataProvider request, and NetImageLoaderCallBack then decodes the bytes, writes them to
 * disk and posts the result to the NettingImageHs handler. loadBitmapSync instead downloads on the
 * calling thread, and cancelLoadBitmapSync can stop that download before its disk write. Decoding
 * subsamples images with a side over 1024 pixels.
 */
package com.autonavi.minimap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;

import com.autonavi.minimap.net.ImageGetterCallBack;
import com.autonavi.minimap.protocol.ImageRequestor;
import com.autonavi.minimap.protocol.ImageResponse;
import com.autonavi.minimap.protocol.MNImageDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * 异步加载网络图片
 */

public class AsynImageLoader {
	// 从网络获取图片
	/** 网络数据线程 **/
	private NettingImageHs mNettingImageHS;
	/** 请求环境 **/
	Context mContext;
	// 获取到图片后的回调
	ImageGetterCallBack mImageGetterCallBack;

	/** 缓存的文件目录 **/
	private static File cacheFileDir;
	/** 图片最大边长，超过则缩略 **/
	private final int IMAGE_MAX_SIZE = 1024;
	/** 同步加载是否取消，主要为了控制下载 **/
	private boolean mIsCancelled = false;
	
	/**
	 * Every construction re-runs checkFileData, and cacheFileDir is static, so the directory
	 * chosen by the most recently constructed instance applies to all instances.
	 */
	public AsynImageLoader(Context context) {
		mContext = context;
		mNettingImageHS = NettingImageHs.getInstance();
		checkFileData();
	}

	/** 设置异步回调，同步加载图片不能设置 **/
	public void setCallBack(ImageGetterCallBack mCallBack) {
		// loadBitmap hands this callback to addItem on each miss; loadBitmapSync never uses it.
		this.mImageGetterCallBack = mCallBack;
	}

	/** 查询文件目录 **/
	private void checkFileData() {
		// 初始化文件目录
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			// External storage is not mounted, so the app's internal cache directory is used, in
			// an imgcache subfolder.
			cacheFileDir = mContext.getCacheDir();
			cacheFileDir = new File(cacheFileDir, "imgcache");
			if (!cacheFileDir.exists()) {// 缓存目录，不存在则创建
				cacheFileDir.mkdir();
			}
		} else {
			// mkdir creates only the last path segment, so autonavi and then imagecache are
			// created one at a time.
			File rootf = android.os.Environment.getExternalStorageDirectory();
			File root = new File(rootf, "autonavi");
			if (!root.exists()) {
				root.mkdir();
			}
			File cache = new File(root, "imagecache");
			if (!cache.exists()) {
				cache.mkdir();
			}
			cacheFileDir = cache;
		}
	}

	/** 根据URL从缓存目录取文件 **/
	public Bitmap getFromCacheFile(String url) {
		Bitmap bitmap = null;
		try {
			/* 转换为RMS文件名 */
			String rmsName = MD5Util.md5(url);
			// Naming the file by the MD5 of the URL maps each URL to one file, the same name that
			// putImageDataToDisk writes and delateBitmap removes.
			File cacheFile = new File(cacheFileDir, rmsName);
			if (cacheFile.exists()) {
				FileInputStream fin = new FileInputStream(cacheFile);
				byte[] bufferByte = new byte[128];
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// Reads the whole file into memory in 128-byte chunks; read returns -1 at end of
				// file.
				while (true) { // 先读出来，保存在内存之中
					int length = fin.read(bufferByte);
					if (length > -1) {// 读取正确，写入到内存
						bout.write(bufferByte, 0, length);
					} else {
						break;
					}
				}
				byte[] imgData = bout.toByteArray();
				bout.close();
				fin.close();
				bitmap = getBitmap(imgData);
			}
		} catch (Exception e) {
			// Any read or decode exception is logged and the method returns null, as it does when
			// no file exists.
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 删除bitmap,先取消下载，如果在内存中，删除，最后在文件中删除 */
	public boolean delateBitmap(String url) {
		/* 转换为RMS文件名 */
		String rmsName = MD5Util.md5(url);
		boolean succ = false;
		// 从下载线程中删除
		mNettingImageHS.deleteCache(url);
		File cacheFile = new File(cacheFileDir, rmsName);
		if (cacheFile.exists()) {
			try {
				succ = cacheFile.delete();
			} catch (Exception e) {
				e.toString();
			}
		}
		return succ;
	}

	/** 异步加载图片 **/
	public Bitmap loadBitmap(String url) {
		Bitmap mBitmap = null;
		mBitmap = mNettingImageHS.getFromMemCache(url);// 先从缓存中取
		if (mBitmap != null) {// 有图片
			return mBitmap;
		} else {
			// 查询该url是否已经存在于下载队列中
			boolean exitInNetting = mNettingImageHS.exits(url);
			// A download for this URL is already pending, so the callback is only added to it and
			// no second request starts.
			if (exitInNetting) {
				mNettingImageHS.addItem(url, mImageGetterCallBack);
				return null;
			}
			mBitmap = getFromCacheFile(url);// 从文件中取
			if (mBitmap != null) {// 文件中存在，把图片放入到缓存中
				// The file bitmap is moved into memory, and the instance the memory cache holds is
				// returned if it kept one; otherwise the decoded bitmap is returned.
				mNettingImageHS.putBitmapMem(url, mBitmap);
				
				Bitmap bm = mNettingImageHS.getFromMemCache(url);
				if(bm != null){
					return bm;
				}else{
					return mBitmap;
				}
				
			} else {// 文件中不存在，从服务器中取
				// 添加一条下载请求
				ImageRequestor imageRequestor = new ImageRequestor(url);
				ImageResponse imageResponse = new ImageResponse();
				MNImageDataProvider imageProvider = new MNImageDataProvider(mContext);
				imageProvider.setRequestor(imageRequestor);
				imageProvider.setResponseor(imageResponse);
				imageProvider.setNetDataCallBack(new NetImageLoaderCallBack(url));
				mNettingImageHS.addItem(url, mImageGetterCallBack);
				imageProvider.startNetRequestor();
				return null;
			}
		}
	}
	
	
	/** 同步加载图片 **/
	public Bitmap loadBitmapSync(String url) {
		Bitmap mBitmap = null;
		mBitmap = mNettingImageHS.getFromMemCache(url);// 先从缓存中取
		if (mBitmap != null) {// 有图片
			return mBitmap;
		} else {
			// Unlike loadBitmap, there is no check for a pending asynchronous download of the same
			// URL.
			mBitmap = getFromCacheFile(url);// 从文件中取
			if (mBitmap != null) {// 文件中存在，把图片放入到缓存中
				mNettingImageHS.putBitmapMem(url, mBitmap);
				
				Bitmap bm =  mNettingImageHS.getFromMemCache(url);
				if(bm != null){
					mBitmap = bm;
				}
				
				return mBitmap;
			} else {
				// 文件中不存在，同步从服务器中取
				byte[] imageData = downloadImage(url);
				if (imageData != null) {
					try {
						// 读入图片来获取图片的尺寸信息
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(imageData, 0, imageData.length,options);
						// 使用inSampleSize来缩略
						BitmapFactory.Options opts = new BitmapFactory.Options();
						int scaleX = 1;
						if (options.outHeight > IMAGE_MAX_SIZE
								|| options.outWidth > IMAGE_MAX_SIZE) {
							// Uses 2 to the power of log2(longest side / 1024), rounded; a
							// 3000x2000 image gives log2(2.93) ≈ 1.55, rounded to 2, so
							// inSampleSize is 4 and the decoded size is about 750x500.
							scaleX = (int) Math
									.pow(2,
											(int) Math
													.round(Math
															.log(IMAGE_MAX_SIZE
																	/ (double) Math
																			.max(options.outHeight,
																					options.outWidth))
															/ Math.log(0.5)));
						}
						opts.inSampleSize = scaleX;
						mBitmap = BitmapFactory.decodeByteArray(imageData, 0,imageData.length, opts);
						
						if (mBitmap != null) {
							// Only the bitmap goes into memory here; downloadImage has already
							// written the bytes to disk unless the load was cancelled.
							mNettingImageHS.putBitmapMem(url, mBitmap);
							
							return mBitmap;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
				// Reached when the download failed or was cancelled, or when decoding returned
				// null, threw, or ran out of memory.
				return null;
			}
		}
	}

	/** 从网络中同步获取图片数据，取消下载 **/
	private byte[] downloadImage(String url) {

		ConnectivityManager mConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetWk = mConnMgr.getActiveNetworkInfo();

		Proxy proxy = null;
		if (mNetWk != null) {
			// On Wi-Fi the proxy stays null, so the connection opens without one.
			if (mNetWk.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
				android.net.Proxy.getHost(mContext);
				android.net.Proxy.getPort(mContext);
			} else {
				// On other network types the system default proxy is used when a host is
				// configured.
				String proxyHost = android.net.Proxy.getDefaultHost();
				int proxyPort = android.net.Proxy.getDefaultPort();
				if (proxyHost != null) {
					InetSocketAddress inetSocketAddress = new InetSocketAddress(
							proxyHost, proxyPort);
					proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
				}
			}
		}
		HttpURLConnection httpURLConnection = null;
		boolean openStream = false;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean cancelled = false;
		byte[] data = null;
		try {
			URL serverUrl = new URL(url);
			if (proxy != null) {
				httpURLConnection = (HttpURLConnection) serverUrl
						.openConnection(proxy);
			} else {
				httpURLConnection = (HttpURLConnection) serverUrl
						.openConnection();
			}
			if (httpURLConnection != null) {
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				inputStream = httpURLConnection.getInputStream();
				byte[] bufferByte = new byte[128];
				// 先读出来，保存在内存之中
				while (true) {
					int length = inputStream.read(bufferByte);
					if (length > -1) {
						baos.write(bufferByte, 0, length);
					} else {
						break;
					}

				}
				data = baos.toByteArray();

				// The cancel flag is checked only after the whole body has been read, so
				// cancelling skips the disk write and the return value but not the transfer.
				if (!mIsCancelled) {
					putImageDataToDisk(url, data);// 下载到文件中
				} else {
					cancelled = true;
				}
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (final Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final Exception e) {
				}
			}
			if (openStream) {
				try {
					outputStream.close();
				} catch (final Exception e) {
				}
			}
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (final Exception e) {
				}
			}
		}
		// Exceptions leave data null; a cancelled download also returns null even though its bytes
		// were read.
		return cancelled ? null : data;
	}

	/** 取图片数据，保存到文件中 **/
	private void putImageDataToDisk(String url, byte[] imageData) {
		try {
			String rmsName = MD5Util.md5(url);
			// Overwrites any earlier cache file for the same URL; exceptions are only logged.
			FileOutputStream fos = new FileOutputStream(new File(cacheFileDir,rmsName));
			fos.write(imageData);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 由于在主线程中操作OOM,集中在此处抓 **/
	private Bitmap getBitmap(byte[] imageData) {
		// A null array, an exception or an OutOfMemoryError all lead to a null return.
		if (imageData != null) {
			try {
				// 读入图片来获取图片的尺寸信息
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes only the bounds into outWidth and outHeight, with no
				// pixel memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length,options);
				// 使用inSampleSize来缩略
				BitmapFactory.Options opts = new BitmapFactory.Options();
				int scaleX = 1;
				if (options.outHeight > IMAGE_MAX_SIZE|| options.outWidth > IMAGE_MAX_SIZE) {
					scaleX = (int) Math.pow(2,
									(int) Math.round(Math.log(IMAGE_MAX_SIZE/ (double) Math.max(options.outHeight,options.outWidth))/ Math.log(0.5)));
				}else{
					// Images within the limit are decoded at their stored pixel size with density
					// scaling turned off.
					opts.inScaled = false;  
					opts.inDensity = 0;  
					opts.inTargetDensity = 0; 
				}
				opts.inSampleSize = scaleX;
				return BitmapFactory.decodeByteArray(imageData, 0,imageData.length, opts);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	public void cancelLoadBitmapSync(boolean isCancelled) {
		// The flag is never reset automatically, so after true every later loadBitmapSync download
		// on this instance returns null until false is passed.
		mIsCancelled = isCancelled;
	}

	/**
	 * Turns provider callbacks into NettingImageHs handler messages carrying a
	 * NetBitmapGetterMessage: 1001 on cancel and 1000 on error, each with a null bitmap, and 1002
	 * with the decoded bitmap on success.
	 */
	class NetImageLoaderCallBack implements MNNetDataCallBack {
		String mImageURL;

		public NetImageLoaderCallBack(String url) {
			mImageURL = url;
		}

		/**
		 * 请求被取消
		 */
		@Override
		public void onNetCanceled(Requestor requestor) {
			NetBitmapGetterMessage nbg = new NetBitmapGetterMessage();
			nbg.bitmap = null;
			// Cancel and error messages take the URL from the requestor, while success uses the
			// URL captured at construction.
			nbg.url = requestor.getURL();
			Message msg = mNettingImageHS.getHandler()
					.obtainMessage(1001, nbg);
			mNettingImageHS.getHandler().sendMessage(msg);
		}

		/**
		 * 数据失败
		 */
		@Override
		public void onNetDataError(Requestor requestor, Responsor response) {
			NetBitmapGetterMessage nbg = new NetBitmapGetterMessage();
			nbg.bitmap = null;
			nbg.url = requestor.getURL();
			Message msg = mNettingImageHS.getHandler()
					.obtainMessage(1000, nbg);
			mNettingImageHS.getHandler().sendMessage(msg);
		}

		/**
		 * 请求结束
		 */
		@Override
		public void onNetDataFinished(Requestor requestor) {

		}

		/**
		 * 请求成功
		 */
		@Override
		public void onNetDataReceived(Requestor requestor, Responsor response) {
			// The cast relies on loadBitmap having set an ImageResponse as the provider's
			// response.
			byte[] imageData = ((ImageResponse) response).imageData;
			Bitmap bmp = getBitmap(imageData);
			// If decoding fails, nothing is cached on disk and no message is sent.
			if (bmp != null) {
				putImageDataToDisk(requestor.getURL(), imageData);// 下载到文件中
				NetBitmapGetterMessage nbg = new NetBitmapGetterMessage();
				nbg.bitmap = bmp;
				nbg.url = mImageURL;
				Message msg = mNettingImageHS.getHandler().obtainMessage(
						1002, nbg);
				mNettingImageHS.getHandler().sendMessage(msg);
			}
		}

		/**
		 * 请求过程
		 */
		@Override
		public void onNetProcess(Requestor requestor, Responsor response,
				int dataSize, int receivedSize) {

		}

	}
}
