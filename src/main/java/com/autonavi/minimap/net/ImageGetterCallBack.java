/*
 * Receives the outcome of an image fetch: the bitmap with its URL, a cancellation, or an error.
 */
package com.autonavi.minimap.net;

import android.graphics.Bitmap;

public abstract interface ImageGetterCallBack {
	public abstract void onNetRecivedImage(String url, Bitmap bmImage);

	public abstract void onNetGetterCancel();

	public abstract void onNetGetterError();
}
