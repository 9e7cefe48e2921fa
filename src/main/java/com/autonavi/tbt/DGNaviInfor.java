/*
 * Carries one guidance snapshot as public fields that are read directly; the HUD screen uses
 * m_NextRoadName, m_RouteRemainDis, m_SegRemainDis and m_Icon. m_CameraDist alone starts at -1
 * rather than zero.
 */
package com.autonavi.tbt;

/**
 * 导航诱导信息, filled by the engine and handed to IFrameForTBT.updateNaviInfor.
 */
public class DGNaviInfor {
	public int m_CameraDist = -1; // 到电子眼的距离, -1 表示没有
	public int m_CameraSpeed; // 电子眼限速, 0 表示没有
	public int m_CarDirection; // 车头方向(度)
	public String m_CurRoadName; // 当前道路名
	public int m_CurSegNum; // 当前路段序号
	public int m_Icon; // 转向图标
	public double m_Latitude; // 车当前位置纬度
	public double m_Longitude; // 车当前位置经度
	public int m_LimitedSpeed; // 道路限速
	public String m_NextRoadName; // 下一条道路名
	public int m_RouteRemainDis; // 路线剩余距离(米)
	public int m_RouteRemainTime; // 路线剩余时间(秒)
	public int m_SAPADist; // 到服务区的距离
	public int m_SegRemainDis; // 当前路段剩余距离(米)
	public int m_SegRemainTime; // 当前路段剩余时间(秒)
}
