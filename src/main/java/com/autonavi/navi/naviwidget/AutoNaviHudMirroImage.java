/*
 * Renders a vertically flipped copy of the views beneath it in the same parent. onDraw paints each
 * visible earlier sibling into an off-screen bitmap sized nWidth by nHeight, then draws that
 * bitmap mirrored about its middle row. The bitmap is created on the first draw and reused;
 * destroyHudMirrorRes frees it, and the next draw makes a new one.
 */
package com.autonavi.navi.naviwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * HUD镜像: lies over the HUD's guidance views. In mirror mode it draws them upside down, so that
 * their reflection in the windscreen reads the right way; otherwise it draws nothing and they show
 * as they are. A touch goes to the HUD screen, which shows its title bar.
 */
public class AutoNaviHudMirroImage extends View {
	/** 屏幕宽高, set by the HUD screen */
	public int nWidth, nHeight;
	private showHudTitle hudTitle;
	private boolean isHudMirror = true;
	private Bitmap hudBitmap;

	public interface showHudTitle {
		boolean onTouchHudMirrorEvent(MotionEvent event);
	}

	public AutoNaviHudMirroImage(Context context) {
		super(context);
	}

	public AutoNaviHudMirroImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoNaviHudActivity(showHudTitle hudTitle) {
		this.hudTitle = hudTitle;
	}

	public void setIsHudMirror(boolean isHudMirror) {
		this.isHudMirror = isHudMirror;
	}

	public void destroyHudMirrorRes() {
		if (hudBitmap != null) {
			hudBitmap.recycle();
			hudBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn in normal mode, before the size is set, or without a ViewGroup parent.
		if (!isHudMirror || nWidth <= 0 || nHeight <= 0 || !(getParent() instanceof ViewGroup)) {
			return;
		}
		if (hudBitmap == null) {
			hudBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		}
		// Clearing to black on each frame keeps the previous frame from showing through.
		hudBitmap.eraseColor(Color.BLACK);
		Canvas hudCanvas = new Canvas(hudBitmap);
		// 绘制本视图下面的诱导信息
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; i < parent.indexOfChild(this); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				hudCanvas.save();
				// Each sibling is shifted by its offset from this view, so the bitmap matches this
				// view's own coordinates.
				hudCanvas.translate(child.getLeft() - getLeft(), child.getTop() - getTop());
				child.draw(hudCanvas);
				hudCanvas.restore();
			}
		}
		canvas.save();
		// Flips about y = nHeight/2: with nHeight 800, a row drawn at y 100 lands at y 700.
		canvas.scale(1, -1, 0, nHeight / 2f);
		canvas.drawBitmap(hudBitmap, 0, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hudTitle != null) {
			return hudTitle.onTouchHudMirrorEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
