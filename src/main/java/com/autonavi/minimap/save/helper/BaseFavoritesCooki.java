/*
 * Shared base for per-user favorites storage: it maps a user id to a storage directory, sending
 * null or empty ids to a public area, and moves public data into a user's store.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;

import com.autonavi.minimap.util.UserDataUtil;

import java.io.File;

public abstract class BaseFavoritesCooki {
	
	protected static final String PUBLIC_USER = "public";
	
	protected String user_id;
	
	protected String user_path;
	
	protected Context context_ ;
	
	protected File file_data ; 
	
	
	/**
	 * Example: null or "" gives "public", while "42" gives "42".
	 */
	public static String parseUserId(String uid)
	{
		String parsed_id = PUBLIC_USER;
		
		if(uid != null && uid.length() != 0)
			parsed_id = uid;
		else
			parsed_id = PUBLIC_USER;
		
		return parsed_id;
	}
	
	public void deleteFile()
	{
		if(file_data != null)
			file_data.delete();
	}
	
	public void setContext(Context Context)
	{
		context_ = Context;
	}
	
	/**
	 * UserDataUtil is built from context_ as currently set.
	 */
	protected void initUserData(String uid)
	{
		String tmp = parseUserId(uid);
		
		if(tmp.equals(PUBLIC_USER))
		{
			user_id = PUBLIC_USER;
			user_path =  new UserDataUtil(context_).getPublicDir();
		
		}
		else
		{		
			user_id = tmp;
			user_path = new UserDataUtil(context_).getUserDir(user_id);
		}
	}
	
	/**
	 * POIs are moved before routes.
	 */
	public static void movePublicData(Context Context,String uid) {
		DataBaseCookiHelper.movePoiPublicToUser(Context,uid);
		DataBaseCookiHelper.moveRoutePublicToUser(Context,uid);
	}
}
