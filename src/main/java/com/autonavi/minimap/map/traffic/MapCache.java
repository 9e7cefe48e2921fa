/*
 * Caches traffic tiles in memory, indexed by name in a map and kept in eviction order in a list,
 * and loads tiles from a file store. Tiles older than ten minutes are dropped, judged by
 * createTime in memory and by file modification time on disk. Adding past the size limit evicts
 * from the list head, preferring a tile the layer reports as off screen.
 */
package com.autonavi.minimap.map.traffic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.minimap.util.Convert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.TrafficTileCache;

public class MapCache {

	//路况失效时间10分钟
	public final static int TRAFFIC_EXTIRED = 10*60*1000;
	
	TrafficTileCache	fileStore = new TrafficTileCache();
	/**
	 * Eviction starts only once the list holds more than 22 tiles, so after an add it holds at
	 * most 23.
	 */
	private int 			maxCacheSize 	= 22;	
	protected boolean 	init 			= false;
	private HashMap<String, MapTile> tileMap;
	private ArrayList<MapTile> tileList;
	
	
	public MapCache(){
		tileMap			= new HashMap<String, MapTile>(maxCacheSize + 20);
		tileList		= new ArrayList<MapTile>(maxCacheSize + 20);
	}
	
	public void clear(){
		tileMap.clear();
		for(int i = 0; i < tileList.size(); i++){
			((MapTile)tileList.get(i)).destory();
		}
		tileList.clear();
	}
	
	public void setCacheDir(File file){
		fileStore.init(this, file);
	}
	
	public synchronized int indexOf(MapTile tile) {
		return tileList.indexOf(tile);
	}

	/**
	 * 
	 * @param path
	 * @return
	 */
	public MapTile getFileTile(String path) {
		File 	file = null;
		MapTile tile = null;
		
		file = fileStore.fileFor(path, false);
		if(!file.exists()) {
			return null;
		}
	
		// An expired file is deleted from the store and reported as missing.
		if ((System.currentTimeMillis() - file.lastModified()) > TRAFFIC_EXTIRED) {
			//超过某个保存时间，则不再读取
			fileStore.deleteTile(path);
			return null;
		}
			
		try {
			FileInputStream fstream = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			while ((len =fstream.read(buffer)) > -1) {
				if(len > 0) 
					out.write(buffer, 0, len);
			}
			buffer = out.toByteArray();
			out.close();
			
			fstream.close();
			
			// Files start with an 8-byte header, zoom level at offset 0 and grid size at offset 4,
			// followed by the encoded image.
			if (buffer.length < 8) return null;
			
			int zoomlevel = Convert.getInt(buffer, 0);
			int gridSize = Convert.getInt(buffer, 4);
			
			Bitmap image = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;  
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				image = BitmapFactory.decodeByteArray(buffer, 8, buffer.length - 8, opts);
			} catch (Exception e) {
				e.printStackTrace();
				image = null;
			}
			if (image != null){
				tile = new MapTile();
				tile.set(path, image, zoomlevel, gridSize, false);
				return tile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	/**
	 * 将MapTile 加入缓存
	 * @param tile
	 */
	public synchronized void addMapTile(TrafficMapTileLayer tileLayer, MapTile tile) {
		MapTile t = getMapTile( tile.name );
		
		if( t != null ) {
			// A different object under the same name is destroyed and replaced; the same object
			// keeps its list position.
			if( t != tile ) {
				tileList.remove(t);
				t.destory();
				
				putTile( tile.name, tile );
			}
		} else {
			// Rotates head tiles to the tail until one is off screen and destroys it; after a full
			// pass with every tile on screen, the head is dropped without being destroyed.
			if (tileList.size() > maxCacheSize) {
				int i = 0;
				while (true) {
					if (i == tileList.size()){
						MapTile t2 = (MapTile)tileList.get(0);
						tileList.remove(0);
						tileMap.remove(t2.name);
						break;
					}
					MapTile t2 = (MapTile)tileList.get(0);
					if (!tileLayer.isGridInScreen(t2)){
						tileList.remove(0);
						tileMap.remove(t2.name);
						t2.destory();
						break;
					}
					tileList.remove(0);
					tileList.add(t2);
					i++;
				}
			}
			
			putTile( tile.name, tile );
		}
	}
	
	/**
	 * 获取一个MapTile
	 * @param n
	 * @return
	 */
	public synchronized MapTile getMapTile( String n ) {
		MapTile t = (MapTile)tileMap.get( n );
		
		//判断瓦片的生存时间，过期则移除
		if( t != null && (System.currentTimeMillis() - t.createTime) > TRAFFIC_EXTIRED ) {
			// An expired tile leaves the map and, if found by name, the list too, returning null;
			// it is not destroyed here.
			tileMap.remove(n);
			
			for(int i=0; i<tileList.size(); i++) {
				if( ((MapTile)tileList.get(i)).name.equals(n) ) {
					tileList.remove(i);
					return null;
				}
			}
		}
		
		return t;
	}
	
	/**
	 * 将节点缓存起来
	 * @param n
	 * @param t
	 */
	private synchronized void putTile( String n, MapTile t ) {
		tileMap.put( n, t );
		tileList.add( t );
	}
	
	/**
	 * 将某个节点放到最前面
	 * @param n
	 */
	public synchronized void topestCacheTile( String n ) {
		// Moving the tile to the tail makes it the last eviction candidate, since eviction scans
		// from the head.
		MapTile t = getMapTile( n );
		
		if( t != null ) {
			tileList.remove( t );
			tileList.add( t );
		}
	}
	
	public synchronized int size() {
		return tileList.size();
	}
	
}
