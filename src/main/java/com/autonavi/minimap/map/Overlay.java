package com.autonavi.minimap.map;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.autonavi.minimap.map.mapinterface.MapView;

public abstract class Overlay {
	protected static final float SHADOW_X_SKEW = -0.9f;

	protected static final float SHADOW_Y_SCALE = 0.5f;

	protected boolean mVisible = true;

	/**
	 * Layer type codes passed to MapView.AddOverlay; point overlays pass AG_POINT_OVERLAY.
	 */
	protected static final int AG_POLYGON_OVERLAY = 0;
	protected static final int AG_LINE_OVERLAY = 1;
	protected static final int AG_POINT_OVERLAY = 2;
	protected static final int AG_NAVI_OVERLAY = 3;

	/**
	 * Native handle from AddOverlay; stays 0 until a subclass registers natively.
	 */
	protected int inst = 0;
	protected int mCode = 0;

	public int mLayerId = 0;

	protected void drawAt(Canvas canvas, Drawable drawable, int x, int y,
	                             boolean shadow) {
		// Nothing is drawn when hidden, when the drawable is null, or when either coordinate lies
		// outside ±16000.
		if ((drawable == null) || (!mVisible) || (x > 16000) || (y > 16000)
				|| (x < -16000) || (y < -16000)) {
			return;
		}
		// The filter keeps the drawable's shape but paints it half-transparent black; the skew and
		// half-height scale then slant and flatten it into a shadow.
		if (shadow) {
			// 定义半透 明对象，0x7F000000，对应ARGB中0x7F=0111 1111，起作用只有alpha，.
			drawable.setColorFilter(0x7F000000, PorterDuff.Mode.SRC_IN);
		}

		// save/restore keeps the translate, skew and scale from leaking into later draws on the
		// same canvas.
		canvas.save();
		canvas.translate(x, y);
		if (shadow) {
			canvas.skew(SHADOW_X_SKEW, 0.0f);
			canvas.scale(1.0f, SHADOW_Y_SCALE);
		}
		drawable.draw(canvas);
		// The filter sits on the drawable itself, so it must be cleared before the next normal
		// draw.
		if (shadow) {
			drawable.clearColorFilter();
		}
		canvas.restore();
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/**
	 * 接收MapView的手轮事件
	 * 
	 * @param e
	 *            TrackBall事件
	 * @param mapView
	 *            MapView触发的View
	 */
	public boolean onTrackballEvent(MotionEvent e, MapView mapView) {
		// Allow user subclasses to process trackball event before using them
		// to scroll the map
		return false;
	}

	/**
	 * 处理按键事件
	 * 
	 * @param keyCode
	 *            按钮<code>KeyEvent</code>
	 * @param event
	 *            按钮<code>KeyEvent</code>
	 * @param mapView
	 *            MapView触发的View
	 * 
	 * @return 是否处理了该事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * 处理按钮事件
	 * 
	 * @param keyCode
	 *            按钮<code>KeyEvent</code>
	 * @param event
	 *            按钮<code>KeyEvent</code>
	 * @param mapView
	 *            MapView触发的View
	 * 
	 * @return 是否处理了该事件
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * 点击位置
	 * 
	 * @param p
	 *            点击位置的GeoPoint
	 * @param mapView
	 *            触发MapView的视图
	 * 
	 * @return 如果点击的位置在Overlay上返回<code>true</code>
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * 手势动作
	 * <p>
	 * 
	 * 仅用于自定义<code>Overlay</code>的<code>Item</code>继承用 并不等值于显示<code>Overlay</code>
	 * <p>
	 * 显示<code>Overlay</code>采用<code>draw</code>
	 * 
	 * @param e
	 *            <code>MotionEvent</code>
	 * @param mapView
	 *            MapView对象,要绘制的MapView
	 * 
	 * @return 如果点击的位置在Overlay上返回<code>true</code>
	 */
	public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
		// Defaults to true, while the other event handlers here default to false.
		return true;
	}

	/*
	 * 绘制地图
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * 显示ViewOverlay
	 * 
	 * @param canvas
	 *            要绘制的Canvas
	 * @param mapView
	 *            要绘制的MapView
	 * @param shadow
	 *            是否显示阴影图层
	 * @param when
	 *            绘图时间
	 * 
	 * @return 是否接受绘制
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Delegates to the three-argument draw and always returns false.
		draw(canvas, mapView, shadow);
		return false;
	}

	public int getSize() {
		return 0;
	}

	public void setCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}

	public void setVisible(boolean isVisible) {
		mVisible = isVisible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
