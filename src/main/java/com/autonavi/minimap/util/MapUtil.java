/*
 * Formats metre distances and clock times as display text and builds a rectangle centred on a
 * point.
 */
package com.autonavi.minimap.util;

import android.graphics.Rect;

import com.autonavi.minimap.data.Distance;
import com.autonavi.minimap.map.GeoPoint;

public class MapUtil {
	/**
	 * 将米转换为公里
	 */
	public static String getLengDesc(int meter) {
		// Under 1000 metres the value is kept in metres; above that the remainder is truncated to
		// one decimal: 1250 gives "1.2公里", 2050 gives "2公里" because 50/100 is 0.
		String s = "";
		if (meter < 1000) {
			s = meter + "米";
		} else {
			int kiloMeter = meter / 1000;
			int leftMeter = meter % 1000;
			leftMeter = leftMeter / 100; // 保留小数点一位（截断）。
			String rs = kiloMeter + "";
			if (leftMeter > 0) {
				rs += "." + leftMeter + "公里";

			} else {
				rs += "公里";
			}
			s = rs;
		}
		return s;
	}
	
	/**
	 * 将米转换为公里目的是数字和单位一行两个样式
	 */
	public static String[] getLengDesc2(int meter) {
		// Same rounding as getLengDesc, with number and unit returned separately: 1250 gives
		// {"1.2","公里"}.
		String[] tmp = {"",""};
		if (meter < 1000) {
			tmp[0] = meter +"";
			tmp[1] = "米";
		} else {
			int kiloMeter = meter / 1000;
			int leftMeter = meter % 1000;
			leftMeter = leftMeter / 100; // 保留小数点一位（截断）。
			String rs = kiloMeter + "";
			if (leftMeter > 0) {
				rs += "." + leftMeter;
				tmp[0] = rs;
				tmp[1]="公里";
			} else {
				tmp[0] = rs;
				tmp[1]="公里";
			}
		}
		return tmp;
	}
	
	public static Distance getColorLengDesc(int meter)
	{
		// Same split into a Distance: 999 gives ("999","米"), 3400 gives ("3.4","公里").
		Distance dis;
		if (meter < 1000) {
			dis  = new Distance(meter + "", "米");
		} else {
			int kiloMeter = meter / 1000;
			int leftMeter = meter % 1000;
			leftMeter = leftMeter / 100; // 保留小数点一位（截断）。
			String rs =  kiloMeter+"";
			dis = new Distance();
			if (leftMeter > 0) {
				rs += ".";
				rs += leftMeter;
				dis.setmNUM(rs);
				dis.setmUNIT("公里");
			} else {
				dis.setmNUM(rs);
				dis.setmUNIT("公里");
			}
		}
		return dis;
	}
	
	/**
	 * 描述时间
	 * @param n， 为943， 描述为：9:43
	 */
	public static String getStationTime(int n){
		// The minutes are padded by get2Str: 905 gives "9:05".
		return (n / 100) + ":" + (get2Str(n%100));
	}
	
	public static String get2Str(int n){
		// Pads only values below ten: 7 gives "07", 12 gives "12".
		if(n < 10){
			return "0" + n;
		}else{
			return "" + n;
		}
	}
	
	/**
	 * 获取以中心点为中心的一个屏幕大小的矩形区域。
	 * @param rect	(视窗范围)
	 */
	public static Rect getCenterAdjustBound(Rect rect, GeoPoint centerPoint) {
		Rect rRect = new Rect();
		// Takes the larger distance from the centre to either edge, so the result is symmetric and
		// covers the whole input: left 0, right 100, centre x 30 gives width 70, so left -40 and
		// right 100.
		int width = Math.max(Math.abs(centerPoint.x - rect.left), Math
				.abs(centerPoint.x - rect.right));
		int height = Math.max(Math.abs(centerPoint.y - rect.top), Math
				.abs(centerPoint.y - rect.bottom));
		rRect.left = centerPoint.x - width;
		rRect.right = centerPoint.x + width;
		rRect.top = centerPoint.y - height;
		rRect.bottom = centerPoint.y + height;
		return rRect;
	}
}
