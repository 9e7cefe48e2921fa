/*
 * Response base that fills the result code and description from a JSON or binary header, leaving
 * the data hooks empty for subclasses.
 */
package com.autonavi.minimap.protocol;

import com.autonavi.minimap.util.Convert;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ASSResponsor extends Responsor {
	// ASS 功能需要从响应数据中抽取出header
	public void parseHeader(JSONObject root) {
		// A null root, or a missing or mistyped result or message field, falls back to code 9999.
		try {
			if (root != null) {
				int result = root.getInt("result");
				String message = root.getString("message");
				setError(result, message);
			} else{
			      this.resultCode = 9999;
			      this.resultDesc = getErrorDesc();
			}
		} catch (JSONException e) {
		      this.resultCode = 9999;
		      this.resultDesc = getErrorDesc();
		}
	}
	
	  public int parseHeader(byte[] b, int offset)
	  {
	    int offsetOld = offset;

	    this.resultCode = Convert.getInt(b, offset);

	    offset += 4;

	    // Reports five bytes consumed: the four-byte code plus one byte not read here, so offset
	    // 10 returns 5.
	    return offset + 1 - offsetOld;
	  }
	// 子类可能需要这样做，做具体业务数据解析
	public void parseData(JSONObject root) {
	}
	  
	  public void parseData(byte[] b, int start, int length)
	  {
	  }
}
