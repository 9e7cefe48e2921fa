/*
 * Tracks which callbacks wait for each image URL and keeps a small in-memory bitmap cache.
 * Requesters register with addItem. A message carrying a NetBitmapGetterMessage posted to
 * getHandler() then caches the bitmap and notifies every waiting callback. After notifying, it
 * drops that URL's waiting list. Callers always get their own ARGB_4444 copies, while the cache
 * keeps the originals and recycles them on eviction.
 */
package com.autonavi.minimap.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.autonavi.minimap.net.ImageGetterCallBack;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 文件描述：NettingImageHs。联网图片下载的中转类，包含联网图片获取的结果维护，图片内存缓存。
 */
class NettingImageHs{
	
	/**
	 * Eviction runs only when the table already holds more than this many entries, so the cache
	 * settles at 21 bitmaps.
	 */
	private static final int MAX_CACHESIZE = 20;
	/**
	 * Limit on width times height times two: 160×160 gives 51200 and is cached, while 161×160 is
	 * only handed to callbacks.
	 */
	private static final int CACHE_BITMAPSIZE = 51200;
	
	
	/**
	 * Removes the entry without recycling it, unlike eviction in putBitmapMem.
	 */
	public void deleteCache(String url) {
		cache.remove(url);
	}

	/**
	 * Callbacks waiting per URL; an entry lives from the first addItem until the handler finishes
	 * notifying that URL.
	 */
	private Hashtable<String, ArrayList<ImageGetterCallBack>> nettingImageHs = new Hashtable<String, ArrayList<ImageGetterCallBack>>();
	/** 定义一个缓存 */
	private Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

	private static NettingImageHs instance = null;
	
	/**
	 * Created lazily; mHandler is built in a field initializer, so it is bound to the looper of
	 * the thread that makes the first call.
	 */
	public static NettingImageHs getInstance(){
		if(instance == null){
			instance = new NettingImageHs();
		}
		return instance;
	}
	
	public Handler getHandler(){
		return mHandler;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Codes 1000 and 1001 both report an error to the callbacks, but only 1000 stops at a
			// null entry. Code 1002 caches first, so getFromMemCache can serve the image while
			// callbacks run.
			NetBitmapGetterMessage nbg = (NetBitmapGetterMessage)message.obj;
			ArrayList<ImageGetterCallBack> aList = null;
			switch (message.what) {
			case 1000:
				aList = getList(nbg.url);
				if (aList != null) {
					int i;
					// 遇到空回调时停止分发，并保留请求记录
					for (i = 0; i < aList.size(); i++) {
						if (aList.get(i) == null) {
							break;
						}
						aList.get(i).onNetGetterError();
					}
					if (i >= aList.size()) {
						//分发完后清除请求记录
						aList.clear();
						nettingImageHs.remove(nbg.url);
					}
				}
				return;
			case 1001:
				aList = getList(nbg.url);
				if (aList != null) {
					for (int i = 0; i < aList.size(); i++) {
						aList.get(i).onNetGetterError();
					}
					aList.clear();
					nettingImageHs.remove(nbg.url);
				}
				return;
			case 1002:
				putBitmapMem(nbg.url, nbg.bitmap);
				aList = getList(nbg.url);
				if (aList != null) {
					int i;
					// 每个回调拿到一份图片副本；遇到空回调时停止分发，并保留请求记录
					for (i = 0; i < aList.size(); i++) {
						Bitmap newBitmap = Bitmap.createBitmap(nbg.bitmap.getWidth(), nbg.bitmap.getHeight(), 
								Bitmap.Config.ARGB_4444);
						Canvas c = new Canvas(newBitmap);
						c.drawBitmap(nbg.bitmap, 0, 0, null);
						if (aList.get(i) == null) {
							break;
						}
						aList.get(i).onNetRecivedImage(nbg.url, newBitmap);
					}
					if (i >= aList.size()) {
						aList.clear();
						nettingImageHs.remove(nbg.url);
					}
				}
				return;
			default:
				return;
			}
		}
	};
	public ArrayList<ImageGetterCallBack> getList(String url) {
		return nettingImageHs.get(url);
	}

	/**
	 * True while a URL has a waiting list, even an empty one.
	 */
	public boolean exits(String url) {
		return nettingImageHs.get(url) != null;
	}

	public void removeURL() {
	}
	
	/**
	 * Returns null on a miss; on a hit, a new ARGB_4444 copy, so the caller may recycle it without
	 * harming the cached original.
	 */
	public Bitmap getFromMemCache(String url) {
		Bitmap bmp = null;
		Bitmap newBitmap=null;
		//先从内存缓存中取
		bmp = (Bitmap) cache.get(url);
		if (bmp != null) {
			newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(newBitmap);
			c.drawBitmap(bmp, 0, 0, null);
		}
		return newBitmap;
	}

	public void addItem(String url, ImageGetterCallBack aImageGetterCallBack) {
		ArrayList<ImageGetterCallBack> aList = null;		
		if (exits(url)) {
			aList = nettingImageHs.get(url);
		} else {
			aList = new ArrayList<ImageGetterCallBack>();
			nettingImageHs.put(url, aList);
		}
		// Callbacks are compared by reference, so two distinct objects are both kept even if
		// equal.
		for (int i = 0; i < aList.size(); i++) {
			if(aImageGetterCallBack == aList.get(i)) {
				//同一回调不重复添加
				return;
			}
		}
		aList.add(aImageGetterCallBack);
	}
		
	public void putBitmapMem(String url, Bitmap bitmap) {
		if((bitmap.getWidth()*bitmap.getHeight()*2) <= CACHE_BITMAPSIZE){
			if(cache.size() > MAX_CACHESIZE){
				// Hashtable key order is not insertion order, so the evicted entry is arbitrary
				// rather than the oldest; it is recycled, which is why callers only get copies.
				Enumeration<String> cacheEnum = cache.keys();
				Bitmap bmp=cache.remove(cacheEnum.nextElement());
				if (bmp!=null) {
					bmp.recycle();
				}
				
			}
			// Replaces any bitmap already stored for the URL without recycling the old one.
			cache.put(url, bitmap);
		}
	}

	public NettingImageHs() {
	}
}
