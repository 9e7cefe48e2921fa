/*
 * Decodes a binary POI-detail reply into one POI. It walks a shared cursor, nPos, which parseData
 * sets and getString advances, so the fields must be read in exactly the wire order.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.protocol.MPSResponsor;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * POI详情应答: [int 包长][byte 错误], then id, name, address, tel, citycode and cityname, each
 * [short n][utf8], then [int x][int y]. No POI when the error byte is set.
 */
public class MpsPoiDetailResponsor extends MPSResponsor {
	private static final long serialVersionUID = 1L;
	private POI mPoi = null;
	private int nPos;

	@Override
	public void parseData(byte[] pArray, int nOff, int nArrayLen) {
		nPos = nOff + 4;
		byte hasError = pArray[nPos++];
		if (hasError != 0) {
			Log.e("MPS", "MpsPoiDetail Error : " + hasError);
			return;
		}
		POI poi = new POI();
		poi.mId = getString(pArray);
		poi.setmName(getString(pArray), true);
		poi.setmAddr(getString(pArray), true);
		poi.setmPhone(getString(pArray), true);
		poi.mCityCode = getString(pArray);
		poi.mCityName = getString(pArray);
		// After the six strings the cursor sits on x. These reads do not move it: x is at nPos and
		// y is four bytes further on.
		poi.mPoint.x = Convert.getInt(pArray, nPos);
		poi.mPoint.y = Convert.getInt(pArray, nPos + 4);
		mPoi = poi;
	}

	private String getString(byte[] pArray) {
		// Each string is a 2-byte length followed by that many UTF-8 bytes. For example, length 3
		// at nPos 5 reads bytes 7 to 9 and leaves nPos at 10.
		short len = Convert.getShort(pArray, nPos);
		nPos += 2;
		String s = "";
		try {
			s = new String(pArray, nPos, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		nPos += len;
		return s;
	}

	public POI getPoi() {
		return mPoi;
	}
}
