/*
 * Static helpers that forward network state checks to the shared ConnectionManager, ask Android
 * for enabled location providers, set the library up with the app context and credentials, and
 * append cached cookies to a file. initMapCtlWithAppContext stores the context that
 * cm.getContext() later reads back, saves the joined credentials, sets the root directory that
 * saveCookie writes under, and loads the connection manager's cache file.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/******
 * mBS operations in MapCtl
 *
 ******/
   
public class MBSOperations {
	
	public static boolean checkGPRSEnable() {
		return  ConnectionManagerHolder.connectionManager.isMobileConnected();
	}
	
	public static boolean IsAvaliableInternet() {
		return  ConnectionManagerHolder.connectionManager.isNetworkConnected();
	}
	
	public static boolean checkWirelessEnable() {
		return  ConnectionManagerHolder.connectionManager.isWifiConnected();
	}
	
	public static void initMapCtlWithAppContext(Context context,String access_id,String client_secret,String expand) {
		ConnectionManagerHolder.connectionManager.setContext(context);
		AccessTokenFetcher accessTokenFetcher = AccessTokenHolder.accessTokenFetcher;
		if (accessTokenFetcher != null) {
			// The id and secret are joined with a query-string separator, e.g. id "a" and secret
			// "b" give "a&client_secret=b"; the result is also committed to private shared
			// preferences so it persists on the device.
			accessTokenFetcher.accessIdSecret = new StringBuilder(access_id)
											 .append("&client_secret=").append(client_secret).toString();
			Context cxt = ConnectionManagerHolder.connectionManager.getContext();
			if (cxt != null) {
				SharedPreferences sp = cxt.getSharedPreferences("singleton_values", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("access_id_secret", accessTokenFetcher.accessIdSecret);
				editor.commit();
			}
		}
		String pkgName = expand;
		// Without an explicit name, the package name of the stored context is used to set the root
		// directory.
		if (pkgName == null) {
			ConnectionManager cm = ConnectionManagerHolder.connectionManager;
			pkgName = cm.getContext().getPackageName();
		}
		RootDirManager.getInstance().setRootDir(context, pkgName);
		ConnectionManagerHolder.connectionManager.loadCacheFile();
	}
	
	
	public static boolean isGpsEnabled(Context context) {
	    LocationManager lm = ((LocationManager) 
	    context.getSystemService(Context.LOCATION_SERVICE));
	    // getProviders(true) lists only enabled providers, so any enabled provider, not only GPS,
	    // makes this return true.
	    List<String> accessibleProviders = lm.getProviders(true);
	    return accessibleProviders != null && accessibleProviders.size() > 0;
	}
 
	public static boolean isNetWorkConnected() {
        return ConnectionManagerHolder.connectionManager.isNetworkUsable();
	}
	
	public static void saveCookie() {
		 List c = ConnectionManagerHolder.connectionManager.cacheEntries;
		 if ((c != null) && (c.size() > 0)) {
			 String rootDir = RootDirManager.getInstance().getRootDir();
			 if (rootDir != null) {
				 // The FileWriter opens in append mode, so each call writes every cached entry
				 // again after whatever earlier calls wrote.
				 String pathName = rootDir + "/Y29va2llcw";
				 try {
				 FileWriter fw = new FileWriter(pathName, true);
				 BufferedWriter bw = new BufferedWriter(fw);
				
				   for (int i= 0 ;i< c.size();i++) {
                       Cookie cookie = (Cookie) c.get(i);
                       
			   	       // Each entry becomes one line of semicolon-terminated pairs, e.g. extra
			   	       // "/", name "sid" and value "42" give "mPath=/;mKey=sid;mValue=42;".
			   	       String line = "mPath=" + cookie.extra + ";mKey="+cookie.name + ";mValue="+cookie.value + ";";
					   bw.write(line);
					   bw.newLine();
				   }
				   bw.flush();
				   bw.close();
				   fw.close();
				 } catch (IOException e) {
						}

			 }
		 }
	}
	
   
}
