/*
 * Reads an alternative reply header. Unlike Responsor.parseHeader, it stores the result code
 * directly, reads no description, never calls setError, and always reports a header length of 5.
 */
package com.autonavi.minimap.protocol;

import com.autonavi.minimap.util.Convert;

public abstract class MPSResponsor extends Responsor {
    // [BYTE]4个字节的结果码 0：正常 非0:错误，其后跳过1个字节
    public int parseMpsHeader(byte[] data, int index) {
        int startIndex = index;
        resultCode = Convert.getInt(data, index);
        index += 4;
        index++;

        return index - startIndex;
    }

}
