/*
 * Pairs an image URL with its bitmap for NettingImageHs handler messages.
 */
package com.autonavi.minimap.util;

import android.graphics.Bitmap;

/**
 * 文件描述：NetBitmapGetterMessage。为网络下载图片完成后订阅者的回调图片的Message对象。
 *
 */
class NetBitmapGetterMessage{
	String url = null;
	Bitmap bitmap = null;
}
