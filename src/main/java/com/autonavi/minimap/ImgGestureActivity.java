/*
 * Full-screen image viewer: it reads title$url strings from the launching intent and builds one
 * ImageViewLayout page per URL inside an ImageHorizontalPager. Only the current page and its two
 * neighbours hold bitmaps, and the pager listener moves that window as screens change. The
 * lifecycle callbacks and the listener share mPos, mLength, mUrlList and mIVLayoutList, so
 * handleIntent must run before any of them.
 */
package com.autonavi.minimap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;

import com.autonavi.amap.R;
import com.autonavi.minimap.layout.ImageViewLayout;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.widget.ImageHorizontalPager;

import java.util.ArrayList;

public class ImgGestureActivity extends BaseActivity{
	private Bitmap mErrorBitmap;
	private int mPos = 0;
	private int mLength = 0;
	private ArrayList<String> mUrlList;
	private ImageViewLayout[] mIVLayoutList = null;
	private ImageHorizontalPager flipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.imageview_gesture);
	handleIntent(getIntent());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-fits only the loaded window mPos-1..mPos+1 and skips indices below zero or past the
		// end; e.g. mPos 0 with 3 images adjusts pages 0 and 1.
		for(int i=mPos-1;i<mPos+2;i++)
		{
			if(i!= -1 && i<=mLength-1)
				mIVLayoutList[i].adjustImage();
		}
	}
	
	@Override
	public void onDetachedFromWindow(){
	    if(mErrorBitmap!=null)
	    {
	    mErrorBitmap.recycle();
	    mErrorBitmap = null;
	    }
	}
	
	/**
	 * 默认图片
	 */
	public Bitmap getErrorBitmap(){
		// Decoded on first use and cached; after onDetachedFromWindow recycles it, the next call
		// decodes it again.
		if(mErrorBitmap==null){
			mErrorBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.readerror);
		}
		return mErrorBitmap;
	}
	@Override
	protected void handleIntent(Intent intent) {
		final String[] strs = (String[]) intent.getSerializableExtra("images");
		ArrayList<String> titleList = new ArrayList<String>();
		mUrlList = new ArrayList<String>();
		mPos = 0;
		int count = 0;
		// Each entry must contain '$'; the first one splits title from URL. An entry with an empty
		// URL is dropped without advancing count, so mPos indexes the kept list.
		for (String s: strs){
			int i = s.indexOf("$");
			String title = s.substring(0, i);
			String url = s.substring(i + 1);
			if (url == null || url.equals("")) continue;
			// A URL holding "#010" after its first character picks the start page, and the last
			// such entry wins.
			if (url.indexOf("#010") > 0) mPos = count;
			titleList.add(title);
			mUrlList.add(url);
			count++;
		}
		mLength=mUrlList.size();
		mIVLayoutList = new ImageViewLayout[mLength];
		flipper =  (ImageHorizontalPager) findViewById(R.id.horizontalPager);
		flipper.setOnScreenSwitchListener(onScreenSwitchListener);
		for(int i=0;i<mLength;i++)
		{
			mIVLayoutList[i] = new ImageViewLayout(this);
			flipper.addView(mIVLayoutList[i].getView());
			// The current page loads with true and its neighbours with false; e.g. mPos 3 loads
			// pages 2, 3 and 4 only.
			if(mPos==i)
				mIVLayoutList[i].setBitmap(mUrlList.get(i), true);
			else if(i>mPos-2 && i<mPos+2)
				mIVLayoutList[i].setBitmap(mUrlList.get(i), false);
		}
		flipper.setCurrentScreen(mPos, false);
		}
	
	private final ImageHorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new ImageHorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(final int screen) {			
			// On a real switch the window moves and pages outside it are recycled; br is
			// overwritten in each pass, so only the last recycleBitmap result decides the
			// System.gc call.
			if(mPos!=screen)
			{
				mPos=screen;
				boolean bc = false, br = false;
				for(int i=0;i<mLength;i++)
				{
					if(mPos==i) bc = true;
					if(i>mPos-2 && i<mPos+2){
						mIVLayoutList[i].setBitmap(mUrlList.get(i), bc);
					}
					else {
						br = mIVLayoutList[i].recycleBitmap();
					}
					bc = false;
				}
				if(br) System.gc();
			}
			else{
				try {
						mIVLayoutList[mPos].constaintImage();	
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}

		@Override
		public boolean isImageLeftIn() {
			// The first and last pages answer false without asking their layout.
			if (mPos == 0) return false;
			return mIVLayoutList[mPos].isImageLeftIn();
		}

		@Override
		public boolean isImageRightIn() {
			if (mPos == mLength-1) return false;
			return mIVLayoutList[mPos].isImageRightIn();
		}
	};
	
}
