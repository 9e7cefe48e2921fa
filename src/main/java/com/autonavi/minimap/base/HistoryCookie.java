/*
 * Stores most-recent-first search history strings in DBLite stores, one store per tag, with one
 * "history" string per record; a null tag means the keyword store. saveHistory deletes an earlier
 * copy of the same text, trims when 30 or more records were loaded, inserts the new text at the
 * front and writes to disk. The no-argument delHistoryCookie clears both the keyword and bus-line
 * stores, and the overload clears one named tag.
 */
package com.autonavi.minimap.base;

import android.content.Context;

import com.autonavi.minimap.util.DBLite;
import com.autonavi.minimap.util.DBRecordItem;

public class HistoryCookie {

	/** 搜索历史Cookie*/
	public static String KeyWord_HistoryCookieTag = "SearchHistory";
	public static String Busline_HistoryCookieTag = "BuslineSearchHistory";

	
	private Context mContext;
	public HistoryCookie(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns the strings in stored order, newest first; a record with no "history" value gives
	 * "".
	 */
	public String[] getHistoryList(String CookieTag) {
		if(CookieTag == null) CookieTag = KeyWord_HistoryCookieTag;
    	DBLite dblite = new DBLite(mContext, null, CookieTag);

		dblite.loadData();
		
		String sc[] = new String[dblite.getRecordSize()];
		for(int i = 0; i < dblite.getRecordSize(); i++) {
			sc[i] = dblite.getRecord(i).getStringValue("history", "");			
		}	
		
	    
		return sc;
	}
	
	public void saveHistory(String newHist, String CookieTag) {
		if(CookieTag == null) CookieTag = KeyWord_HistoryCookieTag;
    	DBLite dblite = new DBLite(mContext, null, CookieTag);

		dblite.loadData();
		
		int length = dblite.getRecordSize();
		// Only the first exact match is deleted, and the loop stops there.
		for (int i = 0; i < length; i++)
		{		    	
			if(newHist.contentEquals(dblite.getRecord(i).getStringValue("history", "")))
			{
				try {
					dblite.deleteRecord(i);
					break ;
				} catch (Exception e) {
					e.printStackTrace();
				  }
			}
		}
		
		// Uses the count loaded before any duplicate was removed. With 30 loaded and no duplicate,
		// the last record is deleted, and inserting at index 0 keeps the total at 30.
		if(30 <= length)//历史只记录30条
		{	
        	try { 
        		dblite.deleteRecord(length-1);
        		
			} catch (Exception e) {
				e.printStackTrace();
				}
		}
		
		DBRecordItem item = new DBRecordItem();
		
		item.setStringValue("history", newHist);
		
		dblite.insertRecord(item, 0);
		
		try {
			dblite.saveToDisk();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delHistoryCookie() {
		DBLite dblite = new DBLite(mContext, null, KeyWord_HistoryCookieTag);
		dblite.deleteData();
		
		DBLite dblite1 = new DBLite(mContext, null, Busline_HistoryCookieTag);
		dblite1.deleteData();
		
	}
	
	public void delHistoryCookie(String CookieTag) {
    	DBLite dblite = new DBLite(mContext, null, CookieTag);
		dblite.deleteData();
	}
}
