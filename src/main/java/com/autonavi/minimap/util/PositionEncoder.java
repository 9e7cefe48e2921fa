/*
 * Packs an integer longitude and latitude into a 16-character code and back. Each value becomes
 * six base-24 digits (0-9 then letters), and the twelve digits are grouped as XXXX-XXXX-XXXX and
 * upper-cased. A two-digit checksum of the character codes is then appended. SPToLonlat reverses
 * these steps and returns null when any step fails or a value is outside its accepted range.
 */
package com.autonavi.minimap.util;

import android.graphics.Point;

public class PositionEncoder {
	/**
	 * Maps 0..23 to '0'..'9' or lowercase 'a'..'n'; LonlatToSP upper-cases the result so that
	 * CharTranNum, which accepts only 'A'..'N', can read it back.
	 */
	private char NumTranChar(int Num) {
		if (Num < 0 || Num > 23)
			return '-';
		if (Num <= 9)
			return (char) ('0' + Num);
		else
			return (char) (((char) 'a') + Num - 10);
	}

	/**
	 * 将0-9、A-N的字符转成int
	 * 
	 * @param cbit
	 * 
	 * @return 对应的int，无效字符返回24
	 */
	private int CharTranNum(char cbit) {
		if (cbit >= '0' && cbit <= '9') {
			return (cbit - '0');
		} else if (cbit >= 'A' && cbit <= 'N') {
			return ((int) (cbit - 'A')) + 10;
		} else {
			return 24;
		}
	}

	/**
	 * 对生成的不带校验码的位置码加校验码：采用两位校验码，对所有字符的ASCII码求和，校验码取和的最后两位（个位在前）
	 * 
	 * @param strPos
	 * 
	 * @return 带校验码的位置码
	 */
	private String SetCheckSum(String strPos) {
		String strReturn = null;
		if (strPos != null) {
			// 给位置码加两位校验码
			int count = 0;
			// 所有字符求和
			int iPosLength = strPos.length();
			for (int i = 0; i < iPosLength; i++) {
				count = count + strPos.charAt(i);/* 将字符转成ASCII码 */
			}
			strReturn = strPos;
			// 校验码
			if (count < 10) {
				String checksumstring = Integer.toString(count);
				strReturn += checksumstring;
				strReturn += "0";
			} else {
				String checksumstring = Integer.toString(count);
				int cslength = checksumstring.length();
				// Ones digit first, then tens: a sum of 1234 appends "43".
				String Bits = checksumstring.substring(cslength - 1, cslength);
				String Tens = checksumstring.substring(cslength - 2, cslength - 1);

				strReturn += Bits;
				strReturn += Tens;
			}
		}
		return strReturn;
	}

	/**
	 * 校验位置码并去掉末尾两位校验码
	 * 
	 * @param strPos
	 * 
	 * @return 校验码正确的位置码，不正确返回null
	 */
	private String GetCheckSum(String strPos) {
		String strReturn = null;
		if (strPos == null) {
			return strReturn;
		}
		// 统计
		int count = 0;
		int checksum = 0;
		int strPosLenth = strPos.length();
		if (strPosLenth >= 2) {
			// 取末两位校验码
			char Tens = strPos.charAt(strPosLenth - 1);
			char Bits = strPos.charAt(strPosLenth - 2);

			// The last character is the tens digit and the one before it is the ones digit, so
			// "...43" gives 3*10+4 = 34, matching 1234 % 100. The dashes are included in the sum,
			// as they are in SetCheckSum.
			checksum = CharTranNum(Tens) * 10 + CharTranNum(Bits);

			strReturn = strPos.substring(0, strPosLenth - 2);
			count = 0;
			int strReturnLenth = strReturn.length();
			for (int i = 0; i < strReturnLenth; i++)
				count = count + strReturn.charAt(i);/* 将字符转成ASCII码 */
			if (count % 100 != checksum) {/* 均为ASCII求和 */
				strReturn = null;/* 字符无效 */
			}
		}
		return strReturn;
	}

	/**
	 * 将经纬度转换为一个空间内唯一的字符串
	 * 
	 * @param lon
	 *            -经度
	 * @param lat
	 *            -纬度
	 * @return 长度为16的字符串
	 */
	public String LonlatToSP(long lon, long lat) {
		String strPos = null;
		String buf = "";
		// 参数检查
		if (lon < 0 || lat < 0 || lon > 180000000) {
			return strPos;
		}
		long tempY = 0;
		int tempV = 0;
		// 将经度数字转换成六位字符
		for (int i = 0; i < 6; i++) {
			tempY = 1;
			// tempY = 24^(5-i), so digit i is (lon / 24^(5-i)) % 24. Because 24^6 = 191102976 is
			// above 180000000, six digits are enough. Example: 100000000 gives digits
			// 12,13,9,19,2,16, which are written as "CD9J2G".
			for (int j = i + 1; j < 6; j++)
				tempY *= 24;
			tempV = (int) lon / (int) tempY;
			tempV %= 24;
			char cBit = NumTranChar(tempV);
			if (cBit != '-')
				buf += String.format("%c", cBit);
			else
				return null;
		}
		// 将纬度数字转换成六位字符
		if (lat > 90000000) {
			return null;
		} else {
			for (int i = 0; i < 6; i++) {
				tempY = 1;
				for (int j = i + 1; j < 6; j++)
					tempY *= 24;
				tempV = (int) lat / (int) tempY;
				tempV %= 24;
				char cBit = NumTranChar(tempV);
				if (cBit != '-')
					buf += String.format("%c", cBit);
				else
					return null;
			}
		}
		// 转换成带横线的格式
		strPos = "" + buf.substring(0, 4);
		strPos += "-";
		strPos += buf.substring(4, 8);
		strPos += "-";
		strPos += buf.substring(8, 12);
		strPos = strPos.toUpperCase();
		// 对位置码追加两位校验码
		strPos = SetCheckSum(strPos);
		return strPos;
	}

	/**
	 * 将唯一的字符串转换为经纬度
	 * 
	 * @param strPos
	 * @return 经纬度结构体
	 */
	public Point SPToLonlat(String strPos) {
		long lon = 0;
		long lat = 0;
		// 对经过验证的字符去掉校验码
		String buff = GetCheckSum(strPos);
		if (buff == null) {
			return null;
		}
		// 将输入的字符串转换为数字
		int nLength = buff.length();
		char[] temp = buff.toCharArray();
		// 将"-"去掉
		for (int i = 0; i < nLength; i++) {
			// A dash or space is removed by shifting the rest of the array left one place and
			// writing a NUL at the end; trim then strips those trailing NULs.
			if (temp[i] == '-' || temp[i] == ' ') {
				int j;
				for (j = i; j < nLength - 1; j++)
					temp[j] = temp[j + 1];
				temp[j] = 0;
			}

		}

		buff = new String(temp).trim();
		nLength = buff.length();
		// 判断输入的字符长度是否合法
		if (nLength != 12) {
			return null;
		}
		long tempP = 0;
		int tempV = 0;
		// 将经度的六位字符串转成十进制
		for (int i = 0; i < 6; i++) {
			tempV = CharTranNum((buff.charAt(i)));
			if (tempV == 24)
				return null;
			tempP = 1;
			for (int j = i + 1; j < 6; j++)
				tempP *= 24;
			lon += tempV * tempP;
		}
		// Decoding accepts only longitude 73000000..136000000 and latitude 17000000..55000000,
		// which is narrower than what encoding allows; codes for values outside these ranges
		// decode to null.
		if (lon > 136000000 || lon < 73000000) {
			return null;
		}
		// 将纬度的六位字符串转成十进制
		lat = 0;
		for (int i = 0; i < 6; i++) {
			tempV = CharTranNum((buff.charAt(i + 6)));
			if (tempV == 24)
				return null;
			tempP = 1;
			for (int j = i + 1; j < 6; j++)
				tempP *= 24;
			lat += tempV * tempP;
		}
		if (lat > 55000000 || lat < 17000000) {
			return null;
		}
		Point point = new Point();
		point.x = (int) lon;
		point.y = (int) lat;

		return point;
	}
}
