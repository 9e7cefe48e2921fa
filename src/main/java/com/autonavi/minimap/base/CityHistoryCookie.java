/*
 * Keeps a most-recent-first list of city codes in the DBLite store tagged "CityHistory", with one
 * "code" string per record. Each method opens its own DBLite and loads it from disk: saveHistory
 * moves the new code to the front and caps the list at 15, getHistoryList returns the codes in
 * stored order, and delHistoryCookie deletes the store.
 */
package com.autonavi.minimap.base;

import android.content.Context;

import com.autonavi.minimap.util.DBLite;
import com.autonavi.minimap.util.DBRecordItem;

import java.util.ArrayList;

public class CityHistoryCookie {
	protected Context mContext;
	
	public CityHistoryCookie(Context context) {
		mContext = context;
	}
	
	private final int maxCount = 15;
	private String HistoryCookieTag = "CityHistory";
	
	public String[] getHistoryList() {
		DBLite dblite = new DBLite(mContext, null, HistoryCookieTag);	
		dblite.loadData();
		
		String sc[] = new String[dblite.getRecordSize()];
		for(int i = 0; i < dblite.getRecordSize(); i++) {
			sc[i] = dblite.getRecord(i).getStringValue("code", "");
								
		}			
		return sc;
	}
	
	public void saveHistory(String newCityCode) {
		DBLite dblite = new DBLite(mContext, null, HistoryCookieTag);	
		dblite.loadData();
		
		ArrayList<DBRecordItem> results = dblite.getRecords();
        for(int i=0;i<results.size();i++){
        	// Only the first record with an equal code is removed, so a repeated city moves to the
        	// front and is not stored twice.
        	if( results.get(i).getStringValue("code", null).equals(newCityCode)){
        	
        		results.remove(i); 
        		 break;
        	}	
        }
		
		// Triggers once 15 or more codes remain; for example, with 15 stored the last one is
		// removed, and inserting the new code at index 0 gives 15 again.
		if(maxCount-1 < results.size())
			results.remove(results.size()-1);
		
		DBRecordItem item = new DBRecordItem();
		item.setStringValue("code", newCityCode);
		dblite.insertRecord(item, 0);
		
		try {
			dblite.saveToDisk();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delHistoryCookie() {
		DBLite dblite = new DBLite(mContext, null, HistoryCookieTag);	
		dblite.deleteData();
	}
}
