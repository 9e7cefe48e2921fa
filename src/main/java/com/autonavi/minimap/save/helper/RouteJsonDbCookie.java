/*
 * Keeps one user's saved routes as an in-memory list of RouteItem and stores them as a JSON object
 * whose "items" array has one entry per route. Construction sets up the user's storage, makes sure
 * the JSON file exists, and loads it, first importing any legacy XML file through XmlRouteHelper.
 * Duplicate checks go through hasSaved, which matches on key id; the hasSaved* helpers build that
 * key as an MD5 of '+'-joined route values. Plain add and delete log an ItemAction to the user's
 * DataSyncRecoder, the Force variants do not, and nothing reaches disk until saveToFile.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.graphics.Point;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJsonDbCookie extends BaseFavoritesCooki {
	private static final String FILE_NAME= "route_save_cookie";	
	private ArrayList<RouteItem> listData;
	public final int MaxCount = 15;
	
	/**
	 * The file is created only when initUserData left file_data null, since initData calls
	 * exists() on it.
	 */
	RouteJsonDbCookie(Context context,String userid){
		context_ = context;
		initUserData(userid);
		if(file_data==null){
			file_data = FileOperateUtils.createFile(context, user_path, FILE_NAME);
		}
		initData();
	}
		
	/**
	 * The emptied list is then written, so the file is rewritten with an empty items array rather
	 * than removed.
	 */
	public void recycle() {
		if(listData != null) {
			listData.clear();
		}
		saveToFile();
	}
		
	/**
	 * The JSON file is read only when no legacy XML file was found, because the import already
	 * replaced the list and rewrote the JSON file.
	 */
	void initData(){
		if(listData==null){
			listData = new ArrayList<RouteItem>();
		}
		if(!loadXmlFileData()&&file_data.exists()){
			String resultStr = FileOperateUtils.readStrFromFile(file_data);
			parseJsonData(resultStr);
		}
	}
	
	public ArrayList<RouteItem> getAllRouteData() {
		return listData;
	}
	
	/**
	 * A null or empty keyvalue never matches, so null comes back for it as for an empty list or no
	 * match.
	 */
	public RouteItem getRouteItem(String keyvalue){
		RouteItem tmpItem = null;
		if(listData!=null&&listData.size()>0){
			int len = listData.size();
			for(int i=0;i<len;i++){
				tmpItem = listData.get(i);
				String keyId = tmpItem.getKeyId();
				if(keyId!=null&&keyId.length()!=0&&keyId.equals(keyvalue)){
					return tmpItem;
				}
			}
		}else{			
			return null;
		}
		return null;
	}
	
	/**
	 * After adopting XmlRouteHelper's list, the old file is deleted and the JSON saved at once, so
	 * the import happens at most once.
	 */
	private boolean loadXmlFileData(){
		boolean b= false;
		File old_file = FileOperateUtils.createSDCardFile(context_, "autonavi/favor", "route_save_cookie.xml");
		if(old_file.exists()){
			listData = XmlRouteHelper.getInstance(context_).getAllRouteData();
			old_file.delete();
			saveToFile();
			b = true;
		}
		return b;
	}
	
	void addToSyncRecoder(ItemAction d){
		if(d!=null){
			DataSyncRecoder client = DataBaseCookiHelper.getSyncRecoderInstance(context_, user_id);
			if(client!=null)client.addItemAction(d);
		}
	}
	
	/**
	 * An existing key returns its index with nothing added or logged; otherwise the item is
	 * appended, action code 1 logged and the last index returned. A null or empty key is always
	 * appended, since hasSaved gives -1 for it.
	 */
	public int addRouteItem(RouteItem item) {
		if(item==null)return -1;
		String keyid = item.getKeyId();
		int hasSavedIndex = hasSaved(keyid);
		if(hasSavedIndex>-1){
			return hasSavedIndex;  
		}
		listData.add(item);
		ItemAction d = new ItemAction(keyid, item.type,1);
		addToSyncRecoder(d);
		return listData.size()-1;
	}
		
	/**
	 * The action (code 3) is logged before removal because its key is read from the item.
	 */
	public void deleteRouteItem(int delindex){
		if(listData!=null&&delindex>=0&&delindex<listData.size()){
			RouteItem item = listData.get(delindex);
			ItemAction d = new ItemAction(item.getKeyId(),item.type,3);
			addToSyncRecoder(d);
			listData.remove(delindex);
		}
	}
	
	/**
	 * An item with the same key is replaced by moving the new one to the end, with no sync action
	 * logged.
	 */
	public int addItemForce(RouteItem item){
		if(item==null)return -1;
		String keyid = item.getKeyId();
		int hasSavedIndex = hasSaved(keyid);
		if(hasSavedIndex>-1){
			listData.remove(hasSavedIndex);
		}
		listData.add(item);
		return listData.size()-1;
	}
	
	public void delItemForce(String keyid){
		int hasSavedIndex = hasSaved(keyid);
		if(hasSavedIndex>-1){
			listData.remove(hasSavedIndex);
		}
	}
	
	/**
	 * Deleting through index 0 one at a time logs a delete action per item; an already empty list
	 * leaves the file in place.
	 */
	public void deleteAllItems(){
		int len = listData.size();
		if(len>0){
			while(len>0){
				deleteRouteItem(0);
				len = listData.size();
			}	
			if(file_data.exists()){
				file_data.delete();
			}
		}
	} 
	
	public int hasSavedBusLine(String polyline,String start,String end){
		String tmp = polyline+"+"+start+"+"+end;
		String keyValue = ItemKey.createMD5(tmp);
		return hasSaved(keyValue);
	}
	
	/**
	 * Example: start (1,2), end (3,4), policy 0, method 1 hash the string "1+2+3+4+0+1".
	 */
	public int hasSavedCarPath(Point start, Point end, int policy, int method) {
		String tmp = start.x + "+";
		tmp = tmp + start.y + "+";
		tmp = tmp + end.x + "+";
		tmp = tmp + end.y + "+";
		tmp = tmp + policy + "+";
		tmp = tmp + method;
		String keyValue = ItemKey.createMD5(tmp);
		return hasSaved(keyValue);
	}
	
	public int hasSavedBusPath(Point start, Point end, int policy, int routelen) {
		String tmp = start.x + "+";
		tmp = tmp + start.y + "+";
		tmp = tmp + end.x + "+";
		tmp = tmp + end.y + "+";
		tmp = tmp + policy + "+";
		tmp = tmp + routelen;
		String keyValue = ItemKey.createMD5(tmp);
		return hasSaved(keyValue);
	}
	
	private int hasSaved(String keyid) {
		int flag = -1;
		if(keyid==null||keyid.length()==0)return flag;
		RouteItem tmpItem;
		int len = listData.size();
		if(len<=0){
			getAllRouteData();
		}
		for (int i = 0; i < len; i++) {
			tmpItem = listData.get(i);
			String tmpkey = tmpItem.getKeyId();
			if(keyid.equals(tmpkey)){
				return i;
			}
		}
		return flag;
	}
	
	/**
	 * The sync recorder is flushed first; false means the list was null or serialization gave an
	 * empty string.
	 */
	public boolean saveToFile(){
		boolean b = false;
		DataSyncRecoder client = DataBaseCookiHelper.getSyncRecoderInstance(context_, user_id);
		if(client!=null)client.saveToFile();
		if(listData!=null){
			String tmpstr = jsonDataToStr();
			if(tmpstr != null && tmpstr.length() > 0) {
				b = FileOperateUtils.writeToFile(file_data, tmpstr);
			}
			return b;
		}
		return b;
	}
	
	/**
	 * A missing "items" array throws before the list is cleared, leaving it unchanged, while an
	 * error inside the loop keeps only the entries read so far.
	 */
	void parseJsonData(String resultStr){
		if(resultStr == null || resultStr.length() == 0) return;
		try {
			JSONObject json = new JSONObject(resultStr);
			JSONArray jsonArray = json.getJSONArray("items");
			if(listData == null) {
				listData = new ArrayList<RouteItem>();
			} else {
				listData.clear();
			}
			int n = jsonArray.length();
			for(int i=0;i<n;i++){
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				RouteItem routeItem = RouteItemJsonUtils.getRouteItemFromJson(jsonItem);
				if(routeItem != null) {
					listData.add(routeItem);
				}
			}
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
    /**
     * "" on a JSON error makes saveToFile write nothing.
     */
    String jsonDataToStr(){
        JSONObject json = new JSONObject();	 
        try 
        {  
        	JSONArray jsonarr = new JSONArray();
        	for(int i=0;i<listData.size();i++){
        		JSONObject orderJson = RouteItemJsonUtils.getJsonFromRouteItem(listData.get(i));
        		if(orderJson!=null){ jsonarr.put(orderJson); }
        	}	
            json.put("items", jsonarr);     
        } 
        catch (JSONException e) 
        { 
        	e.printStackTrace(); 
        	return "";
        } 
        return json.toString();   
    } 
}
