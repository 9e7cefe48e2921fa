/*
 * Keeps a per-user queue of pending favorites changes, which are add, update and delete actions on
 * saved POIs and routes. It stores the queue as JSON in a file under user_path and uploads it to
 * the server for a two-way sync. The constructor loads the queue. If the sync-time file is empty
 * or missing, it also seeds the queue with an add action for every saved POI and route.
 * startUpLoadSync writes the queue to disk, reloads it and sends each action with the item's
 * current data and the last sync time through SyncFavoritesModule. syncHandler takes the reply,
 * and handleSyncNetDownLoad applies the server's changes, clears the queue, stores the new time
 * and sends a result code to the caller's handler.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.save.sync.SyncFavoritesModule;
import com.autonavi.minimap.save.sync.SyncResponsor;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: DataSyncRecoder 
 * @Description: 数据同步记录器
 *  
 */
public class DataSyncRecoder extends BaseFavoritesCooki {
	
	/**
	 * Name of the JSON file that holds the pending action queue, created under user_path.
	 */
	private static final String FILE_DATA_NAME = "synchronization_recoder";
	/**
	 * Name of the file that holds the last sync time string; an empty or missing file reads as
	 * "-2".
	 */
	private static final String TIME_FILE_NAME = "synchronization_timer";
	/**
	 * Pending actions in the order they were recorded; addItemAction replaces an existing entry
	 * for the same key rather than adding a second one.
	 */
	protected ArrayList<ItemAction> list_data;
	/**
	 * Caller's handler that receives the result code after a sync reply; it is only set by
	 * startUpLoadSync.
	 */
	private Handler res_handler;
	protected File time_file;
	/**
	 * Clears only the in-memory queue; the file on disk keeps its contents.
	 */
	public void recycle() {
		if (null != list_data) {
			list_data.clear();
		}
	}
	/**
	 * file_data and user_path are base-class state; the queue file is created here only if
	 * initUserData left file_data null.
	 */
	DataSyncRecoder(Context context, String userID) {
		context_ = context;
		initUserData(userID);
		if (file_data == null) {
			file_data = FileOperateUtils.createFile(context, user_path,
					FILE_DATA_NAME);
		}
		if (list_data == null) {
			list_data = new ArrayList<ItemAction>();
		}
		// Passing true both reads the stored queue and may seed it for a first sync; it also makes
		// getLatestSyncTime set time_file.
		loadData(true);
	}

	/**
	 * If the file is missing, the list keeps whatever it held; otherwise parseJsonData replaces
	 * its contents. The same list object is returned, not a copy.
	 */
	public ArrayList<ItemAction> loadData(boolean first) {
		if (file_data.exists()) {
			String jsonstr = FileOperateUtils.readStrFromFile(file_data);
			parseJsonData(jsonstr);
		}
		if(first){
			addFirstSync();
		}
		return list_data;
	}
	/**
	 * Runs only when getLatestSyncTime returns "-2". It queues an add action for each saved POI
	 * (type 0) and route (type 1), saves the queue, then writes "-1" so that the next construction
	 * does not seed again.
	 */
	private void  addFirstSync(){
		String time = getLatestSyncTime();
		if(time.equals("-2")){
			//将所有的已经保存到收藏夹的内容全部加入到请求数据中
			PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(context_, user_id);
			if(null != poiCooki){
				List<POI> poi_list = poiCooki.getAllData();
				if(null != poi_list){
					int len = poi_list.size();
					for(int i=0; i<len; ++i){
						POI p = poi_list.get(i);
						if(null != p){
							addAddAction(p.getItemKeyId(), 0);
						}
					}
				}
			}
			//将收藏夹中的所有路线加入到请求数据中
			RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(context_, user_id);
			if(null != routeCooki){
				ArrayList<RouteItem> route_list = routeCooki.getAllRouteData();
				if(null != route_list){
					int len = route_list.size();
					for(int i=0; i<len;++i){
						RouteItem item = route_list.get(i);
						if(null != item){
							addAddAction(item.getKeyId(), 1);
						}
					}
				}
			}
			// The queue is written before the time marker, so the seeded actions are on disk
			// before the time file shows "-1".
			saveToFile();
			//保存时间标记为-1，表示不是第一次同步
			time = "-1";
			putLatestSyncTime(time);
		}
	}
	/**
	 * Appends without looking for an existing entry for the same key, unlike addItemAction.
	 */
	private void addAddAction(String key, int type){
		
		ItemAction action = new ItemAction(key, type, ItemAction.ADD_ACTION);
		list_data.add(action);
	} 
	/**
	 * Returns false when the list is null or serialization yields "". An empty list still
	 * serializes to {"items":[]}, so it is written.
	 */
	public boolean saveToFile() {
		boolean saved = false;
		if (list_data != null) {
			String tmp = jsonDataToStr();
			if (tmp != null && tmp.length() > 0) {
				saved = FileOperateUtils.writeToFile(file_data, tmp);
			}
		}
		return saved;
	}

	/**
	 * Expects {"items":[...]}. A null or empty string leaves the list untouched. A JSON error
	 * before the array is read also leaves it untouched, while an error partway through the array
	 * leaves only the entries read so far.
	 */
	void parseJsonData(String resultStr) {
		if (resultStr != null && resultStr.length() != 0) {
			try {
				JSONArray jsonArray = null;
				JSONObject json = new JSONObject(resultStr);
				jsonArray = json.getJSONArray("items");

				JSONObject jsonItem;
				if (list_data == null) {
					list_data = new ArrayList<ItemAction>();
				} else {
					list_data.clear();
				}
				int n = jsonArray.length();
				for (int i = 0; i < n; i++) {
					jsonItem = jsonArray.getJSONObject(i);
					if (jsonItem != null) {
						list_data.add(parseItemAction(jsonItem));
					}
				}
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" on a JSON error, which saveToFile treats as nothing to write.
	 */
	String jsonDataToStr() {
		try {
			JSONObject itemsJson = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list_data.size(); i++) {
				addToJsonArray(jsonArray, list_data.get(i));
			}
			itemsJson.put("items", jsonArray);
			return itemsJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the same three tag names that addToJsonArray writes, so entries round-trip through the
	 * queue file.
	 */
	private ItemAction parseItemAction(JSONObject jsonItem) {
		ItemAction itemAction = new ItemAction();
		itemAction.action_type = JsonHelper.getJsonInt(jsonItem,
				ItemAction.ACTION_TYPE_TAG);
		itemAction.item_key_id = JsonHelper.getJsonStr(jsonItem, ItemAction.ITEM_KEY_MD5_TAG);
		itemAction.item_type = JsonHelper.getJsonInt(jsonItem, ItemAction.ITEM_TYPE_TAG);
		return itemAction;
	}

	/**
	 * Null actions are skipped, so they are dropped when the queue is saved.
	 */
	private void addToJsonArray(JSONArray jsonArray, ItemAction itemAction) {
		if (itemAction != null) {
			JSONObject jsonAction = new JSONObject();
			JsonHelper.putJsonStr(jsonAction, ItemAction.ACTION_TYPE_TAG,
					itemAction.action_type);
			JsonHelper.putJsonStr(jsonAction, ItemAction.ITEM_KEY_MD5_TAG,
					itemAction.item_key_id);
			JsonHelper.putJsonStr(jsonAction, ItemAction.ITEM_TYPE_TAG,
					itemAction.item_type);
			jsonArray.put(jsonAction);
		}
	}
	//是否有对某项的操作
	public int hasSavedAction(ItemAction itemAction){
		// Linear search on the key alone, ignoring item type. It returns the first matching index,
		// or -1 if there is no match or itemAction is null.
		if (itemAction != null) {
			String itemKeyID = itemAction.item_key_id;
			int len = list_data.size();
			for(int i=0; i<len; ++i){
				ItemAction tmpAction = list_data.get(i);
				if(tmpAction.item_key_id.equals(itemKeyID)){
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * @categroy: 添加一条ItemAction
	 * @param itemAction: 要添加的操作
	 * @return: 添加后的位置, 未添加时为-1
	 */
	public int addItemAction(ItemAction itemAction){
		// Any existing entry for the key is removed and the new action is appended at the end.
		// Example: the queue is [ADD k1, ADD k2] and an UPDATE for k1 arrives. The UPDATE takes
		// the stored ADD type and k1 is removed, giving [ADD k2]. pos becomes 1 and the queue
		// becomes [ADD k2, ADD k1], so the server still sees an add. A DELETE also removes the old
		// entry and is then appended. For an unknown action type, an existing entry is kept and
		// nothing is added. The queue is not saved here.
		int pos = -1;
		if(null != itemAction){
			boolean needAdded = true;
			int index = hasSavedAction(itemAction);
			if(index > -1){
				if(itemAction.action_type == ItemAction.DELETE_ACTION){//本次操作是删除
					list_data.remove(index);
				}else if(itemAction.action_type == ItemAction.UPDATE_ACTON ){//本次是更新
					ItemAction tmpAction = list_data.get(index);
					itemAction.action_type = tmpAction.action_type;	//保持标记为添加的状态不变
					list_data.remove(index);
				}else if(itemAction.action_type == ItemAction.ADD_ACTION){//本次是添加
					//本次操作删除已存在的操作
					list_data.remove(index);
				}else{
					needAdded = false;
				}
			}
			if(needAdded){
				pos = list_data.size();
				list_data.add(itemAction);
			}
		}
		return pos;
	}
	
	/**
	 * Indexes outside 0 to size-1 are ignored, and the file is not rewritten.
	 */
	public void deleteItemAction(int index){
		if(null != list_data){
			if(index >= 0 && index < list_data.size()){
				list_data.remove(index);
			}
		}
	}
	//清除所有上传数据
	public void deleteAllIActions(){
		// The following save writes {"items":[]}, so the queue file is emptied too.
		if (null != list_data){
			list_data.clear(); 
		}
		saveToFile();
	}
	/**
	 * @categroy: 将记录上传到服务器
	 * @param name, pwd: 用户名、登陆凭证
	 * @param resHandler: 网络返回结果处理器
	 * @return: 
	 */
	public void startUpLoadSync(String name, String pwd,
			Handler resHandler) {
		// The queue goes to disk and is read back, so the upload matches the stored file. Passing
		// false skips the first-sync seeding.
		saveToFile();
		loadData(false);
		res_handler = resHandler;
		try {
			JSONObject queryJson = new JSONObject();
			// The request envelope holds uid, token and ac "syns". Its data member holds lasttime
			// and the array of actions.
			JsonHelper.putJsonStr(queryJson, "uid", name);
			JsonHelper.putJsonStr(queryJson, "token", pwd);
			JsonHelper.putJsonStr(queryJson, "ac", "syns");

			// Sent exactly as read from the time file, so after seeding this is "-1".
			String lastTime = getLatestSyncTime();
			JSONObject dataJsonObject = new JSONObject();
			JsonHelper.putJsonStr(dataJsonObject, "lasttime", lastTime);

			JSONArray jsonArray = new JSONArray();
			ItemAction action;
			JSONObject jo;
			int len = list_data.size();
			for (int i=0; i<len; ++i) {
				action = list_data.get(i);
				// getJson returns a non-null object for any non-null action, so only null list
				// entries are skipped.
				jo = getJson(action);
				if(null != jo){
					jsonArray.put(jo);
				}
			}
			
			dataJsonObject.put("data", jsonArray);
			queryJson.put("data", dataJsonObject);
			startNetUpload(queryJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//开始网络请求, 显示进度条
	SyncFavoritesModule syncFavoritesModule = null;

	/**
	 * An earlier request has its progress bar removed and is cancelled before a new module is
	 * created and started.
	 */
	void startNetUpload(JSONObject joQuery) {
		if (syncFavoritesModule != null) {
			
			syncFavoritesModule.destroyProgressBar();
			syncFavoritesModule.cancelNetwork();
		}
		syncFavoritesModule = new SyncFavoritesModule(context_);
		syncFavoritesModule.setHandler(syncHandler);
		syncFavoritesModule.setShowProgress(true);
		syncFavoritesModule.startRequest(joQuery.toString());
	}

	/**
	 * Uses the looper of the thread that constructs this object. what 1002 carries an error
	 * message in obj, and 1001 carries a SyncResponsor or null.
	 */
	Handler syncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1002:// 网络连接错误
				DialogUtil.resultError(context_, msg.obj.toString());
				if (syncFavoritesModule != null) {
					syncFavoritesModule.cancelNetwork();
				}
				break;
			case 1001:// 网络连接成功
				SyncResponsor syncResponser = (SyncResponsor) msg.obj;
				if (syncResponser == null) {
					DialogUtil.resultNull(context_);
				} else {
					handleSyncNetDownLoad(syncResponser);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept as a field so the dialog's click listener can read it after handleSyncNetDownLoad
	 * returns.
	 */
	int codeRes = -1;

	/**
	 * Result -4 sets code 20485. Result 0 applies the server's changes and also sets 20485. Both
	 * then clear the queue, store curTime and notify. Result -2 shows a dialog and sends 20482
	 * only when it is confirmed, leaving the queue and time unchanged. Result -1 shows an error
	 * and sends nothing. Any other result falls through with code -1, so the queue is cleared, the
	 * time is updated and -1 is sent.
	 */
	void handleSyncNetDownLoad(SyncResponsor syncResponser) {
		String curTime = syncResponser.getLastSyncTime();
		codeRes = -1;
		if (syncResponser.result_code == -4) {// 时间相等
			codeRes = 20485;
		} else if (syncResponser.result_code == 0) {// 成功

			JSONArray jsonArray = syncResponser.getSyncJSONArray();
			handleDownLoad(jsonArray);
			codeRes = 20485;
		} else if (syncResponser.result_code == -2) {    //该账号在其他终端进行了同步操作且时间晚于本次操作
			codeRes = 20482;// 服务器拒绝，客户端强制替换
			new CustomDialog(context_).setDlgTitle(R.string.alert_tip).setMsg(
					syncResponser.getResultDesc()).setPositiveButton(
					R.string.alert_button_confirm,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendResMessage(codeRes);
						}
					}).show();
			return;
		} else if (syncResponser.result_code == -1) {
			DialogUtil.resultError(context_, syncResponser.getResultDesc());
			return;
		}
		//清除所有上次同步的内容
		deleteAllIActions();
		//更新下次同步的时间
		putLatestSyncTime(curTime);
		// Writes the route store to its file after routes were changed by handleDownLoad.
		RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(context_, user_id);
		if(null != routeCooki ){
			routeCooki.saveToFile();
		}
		sendResMessage(codeRes);
	}
	/**
	 * Does nothing when startUpLoadSync has not set a handler.
	 */
	void sendResMessage(int codeRes){
		if(null != res_handler){
			Message msg = res_handler.obtainMessage(codeRes);
			res_handler.sendMessage(msg);
		}
	}

	/**
	 * For each item, "ac" 3 deletes by "id", while 1 or 2 parse the "data" string as JSON and add
	 * it; other values are ignored. A JSON error skips only that item.
	 */
	void handleDownLoad(JSONArray jsonArray) {
		if (jsonArray != null) {
			int len = jsonArray.length();
			
			for (int i=0;i<len;i++) {
				try {
					JSONObject itemJson = jsonArray.getJSONObject(i);
					String keyID = JsonHelper.getJsonStr(itemJson,
							"id");
					int action = JsonHelper.getJsonInt(itemJson,
							"ac");
					if (action == 3) {
						//删除
						handleNetDelJson(keyID);
					} else if (action == 1 || action == 2) {
						// 保存
						String dataStr = itemJson.getString("data");
						JSONObject dataJson = new JSONObject(dataStr);
						
						handleNetAddJson(dataJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Tries the POI store first and falls back to the route store when deleteForce returns false
	 * or the POI store is unavailable.
	 */
	void handleNetDelJson(String keyID){
		if (null != keyID && keyID.length() != 0) {
			boolean flag = false;
			PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(context_, user_id);
			if(null != poiCooki ){
				flag = poiCooki.deleteForce(keyID);
			}
			
			if(!flag){					//在POI中找不到要删除的则在路线中找
				RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(context_, user_id);
				if(null != routeCooki){
					routeCooki.delItemForce(keyID);
				}
			}
		}
	}
	/**
	 * @categroy: 处理一案新加的json
	 * @param jo
	 * @return: 
	 */
	void handleNetAddJson(JSONObject jo){
		// The "type" field picks the store: ITEM_POI (0) or ITEM_ROUTE (1). Other types are
		// ignored.
		if(null != jo){
			
			int type = JsonHelper.getJsonInt(jo, "type");
			if(type == ItemAction.ITEM_POI){
				POI poi = PoiItemJsonUtils.getPoiFromJson(jo);
				if(null != poi){
					PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(
							context_, user_id);
				
					if(null != poiCooki){
						poiCooki.addForce(poi);
					}
				}
			}else if(type == ItemAction.ITEM_ROUTE){
				RouteItem item = RouteItemJsonUtils.getRouteItemFromJson(jo);
				RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(context_, user_id);
				if(null != routeCooki){
					routeCooki.addItemForce(item);
				}
			}
			
		}
	}

	void testSaveSyncToFile(JSONObject jo) {
	}

	/**
	 * Builds {"id", "data", "ac"}. "data" is filled from the current stored POI or route only for
	 * add and update actions; deletes and unknown item types take the else branch for "data".
	 */
	private JSONObject getJson(ItemAction action) {
		JSONObject itemJson = null;
		if (action != null) {
			JSONObject dataJson = null;
			String keyValue = action.item_key_id;
			if (action.action_type == ItemAction.ADD_ACTION
					|| action.action_type == ItemAction.UPDATE_ACTON) {
				if (action.item_type == ItemAction.ITEM_POI) {// poi
					PoiSaveFileCookie poiCooki = DataBaseCookiHelper.getPoiDataBaseInstance(
							context_, user_id);
					
					if(null != poiCooki){
						POI poi = poiCooki.getPoiItem(keyValue);
						
						dataJson = PoiItemJsonUtils.getJsonFromPOI(poi);
					}
					
				} else if (action.item_type == ItemAction.ITEM_ROUTE) {// route
					RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(context_, user_id);
					if(null != routeCooki){
						RouteItem route = routeCooki.getRouteItem(keyValue);
						dataJson = RouteItemJsonUtils.getJsonFromRouteItem(route);
					}
					
				}
			}
			itemJson = new JSONObject();
			JsonHelper.putJsonStr(itemJson, "id", keyValue);
			try {
				if (dataJson != null) {
					itemJson.put("data", dataJson);
				} else {
					JsonHelper
							.putJsonStr(itemJson, "data", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonHelper.putJsonStr(itemJson, "ac",
					action.action_type);
		}
		return itemJson;
	}
	/**
	 * @categroy: 获得上次同步的时间
	 * @return: 上次同步的时间
	 */
	public String getLatestSyncTime() {
		// Creates time_file lazily. putLatestSyncTime uses time_file without this check, so this
		// must run first.
		if(null == time_file){
			time_file = FileOperateUtils.createFile(context_, user_path, TIME_FILE_NAME);
		}
		String time = FileOperateUtils.readStrFromFile(time_file);
		if (time == null || time.length() == 0) {
			time = "-2";
		}
		return time;
	}
	/**
	 * @categroy: 将最近一次的同步的时间放进一个文件中 
	 * @param time: 当前时间
	 * @return: 
	 */
	public void putLatestSyncTime(String time){
		// Replaces the file contents through writeToFile.
		FileOperateUtils.writeToFile(time_file, time);
	}
	
}
