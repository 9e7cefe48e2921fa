/*
 * Caches a user's friends keyed by decrypted mobile number. The list is built from server JSON
 * arrays and persisted with Java serialization to a per-user file. The static parse(context, uid)
 * reads that file back, save writes it, and clearAll empties the list and saves it at once. mCount
 * is a running counter kept apart from the map size.
 */
package com.autonavi.minimap.group.cache;

import android.content.Context;

import com.autonavi.minimap.util.UserDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendsList implements Serializable {

	private static final long serialVersionUID = -1637354045196601233L;
	/**
	 * Friends sharing a mobile number collapse into one entry, the later one winning, so the map
	 * can hold fewer entries than mCount.
	 */
	public HashMap<String, Friend> mFriendsMap = new HashMap<String, Friend>(); 
	public int mCount = 0;
	public long mUpdateTime;

	public FriendsList(){
	}
	
	public FriendsList(JSONArray friendsList, Context context){
		parse(friendsList,context);
	}
	
	public FriendsList(JSONArray friendsList, Context context, String uid){
		parse(friendsList,context,uid);
	}
	
	public FriendsList parse(JSONArray friendsList, Context context)
	{
		Friend friend;
		mCount += friendsList.length();
		for (int i = 0; i < mCount; i++) 
		{
			try {
				friend = new Friend(friendsList.getJSONObject(i),context);
				mFriendsMap.put(friend.mMobile, friend);		
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}	
		mUpdateTime = System.currentTimeMillis();
		
		return this;
	}

	/**
	 * mCount is incremented even when the mobile number already exists and the entry is only
	 * replaced, e.g. inserting the same friend twice gives mCount 2 with one map entry.
	 */
	public void insertFriend(Friend friend){
		mCount++;
		mFriendsMap.put(friend.mMobile, friend);
		mUpdateTime = System.currentTimeMillis();
	}
	
	/**
	 * The emptied list is written straight to disk, so an old cache file is overwritten
	 * immediately.
	 */
	public void clearAll(Context context,String uid){
		mCount = 0;
		mFriendsMap.clear();
		mUpdateTime = System.currentTimeMillis();
		save(context, uid);
	}
	
	public FriendsList parse(JSONArray friendsList, Context context,String uid)
	{
		Friend friend;
		mCount += friendsList.length();
		for (int i = 0; i < mCount; i++) 
		{
			try {
				friend = new Friend(friendsList.getJSONObject(i),context);
				mFriendsMap.put(friend.mMobile, friend);		
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}	
		mUpdateTime = System.currentTimeMillis();
		
		return this;
	}
	
	/**
	 * Builds a new list in HashMap iteration order, which is unspecified; the Friend objects are
	 * shared with the map, so editing them changes the cache.
	 */
	public ArrayList<Friend> getFriendList()
	{
		ArrayList<Friend> list = new ArrayList<Friend>();
		Iterator<Map.Entry<String, Friend>> entries = mFriendsMap
				.entrySet().iterator();
		Map.Entry<String, Friend> entry;
		while (entries.hasNext()) 
		{
			entry = (Map.Entry<String, Friend>) entries.next();
			list.add((Friend)entry.getValue());	
		}
		
		return list;
	}
	
	/**
	 * Returns null both when no cache file exists and when reading or casting fails, so callers
	 * cannot tell the two cases apart.
	 */
	public static FriendsList parse(Context context,String uid){
		FriendsList friendsList = null;

		UserDataUtil user_util = new UserDataUtil(context);
		String cache_path = user_util.getUserCache(uid);
		// save builds the same path, so the file name must change in both places together.
		File file = new File(cache_path + "\\groupfriends");

		if (!file.exists() ) {
			return null;
		}

		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		
		try {
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream);
			friendsList = (FriendsList) objectInputStream.readObject();
			
			return friendsList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			try {
				if (objectInputStream != null) {
					// Closing the object stream also closes the file stream beneath it; the second
					// close then has no further effect.
					objectInputStream.close();
				}

				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Serializes this object together with every Friend in the map, replacing any existing file;
	 * write errors are logged and swallowed.
	 */
	public boolean save(Context context, String uid){
		
		UserDataUtil user_util = new UserDataUtil(context);
		String cache_path = user_util.getUserCache(uid);
		File file = new File(cache_path + "\\groupfriends");


		FileOutputStream fileOutputStream;
		ObjectOutputStream objOutStream;
		try{
			fileOutputStream = new FileOutputStream(file);
			objOutStream = new ObjectOutputStream(fileOutputStream);
			objOutStream.writeObject(this);
			objOutStream.flush();
			objOutStream.close();
			fileOutputStream.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
		return false;
	}
}
