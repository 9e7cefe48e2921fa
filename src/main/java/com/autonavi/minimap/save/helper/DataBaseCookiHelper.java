/*
 * Keeps process-wide caches of POI, route and sync-record stores keyed by normalized user id,
 * creating each store on first request and refreshing its Context on later ones. The current id
 * comes from the "sso" shared preferences, and an empty id selects the public store. The move
 * methods copy public POIs or routes into a user's store and then evict the public instance.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.minimap.data.POI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DataBaseCookiHelper {

	/**
	 * The three maps are created lazily on first lookup and keyed by parseUserId output, so null
	 * and empty ids share the "public" entry.
	 */
	private static HashMap<String, PoiSaveFileCookie> _poi_database_instance_hash;
	private static HashMap<String, RouteJsonDbCookie> _route_database_instance_hash;
	private static HashMap<String, DataSyncRecoder> _sync_recoder_instance_hash;
	
	public static DataSyncRecoder getSyncRecoderInstance( Context Context, String uid)
	{
		String tmp = BaseFavoritesCooki.parseUserId(uid);
		
		// Sync records exist only for signed-in users; the public id gives callers null.
		if(tmp.equals(BaseFavoritesCooki.PUBLIC_USER))
			return null;
		
		if(_sync_recoder_instance_hash == null)
		{
			_sync_recoder_instance_hash = new HashMap<String, DataSyncRecoder>();
		}
		
		DataSyncRecoder instance = _sync_recoder_instance_hash.get(tmp);
		
		if(instance==null)
		{
			instance = new DataSyncRecoder(Context,tmp);
			_sync_recoder_instance_hash.put(tmp, instance);
		}
		else
		{
			// A cached instance keeps the Context of its latest lookup, replacing the one it was
			// built with.
			instance.setContext(Context);
		}
		
		return instance;
	}
	
	public static void RemoveSyncRecoderUserDB(String uid)
	{
		String tmp = RouteJsonDbCookie.parseUserId(uid);
		
		if(_sync_recoder_instance_hash == null)
			return;

		DataSyncRecoder instance =_sync_recoder_instance_hash.get(tmp);
		
		if(instance!=null)
		{
			_sync_recoder_instance_hash.remove(tmp);
			// The instance is evicted before recycle, so the next lookup for this id builds a
			// fresh one.
			instance.recycle();		
		}	
	}
	
	public static RouteJsonDbCookie getRouteDataBaseInstance(Context Context)
	{
		String uid = DataBaseCookiHelper.getCurUserId(Context);
		return getRouteDataBaseInstance(Context,uid);
	}
	
	public static RouteJsonDbCookie getRouteDataBaseInstance(Context Context,String uid)
	{
		String tmp = BaseFavoritesCooki.parseUserId(uid);
		
		if(_route_database_instance_hash == null)
		{
			_route_database_instance_hash = new HashMap<String, RouteJsonDbCookie>();
		}
		
		RouteJsonDbCookie instance = _route_database_instance_hash.get(tmp);
		
		if(instance==null)
		{
			instance = new RouteJsonDbCookie(Context,tmp);
			_route_database_instance_hash.put(tmp, instance);
		}
		else
		{
			instance.setContext(Context);
		}
		
		return instance;
	}
	
	public static void moveRoutePublicToUser(Context Context,String uid)
	{
		if("".equals(uid))
			return;
		
		// An empty id maps to the public store through parseUserId.
		RouteJsonDbCookie route_db = getRouteDataBaseInstance(Context, "");
		
		if(route_db == null || route_db == null)
			return;
		
		List<RouteItem> routes = route_db.getAllRouteData();
		
		if(routes == null)
			return;
		RouteJsonDbCookie user_route = getRouteDataBaseInstance(Context, uid);
		
		if(user_route == null)
			return;
		
		int len = routes.size();
		for(int i = 0 ; i < len ; i++)
		{
			RouteItem item = routes.get(i);
			
			if(item  == null)
				continue;
			
			user_route.addRouteItem(item);
		}
		
		// Routes are appended to the user's store in memory and written once after the loop; then
		// the public instance is evicted and recycled.
		user_route.saveToFile();
		RemoveRouteUserInstance("");
	}

	public static void RemoveRouteUserInstance(String uid)
	{
		String tmp = RouteJsonDbCookie.parseUserId(uid);
		
		if(_route_database_instance_hash == null)
			return;
		
		RouteJsonDbCookie db =_route_database_instance_hash.get(tmp);
		
		if(db!=null)
		{
			_route_database_instance_hash.remove(tmp);
			
			db.recycle();		
		}
	}
	
	public static void saveRouteAllInstanceToFile()
	{
		if(_route_database_instance_hash==null)
			return;
		
		Collection<RouteJsonDbCookie> col = _route_database_instance_hash.values();
		
		if(col == null || col.size() == 0)
			return;

		// The loop iterates a copy of the cached values, so each instance present at call time is
		// written once.
		ArrayList<RouteJsonDbCookie> list = new ArrayList<RouteJsonDbCookie>(col);	
		int len = list.size();
		
		if(len == 0)
			return;
		
		for(int i = 0 ; i < len ; i++ )
		{
			RouteJsonDbCookie item  = list.get(i);
			
			if(item == null)
				continue;
			
			item.saveToFile();
		}
	}
	
	public static PoiSaveFileCookie getPoiDataBaseInstance(Context Context)
	{
		String uid = DataBaseCookiHelper.getCurUserId(Context);
		return getPoiDataBaseInstance(Context,uid);
	}
	
	public static PoiSaveFileCookie getPoiDataBaseInstance(Context Context,String uid)
	{
		String tmp = BaseFavoritesCooki.parseUserId(uid);
		
		if(_poi_database_instance_hash == null)
		{
			_poi_database_instance_hash = new HashMap<String, PoiSaveFileCookie>();
		}
		
		PoiSaveFileCookie instance = _poi_database_instance_hash.get(tmp);
		
		if(instance==null)
		{
			instance = new PoiSaveFileCookie(Context,tmp);
			_poi_database_instance_hash.put(tmp, instance);
		}
		else
		{
			// Context问题,更新Context
			instance.setContext(Context);
		}
		
		return instance;
	}
	
	public static void movePoiPublicToUser(Context Context, String uid)
	{
		if("".equals(uid))
			return;
		
		PoiSaveFileCookie ps_pub = getPoiDataBaseInstance(Context, "");
		
		if(ps_pub == null)
			return;
			
		PoiSaveFileCookie ps_user = getPoiDataBaseInstance(Context, uid);
		
		if(ps_user == null)
			return;
		
		List<POI> pois = ps_pub.getAllData();
		
		if(pois == null)
			return;
		
		int len = pois.size();
		
		for(int i = 0 ; i < len ; i ++)
		{
			// Each non-null POI is passed to the user's save; afterwards the public instance is
			// dropped from the cache and its in-memory data is cleared.
			POI poi = pois.get(i);
			if( poi != null)
				ps_user.save(poi);
		}

		//清空pub数据
		RemovePoiUserInstance("");
	}
	
	public static void RemovePoiUserInstance(String uid)
	{
		String tmp = BaseFavoritesCooki.parseUserId(uid);
		
		if(_poi_database_instance_hash == null)
			return;
		
		PoiSaveFileCookie db =_poi_database_instance_hash.get(tmp);
		
		//清空内存数据
		if(db != null)
		{
			_poi_database_instance_hash.remove(tmp);
			// Unlike the route variant, this calls clearData rather than recycle.
			db.clearData();	
		}
	}
	
	public static String[] getCurUserInfo(Context Context)
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sp = Context.getSharedPreferences("sso", 0);
		
		String uid = sp.getString("uid","");
		String token = sp.getString("token", "");

		// Both uid and token must be non-empty, otherwise null is returned, which getCurUserId
		// turns into an empty id. Example: uid "42" with no token yields null, so the public
		// stores are used.
		if("".equals(uid) || "".equals(token))
			return null;
		else
			return new String[]{new String(uid),new String(token)};
	}
	
	public static String getCurUserId(Context Context)
	{
		String[] info =  getCurUserInfo(Context);
		
		String id = "";
		
		if(info != null)
			id = info[0];
		
		return id;
		
	}
}
