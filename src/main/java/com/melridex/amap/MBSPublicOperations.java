/*
 * Exposes one static entry point that forwards the app context, client credentials and root path
 * unchanged to MBSOperations.
 */
package com.melridex.amap;

import android.content.Context;

import com.melridex.mbsmap.MBSOperations;

public class MBSPublicOperations 
{
   public static void initMapCtlWithAppContext(Context context, String clientId, String clientSecret, String rootPath)
   {
	   MBSOperations.initMapCtlWithAppContext(context, clientId, clientSecret, rootPath);
   }
}
