package com.autonavi.minimap.map;

import com.autonavi.minimap.map.mapinterface.MapView;

/**
 * 气泡侦听器接口
 *
 *
 */
public interface TipItemizedOverlayEventListener
{
	/**
	 * 当用户点了标记时被间接的回调方法。当用户从事件源处启动，
	 * 在容器覆盖物(ItemizedOverlay)中被回调
	 * 
	 * @param mapView 处理事件的当前地图视图
	 * @param overlayItem 事件源覆盖项,当没有定义该覆盖项,取消用户选择时为NULL
	 */
	public abstract void onTipItemizedItem(MapView mapView, TipItemizedOverlayItem overlayItem);
};
