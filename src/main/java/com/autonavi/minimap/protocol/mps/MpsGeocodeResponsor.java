/*
 * Reads a binary geocode reply into a single point, which stays null when the reply reports an
 * error.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.protocol.MPSResponsor;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.Log;

/**
 * 地理编码应答: [int 包长][byte 错误][int x][int y]; no point when the error byte is set.
 */
public class MpsGeocodeResponsor extends MPSResponsor {
	private static final long serialVersionUID = 1L;
	private GeoPoint mPoint = null;

	@Override
	public void parseData(byte[] pArray, int nOff, int nArrayLen) {
		// Skips the 4-byte length. With nOff 0, the error byte sits at 4, x at 5 and y at 9.
		int nPos = nOff + 4;
		byte hasError = pArray[nPos++];
		if (hasError != 0) {
			Log.e("MPS", "MpsGeocode Error : " + hasError);
			return;
		}
		mPoint = new GeoPoint(Convert.getInt(pArray, nPos), Convert.getInt(pArray, nPos + 4));
	}

	public GeoPoint getResult() {
		return mPoint;
	}
}
