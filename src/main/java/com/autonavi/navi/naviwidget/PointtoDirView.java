/*
 * Draws one arrow bitmap, decoded once in the constructor, rotated about its own centre by the
 * angle last given to setPointToFlagAngle. The bitmap's width and height also size the click
 * rectangle, and after recyclePointtoOverlayRec the view draws nothing.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.amap.R;

/**
 * 指向方向箭头
 */
public class PointtoDirView extends View {
	private Bitmap pointtoflag = null;
	private int pointtoflagangle;
	private int pointtoX;
	private int pointtoY;
	private Rect rect = new Rect();
	private int pointtoW;
	private int pointtoH;
	private PaintFlagsDrawFilter paintFlagsDrawFilter;

	public PointtoDirView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointtoflag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pointtoflag);
		pointtoW = pointtoflag.getWidth();
		pointtoH = pointtoflag.getHeight();
	}

	public Rect getBound() {
		return rect;
	}

	/**
	 * 设置指南针角度
	 */
	public void setPointToFlagAngle(int ptf) {
		// The sign is flipped because Canvas.rotate turns clockwise for positive degrees: passing
		// 90 stores -90, so the arrow turns 90 degrees counter-clockwise.
		this.pointtoflagangle = -1 * ptf;
	}

	/**
	 * 自定义绘制
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointtoflag != null) {
			// save and restore keep the rotation and draw filter out of any later drawing on this
			// canvas.
			canvas.save();
			if (paintFlagsDrawFilter == null)
				paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(paintFlagsDrawFilter);
			// The pivot is the bitmap centre; with pointtoX and pointtoY at their default 0 and a
			// 40x40 bitmap it is (20, 20).
			canvas.rotate(this.pointtoflagangle, pointtoX + pointtoW / 2,
					pointtoY + pointtoH / 2);
			canvas.drawBitmap(pointtoflag, pointtoX, pointtoY, null);
			canvas.restore();
		}
	}

	public void recyclePointtoOverlayRec() {
		if (pointtoflag != null) {
			pointtoflag.recycle();
			pointtoflag = null;
		}
	}

	/**
	 * 设置点击区域
	 */
	public void setCanClickRect(int x, int y) {
		// The rectangle is updated in place, so a Rect already returned by getBound sees the new
		// area.
		this.rect.set(x, y, x + pointtoW, y + pointtoH);
	}
}
