/*
 * Shows one image, either decoded from a local file path or fetched from a URL through
 * AsynImageLoader, inside a frame that holds an ImageView and a centered small ProgressBar. The
 * setters decide the source: a string without "http" is treated as a file path and decoded here,
 * anything else is stored in imageURL and loaded by loadImage. mBitmapDrawable is the shared
 * state: loadImage fetches only while it is null, clearBitmap and a hidden window recycle its
 * bitmap and null it, and a window turning visible again rebuilds it from localPath or the URL.
 * mRoundPx, set by the setters, controls whether the result is cut to rounded corners.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.net.ImageGetterCallBack;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ResUtil;

public class WebImageView extends FrameLayout {
	ImageView mImageView;
	ProgressBar mProgressBar;
	/**
	 * Wraps the bitmap being shown; null means nothing is loaded, which is what lets loadImage and
	 * onWindowVisibilityChanged fetch again.
	 */
	BitmapDrawable mBitmapDrawable;
	String imageURL;
	Context mContext;
	public boolean showProgressBar = true;
	/**
	 * Corner radius in pixels; 0 keeps square corners and switches setBitmap to center-crop
	 * scaling.
	 */
	private float mRoundPx; // 圆角
	/**
	 * Last map URL built by setWebImageFromPoi, compared to skip reloading the same map.
	 */
	private String oldUrl = "";
	private boolean animEnable;
	/**
	 * Set only for file sources and cleared for URL sources, so a visible window reloads from
	 * whichever was set last.
	 */
	private String localPath;

	public WebImageView(Context aContext) {
		super(aContext);
		mContext = aContext;
		init();
	}
	public WebImageView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		// Falls back to 1 pixel of padding on every side when the attribute is absent; a given
		// android:padding is already applied by the View constructor.
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "padding") == null) {
			setPadding(1, 1, 1, 1);
		}
		mContext = aContext;
		// The unqualified "src" attribute supplies a starting URL, loaded once the window becomes
		// visible.
		imageURL = attrs.getAttributeValue(null, "src");
		init();
	}
	
	public void init()
	{
		// The constructors call init before setAnimationEnable can run, so the field is still
		// false there; the animation and initial GONE state apply only if init is called again
		// after enabling it.
		if(animEnable){
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.web_image_show);
			setAnimation(anim);
			setVisibility(View.GONE);
		}
		
		//添加子view
		LayoutParams LP_FF = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView = new ImageView(mContext);
		mImageView.setVisibility(View.GONE);
		mImageView.setLayoutParams(LP_FF);
		addView(mImageView);
		
		LayoutParams lpPb = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleSmall);
		mProgressBar.setLayoutParams(lpPb);
		int nPading = ResUtil.dipToPixel(getContext(), 15);
		mProgressBar.setPadding(nPading, nPading, nPading, nPading);
		
		// Partly transparent white backdrop shown until setBitmap replaces it.
		setBackgroundColor(0xbaffffff);
		addView(mProgressBar);

		// 默认不下载，view可见才开始下载图片
		mProgressBar.setVisibility(View.GONE);
	}

	public void setWebImageURL(String aURL) {
		// Resets rounding; the current drawable is not cleared, so loadImage fetches only if no
		// bitmap is held.
		mRoundPx = 0.0f;
		imageURL = aURL;
		localPath = null;
		loadImage(false);
	}

	public void setWebImageFromPoi(int imageWidth, int imageHeight,
			int mapLevel, POI poiPoint, Context context) {
		// 截取图片默认显示中心点
		String imgUrl = new NetworkParam(context).getAssServerUrl() +"?t=getmap"
				+ "&config=WMAP&showLogo=false&icons=amap_80&content=map";
		imgUrl += "&width=" + imageWidth + "&height=" + imageHeight + "&xs="
				+ poiPoint.getX() + "&ys=" + poiPoint.getY() + "&maplevel="
				+ mapLevel;
		// Unchanged map parameters leave the shown bitmap alone; a new URL first clears and
		// recycles it so loadImage sees a null drawable and fetches.
		if(!oldUrl.equals(imgUrl)){
			oldUrl = imgUrl;
			clearBitmap();
			setWebImageURL(imgUrl);
		}
	}
	
	/**
	 * The radius and default background are applied before the check, so a rejected URL still
	 * shows the default image.
	 */
	private boolean isRightUrl(String aURL, int defaultImg, float roundPx){
		mRoundPx = roundPx;
		setBackgroundResource(defaultImg);
		
		if ("".equals(aURL) || aURL == null || "null".equals(aURL)) {
			mProgressBar.setVisibility(View.GONE);
			return false;
		}
		return true;
	}
	
	public void setWebImageURL(String aURL, int defaultImg, float roundPx) {
		if(!isRightUrl(aURL, defaultImg, roundPx)){
			return;
		}
		
		if (!aURL.contains("http")) {
			localPath = aURL;
			setBitmap(getScaledBitmap(aURL));
		} else {
			imageURL = aURL;
			localPath = null;
			clearBitmap();
			loadImage(false);
		}
	}
	
	public void setSysPersonIcon(String aURL, int defaultImg, float roundPx){
		mRoundPx = roundPx;
		// Unlike the other setters, defaultImg is used as a background color value rather than a
		// resource id.
		setBackgroundColor(defaultImg);
		if ("".equals(aURL) || aURL == null || "null".equals(aURL)) {
			mProgressBar.setVisibility(View.GONE);
			return;
		}

		if (!aURL.contains("http")) {
			localPath = aURL;
			setBitmap(getScaledBitmap(aURL));
		} else {
			imageURL = aURL;
			localPath = null;
			clearBitmap();
			loadImage(false);
		}
	}
	
	public void setWebImageURLwithDelete(String aURL, int defaultImg, float roundPx) {
		if(!isRightUrl(aURL, defaultImg, roundPx)){
			return;
		}
		
		if (!aURL.contains("http")) {
			localPath = aURL;
			setBitmap(getScaledBitmap(aURL));
		} else {
			imageURL = aURL;
			localPath = null;
			clearBitmap();
			// Passing true makes loadImage call the loader's delateBitmap for this URL before
			// loading it.
			loadImage(true);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// A held bitmap makes loadImage a no-op, so becoming visible refetches only what hiding
		// released.
		if (visibility == VISIBLE) {
			if (mBitmapDrawable == null && localPath != null) {
				setBitmap(getScaledBitmap(localPath));
			} else {
				loadImage(false);
			}
		} else {
			// Hiding the window recycles the bitmap to free memory and shows the spinner so a
			// later reload starts from the loading state.
			if (mBitmapDrawable != null) {
				if(showProgressBar){
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mImageView.setVisibility(View.GONE);
				mBitmapDrawable.getBitmap().recycle();
				mBitmapDrawable = null;
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	public void setBitmap(Bitmap aBitmap) {
		if (aBitmap == null) {
			return;
		}
		// This color has zero alpha, so the backdrop is transparent while an image is shown.
		setBackgroundColor(0xffffff);
		if (mRoundPx == 0) {
			mBitmapDrawable = new BitmapDrawable(aBitmap);
			mImageView.setImageDrawable(mBitmapDrawable);
			mImageView.setScaleType(ScaleType.CENTER_CROP);
		} else {
			aBitmap = getRoundedBitmap(aBitmap);
			mBitmapDrawable = new BitmapDrawable(aBitmap);
			mImageView.setImageDrawable(mBitmapDrawable);
		}
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
	}
	
	public void setBitmap(int drawableId) {
		mImageView.setImageResource(drawableId);
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
	}

	public void clearBitmap() {
		mImageView.setImageBitmap(null);
		if (mBitmapDrawable != null) {
			if(showProgressBar){
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mImageView.setVisibility(View.GONE);
			mBitmapDrawable.getBitmap().recycle();
			mBitmapDrawable = null;
		}
	}

	/**
	 * Decodes a file downsampled by a power of two and center-crops it to a square with mRoundPx
	 * corners.
	 */
	private Bitmap getScaledBitmap(String aPath) {// 获取按比例缩放的bitmap
		Bitmap tmpDesBitmap = null;

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Reads only the dimensions into o without allocating pixels.
		BitmapFactory.decodeFile(aPath, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE = ResUtil.dipToPixel(mContext, 40);

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves both sides until another halving would take either one below REQUIRED_SIZE; e.g.
		// with REQUIRED_SIZE 80, a 400x300 image stops at 200x150 with scale 2.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale++;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// Turns the step count back into a sample size: scale 2 decodes at 1/2, giving the 200x150
		// bitmap the loop predicted.
		o2.inSampleSize = (int) Math.pow(2, scale - 1);
		Bitmap tmpSrcBitmap = BitmapFactory.decodeFile(aPath, o2);
		if (tmpSrcBitmap == null) {
			return null;
		}
		Rect srcRect = null;
		Rect desRect = null;
		// Crops the longer side around the center; for 200x150 the target is 150x150 and the
		// source rect is (25,0)-(175,150). A square image takes this branch.
		if (width_tmp >= height_tmp) {
			tmpDesBitmap = Bitmap.createBitmap(height_tmp, height_tmp,
					Bitmap.Config.ARGB_8888);
			srcRect = new Rect((width_tmp - height_tmp) / 2, 0, width_tmp
					- (width_tmp - height_tmp) / 2, height_tmp);
			desRect = new Rect(0, 0, height_tmp, height_tmp);
		} else if(height_tmp > width_tmp) {
			tmpDesBitmap = Bitmap.createBitmap(width_tmp, width_tmp,
					Bitmap.Config.ARGB_8888);
			srcRect = new Rect(0, (height_tmp - width_tmp) / 2, width_tmp,
					height_tmp - (height_tmp - width_tmp) / 2);
			desRect = new Rect(0, 0, width_tmp, width_tmp);

		}
		final Canvas tmpCanvas = new Canvas(tmpDesBitmap);
		final Paint tmpPaint = new Paint();
		final RectF rectF = new RectF(desRect);

		tmpPaint.setAntiAlias(true);
		tmpCanvas.drawARGB(0, 0, 0, 0);
		tmpPaint.setColor(0xff424242);
		// Paints the rounded mask first; SRC_IN then keeps bitmap pixels only where the mask was
		// drawn, which clips the corners.
		tmpCanvas.drawRoundRect(rectF, mRoundPx, mRoundPx, tmpPaint);

		tmpPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		tmpCanvas.drawBitmap(tmpSrcBitmap, srcRect, desRect, tmpPaint);

		return tmpDesBitmap;
	}

	/**
	 * Same masking as getScaledBitmap but keeps the bitmap's full size without cropping.
	 */
	private Bitmap getRoundedBitmap(Bitmap aBitmap) {// 获取圆角bitmap
		Bitmap tmpDesBitmap = Bitmap.createBitmap(aBitmap.getWidth(),
				aBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Rect rect = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
		final RectF tmpRectF = new RectF(rect);
		Canvas tmpCanvas = new Canvas(tmpDesBitmap);
		Paint tmpPaint = new Paint();
		tmpPaint.setAntiAlias(true);
		tmpCanvas.drawARGB(0, 0, 0, 0);
		tmpPaint.setColor(0xff424242);
		tmpCanvas.drawRoundRect(tmpRectF, mRoundPx, mRoundPx, tmpPaint);

		tmpPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		tmpCanvas.drawBitmap(aBitmap, rect, rect, tmpPaint);

		return tmpDesBitmap;
	}
	
	public void setAnimationEnable(boolean enable){
		animEnable = enable;
	}
	
	private void loadImage(boolean delate) {
		// Does nothing for a null or empty URL, or while a bitmap is already shown.
		if (imageURL != null && !"".equals(imageURL)) {
			if (mBitmapDrawable == null) {
					AsynImageLoader mImageLoader = new AsynImageLoader(mContext);
					mImageLoader.setCallBack(new ImageGetterCallBack() {
						@Override
						public void onNetRecivedImage(String url, Bitmap b) {
							setBitmap(b);
							// Makes the whole view visible, undoing the GONE state init sets when
							// animation is enabled.
							WebImageView.this.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onNetGetterError() {
						}
						
						@Override
						public void onNetGetterCancel() {
						}
					});
					if (delate) {
						mImageLoader.delateBitmap(imageURL);
					}
					// A non-null return is shown at once; a bitmap delivered later through the
					// callback is shown by setBitmap there.
					Bitmap b = mImageLoader.loadBitmap(imageURL);
					if (b != null) {
						setBitmap(b);
					}
			}
		}
	}
}
