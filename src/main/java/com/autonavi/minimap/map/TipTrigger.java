/*
 * Gates a TipTriggerRender. draw forwards to doTipRender and drawTipView to doTipViewRender, but
 * only when a render is set, the trigger is enabled and the response overlay reports at least one
 * item. setRender enables the trigger for a non-null render and disables it for null, then records
 * the overlay whose getSize decides whether anything renders.
 */
package com.autonavi.minimap.map;

import android.graphics.Canvas;

import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 气泡触发器
 * 
 * 
 */

public class TipTrigger{

	private TipTriggerRender mRender = null;

	/**
	 * 图层的显示控制
	 */
	private boolean mEnabled = true;
	/**
	 * 响应图层
	 */
	private Overlay mResponseOverlay = null;

	/**
	 *  使能图层渲染
	 */
	public void enable(MapView mapView) {
		this.mEnabled = true;
	}

	/**
	 * 禁能图层渲染
	 */
	public void disable(MapView mapView) {
		this.mEnabled = false;
	}
	/*
	 * 获取响应的Overlay.此Overlay的有效Item为0的时候,不绘制和响应TIP触发
	 * 
	 * @return the Overlay
	 */
	public Overlay getResponseOverlay() {
		return mResponseOverlay;
	}
	/**
	 * 设置图层渲染实现类
	 */
	public void setRender(MapView mapView, TipTriggerRender render, Overlay responseOverlay) {
		this.mRender = render;
		if (this.mRender != null) {
			this.enable(mapView);
		}
		else {
			this.disable(mapView);
		}
		
		this.mResponseOverlay = responseOverlay;
	}

	/**
	 * 绘制
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		int itemCount = 0;
		// A null response overlay leaves the count at 0, so nothing is rendered.
		if (mResponseOverlay != null) {
			itemCount = mResponseOverlay.getSize();
		}
		if (this.mRender != null && this.mEnabled && itemCount > 0) {
			this.mRender.doTipRender(canvas, mapView, shadow);
		}
		
	}
	/**
	 *触发气泡视图的渲染
	 */
	public void drawTipView(MapView mapView){
		int itemCount = 0;
		if (mResponseOverlay != null) {
			itemCount = mResponseOverlay.getSize();
		}
		if (this.mRender != null && this.mEnabled && itemCount > 0) {
			this.mRender.doTipViewRender(mapView);
		}
	}
}
