/*
 * Holds a bitmap decoded from image bytes passed to buildTrafficPanelBitmap and frees it in
 * recycleResource. onDraw performs only the base View drawing, so the bitmap is not painted here.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AutoNaviTrafficPanelView extends View { 
	
	private Bitmap traffPanelBitmap = null;
	
	public AutoNaviTrafficPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 接收Native发来的图片数据
	 * @param iSize:图片数据缓冲区的大小
	 * @param panelByteArr:图片数据缓冲区
	 */
	public void buildTrafficPanelBitmap(int iSize, byte[] panelByteArr){
		// Only the first iSize bytes are decoded; if they are not a decodable image, BitmapFactory
		// returns null and the field becomes null.
		traffPanelBitmap = BitmapFactory.decodeByteArray(panelByteArr, 0, iSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 *  释放直到牌资源   	
	 */
	public void recycleResource(){
		if (traffPanelBitmap != null){
			traffPanelBitmap.recycle();
			traffPanelBitmap = null;
		}
	}
}
