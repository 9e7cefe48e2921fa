/*
 * Reports a data request's success, failure with code and description, or cancellation.
 */
package com.autonavi.minimap.protocol;

public abstract interface GroupDataCallBack
{
    public abstract void onNetDataSucc();

    public abstract void onNetDataError(int resultCode, String errorDesc);
    
    public abstract void onNetCanceled();
}
