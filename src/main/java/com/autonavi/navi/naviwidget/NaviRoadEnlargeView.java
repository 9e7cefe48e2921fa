/*
 * Shows a junction enlargement built from two encoded buffers. showRoadEnlargePng decodes a
 * background and an arrow image, replaces the arrow's pixels equal to 0xFFFF00FF with the
 * background's, and keeps the merged bitmap. onDraw scales that bitmap once per orientation,
 * caches the landscape and portrait copies, and draws the cached copy at the top-left. Orientation
 * comes from the activity singleton, and nothing is drawn while that singleton is null.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.navi.FinalAutoNaviActivity;

public class NaviRoadEnlargeView extends View{
	
	private Bitmap srcRoadEnlargeBitmap = null;
	private Bitmap portRoadEnlargeBitmap = null;
	private Bitmap landRoadEnlargeBitmap = null;
	
	public NaviRoadEnlargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 接收Native发送的放大图数据
	 * @param pCrossBackBuf:放大图的背景图像数据
	 * @param pCrossArrowBuf:放大图的箭头数据
	 * @param iBackSize:放大图数据长度
	 * @param iArrowSize:箭头图数据长度
	 */
	public void showRoadEnlargePng(byte[] pCrossBackBuf, byte[] pCrossArrowBuf, int iBackSize, int iArrowSize){
	
		//获取放大图背景图像数据
		Bitmap roadEnlargeBg = BitmapFactory.
			decodeByteArray(pCrossBackBuf, 0, iBackSize);
		
		//获取箭头图数据数据
		Bitmap roadEnlargeArrowTmp = BitmapFactory.
				decodeByteArray(pCrossArrowBuf, 0, iArrowSize);
		
		// Freeing all three bitmaps, the scaled caches included, before storing the new merge
		// makes onDraw rebuild the scaled copies from the new image.
		recycleRecource();
		srcRoadEnlargeBitmap = eraseArrayBackground(roadEnlargeArrowTmp, roadEnlargeBg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (srcRoadEnlargeBitmap == null){
			return;
		}
		
		FinalAutoNaviActivity finalNaviActivity = FinalAutoNaviActivity.getInstance();
		if (finalNaviActivity != null){
			if (finalNaviActivity.isOrientationLandscape() == true){
				if (landRoadEnlargeBitmap == null){
					
					// Landscape scales each side to 3/4; for example, a 400x300 source becomes
					// 300x225.
					int roadEnlargeWidth = (srcRoadEnlargeBitmap.getWidth() * 3 / 4);
					int roadEnlargeHeight = (srcRoadEnlargeBitmap.getHeight() * 3 / 4);
					
					landRoadEnlargeBitmap = Bitmap.createScaledBitmap(srcRoadEnlargeBitmap, 
					roadEnlargeWidth, roadEnlargeHeight, true);
				}
				canvas.drawBitmap(landRoadEnlargeBitmap, 0, 0, null);
			}else {
				if (portRoadEnlargeBitmap == null){
					
					// Portrait stretches to the view's width at the first draw and to 2/3 of the
					// height; a 400x300 source in a 480-wide view becomes 480x200. The copy is not
					// rebuilt if the view later changes size.
					int roadEnlargeWidth = getWidth();
					int roadEnlargeHeight = (srcRoadEnlargeBitmap.getHeight() * 2 / 3);
					
					portRoadEnlargeBitmap = Bitmap.createScaledBitmap(srcRoadEnlargeBitmap, 
							roadEnlargeWidth, roadEnlargeHeight, true);
				}
				canvas.drawBitmap(portRoadEnlargeBitmap, 0, 0, null);
			}
		}
	}
	
	/**
	 * Returns an RGB_565 copy of bitmap on a white base; pixels exactly equal to the opaque color
	 * (r,g,b) stay white, and all others are copied.
	 */
	private Bitmap getEventBitmap(int r, int g, int b, Bitmap bitmap){
		
		int bEventImgW = bitmap.getWidth();
		int bEventImgH = bitmap.getHeight();

		Bitmap bmp = Bitmap.createBitmap(bEventImgW, bEventImgH, Bitmap.Config.RGB_565);
		bmp.eraseColor(0xFFFFFFFF);

		int[] SrcPixels = new int[bEventImgW * bEventImgH];
		bitmap.getPixels(SrcPixels, 0, bEventImgW, 0, 0, bEventImgW, bEventImgH);

		int[] DstPixels = new int[bEventImgW * bEventImgH];
		bmp.getPixels(DstPixels, 0, bEventImgW, 0, 0, bEventImgW, bEventImgH);

		int rgb = Color.rgb(r, g, b);
		for (int i = 0; i < DstPixels.length; i++) {
			if (SrcPixels[i] != rgb) {
				DstPixels[i] = SrcPixels[i];
			}
		}

		try {
			bmp.setPixels(DstPixels, 0, bEventImgW, 0, 0, bEventImgW, bEventImgH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
	
	/**
	 *  擦除数组的背景   	
	 * @param roadEnlargeArrowTmp:箭头图
	 * @param roadEnlargeBg:放大图背景图像
	 * @return 放大图
	 */
	private Bitmap eraseArrayBackground(Bitmap roadEnlargeArrowTmp, Bitmap roadEnlargeBg){
		// The background is read using the arrow's width and height, so it must be at least that
		// large. Each arrow pixel equal to 0xFFFF00FF takes the background pixel at the same
		// index, and the result is a new ARGB_8888 bitmap.
		Bitmap newBmp = null;
		
		int width = roadEnlargeArrowTmp.getWidth();
		int height = roadEnlargeArrowTmp.getHeight();
		
		int[] pixels = new int[width * height];
		int[] pixelsBack = new int[width * height];
		
		roadEnlargeArrowTmp.getPixels(pixels, 0, width, 0, 0, width, height);
		roadEnlargeBg.getPixels(pixelsBack, 0, width, 0, 0, width, height);
		
		int length = pixels.length;
		for (int i = 0; i < length; i++){
			if (pixels[i] == 0xFFFF00FF){
				pixels[i] = pixelsBack[i];
			}
		}
		
		newBmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		
		// Both decoded inputs are recycled here, so the caller must not use them afterward.
		roadEnlargeArrowTmp.recycle();
		roadEnlargeBg.recycle();
		
		return newBmp;
	}
	
	/**
	 *  回收资源   	
	 */
	public void recycleRecource(){
		// Each bitmap is nulled after recycling, so a repeated call does nothing and onDraw sees
		// null rather than a recycled bitmap.
		if (portRoadEnlargeBitmap != null){
			portRoadEnlargeBitmap.recycle();
			portRoadEnlargeBitmap = null;
		}
		
		if (srcRoadEnlargeBitmap != null){
			srcRoadEnlargeBitmap.recycle();
			srcRoadEnlargeBitmap = null;
		}
		
		if (landRoadEnlargeBitmap != null){
			landRoadEnlargeBitmap.recycle();
			landRoadEnlargeBitmap = null;
		}
	}
}
