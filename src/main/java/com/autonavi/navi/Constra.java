/*
 * Integer message codes passed between the main thread and the navigation UI thread, plus the
 * names of two preference files; all sixteen codes are distinct, so no two messages can be
 * confused.
 */
package com.autonavi.navi;

/**
 * 用于主线程和导航Ui线程消息传递的一些约定常量
 */
public class Constra {
	/** 完全画图.发送该消息当前的所有专题图元全部重绘一次.*/
	public static final int REDRAW = 0X01;
	/** 地图级别改变,导航专题图元消失.发送该消息导航绘制图元全部清除*/
	public static final int MAPLEVELCHANGED = 0X10;
	/** 结束导航.*/
	public static final int ENDNAVI = 0X100;
	/** 重新导航.发送该消息发起重新导航*/
	public static final int REROUTE = 0X101;
	/** 显示车道信息.*/
	public static final int SHOWLANEINFO = 0X110;
	/** 隐藏车道信息.*/
	public static final int HIDELANEINFO = 0X111;
	/** 显示路段放大图*/
	public static final int CREATE_ROAD_ENLARGE_PNG = 0X1111;
	
	public static final int HIDE_ROAD_ENLARGE = 0X010000;
	public static final int PATHCALCSUCESS  = 0X1000;			//算路成功
	public static final int PLAYNAVISOUND  = 0X1001;			//播放导航音
	
	public static final int CREATE_TRAFFIC_PANEL = 0X1100; // 创建路口大图
	public static final int HIDE_TRAFFIC_PANEL = 0X1101;   // 销毁路口大图
	public static final int CREATE_TMCBAR = 0X1011;	//显示TMCBar状态.
	public static final int REQUEST_NAVILINE_FAIL = 0X1010;//请求导航线失败
	public static final int HIDE_HUD_BUTTON = 0X1110;	// HUD按钮隐藏
	
	/**
	 * Written in decimal, 10000 is 0x2710 and does not collide with any of the hex codes above.
	 */
	public static final int CREATE_RECT = 10000;			//绘制矩形;
	
	/**
	 * AutoNaviSetActivity passes this value to getSharedPreferences as the settings file name.
	 */
	public static final String AUTONAVISETTINGCONFIG = "SharedPreferences";//导航设置信息
	
	public static final String AUTONAVIHUDSETTINGCONFIG= "AUTONAVIHUDSETTINGCONFIG";
}
