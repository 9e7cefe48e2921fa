/*
 * Base class for reply protocols. It holds a result code and description, a link to the requestor
 * that the data provider sets, and the standard header reader. Subclasses decode the payload
 * through parseData and may replace the error text by overriding getErrorDesc or setError.
 */
package com.autonavi.minimap.protocol;

import com.autonavi.minimap.util.Convert;

import java.io.Serializable;

/**
 * <p>
 * Title: <code>Responsor</code>
 * </p>
 * <p>
 * Description: 所有应答协议的抽象类. 规定所有协议的基本数据类型,和基本的解析实现
 * </p>
 */
public abstract class Responsor implements Serializable {
    public static final int ERROR_INVALIDFLAG = 9999;// 服务器报文无效
    private static final long serialVersionUID = 8054391853754718317L;
    public Requestor mRequestor;
    /**
     * 结果代码
     */
    public int resultCode;

    /**
     * 结果解释
     */
    public String resultDesc;

    /**
     * ERROR_INVALIDFLAG gets fixed text; every other code returns whatever resultDesc currently
     * holds.
     */
    public String getErrorDesc() {
        switch (resultCode) {
        // 基础错误常量
        case ERROR_INVALIDFLAG:
            return "网络数据错误";
        default:
            return resultDesc;
        }
    }

    public int getErrorCode() {
        return resultCode;
    }

    public Requestor getRequestor() {
        return mRequestor;
    }

    /**
     * When desc is null, getErrorDesc runs after resultCode has been set. setError(9999, null)
     * therefore stores the fixed network text, while setError(5, null) leaves resultDesc null.
     */
    public void setError(int code, String desc) {
        resultCode = code;
        resultDesc = desc;

        if (null == desc) {
            resultDesc = getErrorDesc();
        }
    }

    public abstract void parseData(byte data[], int nIndex, int nDataLen);

    // [BYTE]4个字节的结果码 0：正常 非0:错误
    // 若为错误，则继续取：
    // [short]2个字节的描述长度
    // [UTF-8]描述，长度由前面的描述长度规定
    public int parseHeader(byte data[], int index) {
        int startIndex = index;
        int errorCode = Convert.getInt(data, index);
        index += 4;
        // Only a positive code reads a description. Zero or a negative code gives a header length
        // of 4 and leaves resultCode untouched.
        if (errorCode > 0) {
            int errorDescLength = Convert.getShort(data, index);
            index += 2;
            // If decoding throws, for example because the length runs past the array, the
            // exception is swallowed, setError is skipped and the returned length is 6. On
            // success, code 3 with a 5-byte description returns 4+2+5=11.
            try {
                resultDesc = new String(data, index, errorDescLength, "UTF-8");
                index += errorDescLength;
                this.setError(errorCode, resultDesc);
            } catch (Exception e) {
            }
        }
        return index - startIndex;
    }
}
