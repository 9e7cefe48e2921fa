/*
 * One queued sync operation: an item key, an item kind (POI 0 or route 1) and an action (add 1,
 * update 2, delete 3). The tag constants are the JSON keys used in the local queue file.
 */
package com.autonavi.minimap.save.helper;

/** 
 * @Package: com.autonavi.minimap.save.helper 
 * @ClassName: ItemAction 
 * @Description: 数据同步动作类, 包含动作类型、对象、类型信息
 *  
 */
public class ItemAction {
	public final static String ACTION_TYPE_TAG = "action_type";
	public final static String ITEM_KEY_MD5_TAG = "item_key_id";
	public final static String ITEM_TYPE_TAG = "item_type";
	public final static int ADD_ACTION = 1;
	public final static int UPDATE_ACTON = 2;
	public final static int DELETE_ACTION = 3;
	public final static int ITEM_POI = 0;
	public final static int ITEM_ROUTE = 1;
	public int action_type;
	public String item_key_id;
	public int item_type;
	/**
	 * Defaults to an add with an empty key and item type -1, which matches neither kind;
	 * parseItemAction overwrites all three fields.
	 */
	public ItemAction(){
		action_type = ADD_ACTION;
		item_key_id = "";
		item_type = -1;
	}
	public ItemAction(String itemKeyID, int itemType, int actionType){
		this.action_type = actionType;
		this.item_key_id = itemKeyID;
		this.item_type = itemType;
	}
	
}
