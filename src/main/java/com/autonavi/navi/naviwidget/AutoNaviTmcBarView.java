/*
 * Draws a vertical congestion bar. A TmcBar is handed in through createTmcBar, and onDraw paints
 * it as a column of 30-pixel-wide line segments, one per item, colored by the item's status and
 * stacked downward from the start point. setTmcBarPosition moves that start point based on the
 * view size. The view keeps only the reference it was given, and neither setter triggers a redraw.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.tbt.TmcBar;
import com.autonavi.tbt.TmcBarItem;

public class AutoNaviTmcBarView extends View{

	/** TmcBar对象 **/
	private TmcBar tmcBarObj;
	/** 拥堵条的图片 **/
	private Bitmap tmcBarBitmap = null;
	/** 拥堵条的宽度 **/
	private int tmcBarWidth = 0;
	/** 拥堵条绘制时的左上角点的X坐标 **/
	private int startX = 420;
	/** 拥堵条绘制时的左上角点的Y坐标 **/
	private int startY = 150;

	/** 下面4个常量对应TmcBarItem对象中的状态 **/
	private final int UNKNOWSTATE = 0;
	private final int UNBLOCKSTATE = 1;
	private final int SLOWSTATE = 2;
	private final int BLOCKSTATE = 3;

	private Paint paint = new Paint();

	public AutoNaviTmcBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/****  创建拥堵条  ****/
	public void createTmcBar(TmcBar tb){
		tmcBarObj = tb;
	}

	/****  创建拥堵条位置  ****/
	public void setTmcBarPosition(int nWidth, int nHeight){
		// Places the bar 60 pixels in from the right edge and halfway down; for example, 800x480
		// gives startX 740 and startY 240.
		startX = nWidth - 60;
		startY = nHeight >> 1;
	}

	//接口回调绘图事件
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		if (tmcBarObj != null){

			paint.setAntiAlias(true);
			paint.setStrokeWidth(30F);

			// m_Num bounds the loop, so it must not exceed the length of m_TmcBar.
			int tmcBarLength = tmcBarObj.m_Num;
			int tmcBarPartLength = 0;
			// A local copy is used so that every draw starts again at startY instead of carrying
			// on from the previous frame.
			int startY_ = startY;

			for (int i = 0; i < tmcBarLength; i++){

				TmcBarItem ti = tmcBarObj.m_TmcBar[i];
				// Integer division by 100 sets the segment's pixel length: a length of 250 gives 2
				// pixels, and anything under 100 gives a zero-length segment.
				tmcBarPartLength = ti.m_iLength / 100;

				switch (ti.m_iStatus) {
					case UNKNOWSTATE:
						paint.setColor(Color.WHITE);
						canvas.drawLine(startX, startY_, startX, startY_ + tmcBarPartLength, paint);
						break;
					case UNBLOCKSTATE:
						paint.setColor(Color.GREEN);
						canvas.drawLine(startX, startY_, startX, startY_ + tmcBarPartLength, paint);
						break;
					case SLOWSTATE:
						paint.setColor(Color.YELLOW);
						canvas.drawLine(startX, startY_, startX, startY_ + tmcBarPartLength, paint);
						break;
					case BLOCKSTATE:
						paint.setColor(Color.RED);
						canvas.drawLine(startX, startY_, startX, startY_ + tmcBarPartLength, paint);
						break;
					// Unrecognized statuses draw nothing, but the offset below still advances,
					// which leaves a gap of that length.
					default:
						break;
				}
				startY_ = startY_ + tmcBarPartLength;
			}
		}
	}

	/****  绘制拥堵条 ****/
	private void drawTmcBar(Canvas canvas){
		
	}
}
