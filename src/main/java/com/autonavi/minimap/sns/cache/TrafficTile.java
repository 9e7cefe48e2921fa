/*
 * Caches traffic tiles in a static synchronized map keyed by tile id. getCachedTiles returns the
 * cached tiles and reports to TrafficManager which ids are missing or expired. addToCacheList
 * stamps and stores a tile, evicting the least recently active ones.
 */
package com.autonavi.minimap.sns.cache;

import com.autonavi.minimap.traffic.TrafficManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrafficTile extends BaseTile{
	private static volatile Map<String, BaseTile> cacheList = Collections.synchronizedMap(new HashMap<String, BaseTile>(CACHE_SIZE));
	
	public TrafficTile(String tileId){
		mTileId = tileId;
	}
    	
	/**
	 * A new tile enters the map with time 0 and skips the size check, so getCachedTiles treats it
	 * as expired.
	 */
	public static BaseTile getSingleTile(String tileid){
		BaseTile ret = null;
		if (cacheList.get(tileid) != null){
			ret = cacheList.get(tileid);
		}else{
			cacheList.put(tileid, new TrafficTile(tileid));
			ret = cacheList.get(tileid);
		}
		return ret;
	}
	
	public static ArrayList<BaseTile> getCachedTiles(TrafficManager tm, ArrayList<String> tiles){
		ArrayList<BaseTile> ret = new ArrayList<BaseTile>();
		tm.tileIdsQueried = new ArrayList<String>();
		if (tiles != null && tiles.size() > 0){
			for (String tileID : tiles){
	    		BaseTile tmpTile = cacheList.get(tileID);
	    		if (tmpTile != null){
	    			long duration = System.currentTimeMillis() - tmpTile.getLastActiveTime();
	    			// Expired tiles are still returned while their ids are queued for refresh;
	    			// tileIdsQueried was reset above, so it lists only this call's ids.
	    			if (duration > CACHED_TIME){
	    				tm.addQueriedTileId(tileID);
	    			} 
	    			ret.add(tmpTile);
	    		}else{
	    			tm.addQueriedTileId(tileID);
	    		}
	    	}
		} 
		return ret;
	}
	
	public static void clearCache(){
		synchronized (cacheList) {
			cacheList.clear();
		}
	}
	
	/**
	 * 加入缓存之前，先判断数量，如果超过，删除最没用的那个，保持容量
	 */
	public static void addToCacheList(String tileID, BaseTile tile){
		cacheList.remove(tileID);
		synchronized (cacheList) {
		// Trims only while more than 64 entries remain, so the map can hold 65 after the put; each
		// pass scans every key for the oldest time.
		while (cacheList.size() > CACHE_SIZE){
			String key = null;
			long lasttime = Long.MAX_VALUE;
			Iterator<String> iter = cacheList.keySet().iterator();
			while (iter.hasNext()){
				String key0 = (String)iter.next();
				BaseTile tile0 = (BaseTile)cacheList.get(key0);
				if (tile0.getLastActiveTime() < lasttime){
					lasttime = tile0.getLastActiveTime();
					key = key0;
				}
			}
			if (key != null){
				cacheList.remove(key);
			}
		}
		}
		
		tile.setLastActiveTime(System.currentTimeMillis());
		cacheList.put(tileID, tile);
	}
	
	
}
