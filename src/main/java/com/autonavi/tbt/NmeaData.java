package com.autonavi.tbt;

/**
 * NMEA语句解析后的GPS数据
 * 
 */
public class NmeaData {
	public double m_Pdop; // Positional Dilution of Precision
	public double m_Hdop; // Horizontal Dilution of Precision
	public double m_Vdop; // Vertical Dilution of Precision
	public double m_Altitude; // 海拔
	public double m_Track; // 轨迹
	public double m_Speed; // 速度
	public double m_MagVariation; // Magnetic Variation
	public double m_Latitude; // 纬度
	public double m_Longitude; // 经度
	public char m_ValidChar; // 有效标志符
	public int m_FixedMode; // 固定模式
	/**
	 * The quality codes follow the field comment; 0 means the fix is still being acquired.
	 */
	public int m_LastFixQuality; // 精度 "#" Quality of NAVSTAR SV fix, 0 - GPS fix acq., 1 =
							// no polynomial, 2 = C/A code only, 3 = PPS code
	public int m_NumSats; // Number of satellites with which FIXLOCALTIME was calculated
	/**
	 * Defaults to false until a caller sets it.
	 */
	public boolean m_HasCoordEverBeenValid;
	/**
	 * Date and time fields are separate ints that stay 0 until set, so an unfilled object has no
	 * valid date.
	 */
	public int m_BJDay; // 日
	public int m_BJMonth; // 月
	public int m_BJYear; // 年
	public int m_BJHour; // 时
	public int m_BJMinute; // 分
	public int m_BJSecond; // 秒
}
