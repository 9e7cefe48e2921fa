/*
 * Serializable bus line record with public fields only: route shape and station coordinates in
 * parallel x and y arrays, station names, endpoint names, counts, length and times.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * 公交模块, 整个公交详情
 *  
 */
public class Bus implements Serializable {
	private static final long serialVersionUID = -1L;
	public int[] coordX;
	public int[] coordY;
	public int point_num;
	public int[] stationX;
	public int[] stationY;
	public String[] stations;
	public String startName;
	public String endName;
	public String name;
	public String key_name;
	public int length;
	public int end_time;
	public int station_num;
	public int start_time;
}
