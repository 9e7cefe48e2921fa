/*
 * Keeps a user's saved POIs as records in a DBLite store named "saveCookie", in the user's
 * directory, or in the public one for a null or empty uid. The constructor loads the store, merges
 * in any older copy of the file found on mounted external storage, then deletes that copy. Each
 * record is identified by an MD5 key built from "x+y+name". save, update and delete change the
 * records, write them to disk and log an ItemAction to the user's DataSyncRecoder. Reads go
 * through getItem, whose decoding depends on an "is_new" flag in the "poi_version" preferences;
 * getAllData rewrites the whole store once while that flag is unset.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.OverlayMarker;
import com.autonavi.minimap.map.SaveOverlayItem;
import com.autonavi.minimap.util.DBLite;
import com.autonavi.minimap.util.DBRecordItem;
import com.autonavi.minimap.util.UserDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PoiSaveFileCookie {
    public static final int MaxCount = 99;
    protected static final String PUBLIC_USER = "public";
    public static int mFocusRecordID = -1;
    protected String user_id;
    protected String user_path;
    private Context mContext;
    private DBLite dbLite = null;
    private final String fileName = "saveCookie";

    /**
     * initUserData must run first because it sets user_id and user_path. The public user passes a
     * null directory to DBLite, and other users pass their own directory.
     */
    PoiSaveFileCookie(Context context, String uid) {
        this.mContext = context;
        initUserData(uid);
        if (this.user_id.equals("public")) {
            this.dbLite = new DBLite(this.mContext, null, this.fileName);
        } else {
            this.dbLite = new DBLite(this.mContext, this.user_path, this.fileName);
        }
        this.dbLite.loadData();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. The legacy file's records are
        // appended to the ones already loaded, and an exception from delete is only printed.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File sdcardPath = Environment.getExternalStorageDirectory();
            File oldCookieFile = new File(String.valueOf(sdcardPath.toString()) + "/autonavi/favor/", this.fileName);
            if (oldCookieFile != null && oldCookieFile.exists()) {
                this.dbLite.appendData(oldCookieFile);
                try {
                    oldCookieFile.delete();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps null or "" to the shared "public" user. Any other string, even " ", is used as is.
     */
    static String getUserId(String uid) {
        if (uid == null || uid.length() == 0) {
            return "public";
        }
        return uid;
    }

    protected void initUserData(String uid) {
        String tmpID = getUserId(uid);
        if (tmpID.equals("public")) {
            this.user_id = "public";
            this.user_path = new UserDataUtil(this.mContext).getPublicDir();
            return;
        }
        this.user_id = tmpID;
        this.user_path = new UserDataUtil(this.mContext).getUserDir(this.user_id);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Adds the action to this user's recorder and writes the recorder's file at once. Nothing
     * happens when the action is null or no recorder is returned.
     */
    void addToSyncRecoder(ItemAction ia, boolean needSave) {
        DataSyncRecoder ins;
        if (ia != null && (ins = DataBaseCookiHelper.getSyncRecoderInstance(this.mContext, this.user_id)) != null) {
            ins.addItemAction(ia);
            ins.saveToFile();
        }
    }

    /**
     * Replaces the stored record through addForce, then logs action code 1 under the item's key
     * id. Does nothing if the store is null.
     */
    public void save(POI saveItem) {
        if (this.dbLite != null) {
            addForce(saveItem);
            addToSyncRecoder(new ItemAction(saveItem.getItemKeyId(), 0, 1), true);
        }
    }

    /**
     * The key is rebuilt from coordinates and name: x=100, y=200, name "Cafe" gives
     * "100+200+Cafe", which ItemKey.createMD5 then hashes. The delete is logged with action code 3
     * even when no record matched.
     */
    public void delete(int x, int y, String name) {
        String keyID_str = "";
        String keyID_str2 = String.valueOf(String.valueOf(keyID_str) + x + "+") + y + "+";
        String keyid = ItemKey.createMD5(String.valueOf(String.valueOf(keyID_str2) + name));
        deleteForce(keyid);
        addToSyncRecoder(new ItemAction(keyid, 0, 3), true);
    }

    /**
     * Stores the item the same way save does, but logs action code 2.
     */
    public void update(POI saveItem) {
        addForce(saveItem);
        String name = saveItem.getmName();
        int x = saveItem.getX();
        int y = saveItem.getY();
        String keyID_str = "";
        String keyid = ItemKey.createMD5(String.valueOf(String.valueOf(String.valueOf(keyID_str) + x + "+") + y + "+") + name);
        ItemAction ia = new ItemAction(saveItem.getItemKeyId(), 0, 2);
        addToSyncRecoder(ia, true);
    }

    /**
     * Scans from index 0 and recomputes each record's key from its stored x, y and name, using the
     * defaults -1, -1 and "". Only the first match is removed, and the store is saved to disk at
     * once. An exception while checking a record sets the result to false and moves on to the next
     * index. Returns true only when a record was removed.
     */
    public boolean deleteForce(String keyid) {
        int recordSize = this.dbLite.getRecordSize();
        int i = 0;
        boolean bdel = false;
        while (true) {
            if (i < recordSize) {
                DBRecordItem item = this.dbLite.getRecord(i);
                try {
                    String keyID_str = "";
                    String keyid2 = ItemKey.createMD5(String.valueOf(String.valueOf(String.valueOf(keyID_str) + item.getIntValue("x", -1) + "+") + item.getIntValue("y", -1) + "+") + item.getStringValue("name", ""));
                    if (keyid2.equals(keyid)) {
                        this.dbLite.deleteRecord(i);
                        this.dbLite.saveToDisk();
                        bdel = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bdel = false;
                }
                if (bdel) {
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return bdel;
    }

    /**
     * First removes the first record whose key equals the item's key id, then inserts the new one.
     * A failed disk write is printed, not thrown.
     */
    public void addForce(POI asaveItem) {
        deleteForce(asaveItem.getItemKeyId());
        addPoiItem(asaveItem);
        try {
            this.dbLite.saveToDisk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each string goes through checkNul, so null or "null" is stored as "". This method does not
     * write to disk; its callers call saveToDisk afterwards.
     */
    private void addPoiItem(POI asaveItem) {
        DBRecordItem iconItem = new DBRecordItem();
        iconItem.setStringValue("version", asaveItem.getmVersion());
        iconItem.setIntValue("x", asaveItem.getX());
        iconItem.setIntValue("y", asaveItem.getY());
        iconItem.setIntValue("poi_type", asaveItem.type);
        iconItem.setStringValue("name", checkNul(asaveItem.getmName()));
        iconItem.setStringValue("addr", checkNul(asaveItem.getmAddr()));
        iconItem.setStringValue("phone", checkNul(asaveItem.getmPhone()));
        iconItem.setStringValue("custom_name", checkNul(asaveItem.custom_name));
        iconItem.setStringValue("custom_addr", checkNul(asaveItem.custom_addr));
        iconItem.setStringValue("custom_phone", checkNul(asaveItem.custom_phone));
        iconItem.setStringValue("cityCode", checkNul(asaveItem.getmCityCode()));
        iconItem.setStringValue("cityName", checkNul(asaveItem.getmCityName()));
        iconItem.setStringValue("note", checkNul(asaveItem.getmNote()));
        iconItem.setStringValue("mId", checkNul(asaveItem.getmId()));
        iconItem.setStringValue("originTag", checkNul(asaveItem.originTag));
        iconItem.setStringValue("customTag", checkNul(asaveItem.customTag));
        iconItem.setStringValue("cpdata", checkNul(asaveItem.getJsonCpData()));
        this.dbLite.insertRecord(iconItem, 0);
    }

    /**
     * Returns the first record whose name, x and y all equal the arguments, converted by getItem,
     * or null if none matches.
     */
    public POI getPoiItem(String name, int x, int y) {
        int size = this.dbLite.getRecordSize();
        for (int index = 0; index < size; index++) {
            DBRecordItem item = this.dbLite.getRecord(index);
            if (item.getStringValue("name", "").equals(name)) {
                int x_tmp = item.getIntValue("x", -1);
                int y_tmp = item.getIntValue("y", -1);
                if (x_tmp == x && y_tmp == y) {
                    return getItem(index);
                }
            }
        }
        return null;
    }

    /**
     * Matches by recomputing each record's MD5 key the same way deleteForce does.
     */
    public POI getPoiItem(String itemKeyId) {
        int size = this.dbLite.getRecordSize();
        for (int i = 0; i < size; i++) {
            DBRecordItem item = this.dbLite.getRecord(i);
            String keyID_str = "";
            String keyid = ItemKey.createMD5(String.valueOf(String.valueOf(String.valueOf(keyID_str) + item.getIntValue("x", -1) + "+") + item.getIntValue("y", -1) + "+") + item.getStringValue("name", ""));
            if (keyid.equals(itemKeyId)) {
                return getItem(i);
            }
        }
        return null;
    }

    /**
     * Returns the note of the first record matching name and coordinates. Gives "" when that
     * record has no note, and null when no record matches.
     */
    public String getContent(String name, int x, int y) {
        String note = null;
        int size = this.dbLite.getRecordSize();
        int i = 0;
        while (true) {
            if (i < size) {
                DBRecordItem item = this.dbLite.getRecord(i);
                if (item.getStringValue("name", "").equals(name)) {
                    int x_tmp = item.getIntValue("x", -1);
                    int y_tmp = item.getIntValue("y", -1);
                    if (x_tmp == x && y_tmp == y) {
                        note = item.getStringValue("note", "");
                        break;
                    }
                }
                i++;
            } else {
                break;
            }
        }
        return note;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The flag reads false until updateVersion has committed it.
     */
    private boolean isNewVersion() {
        return this.mContext.getSharedPreferences("poi_version", 0).getBoolean("is_new", false);
    }

    private void updateVersion() {
        SharedPreferences preferences = this.mContext.getSharedPreferences("poi_version", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_new", true);
        editor.commit();
    }

    /**
     * The index is a position in the store at call time and is copied into the POI through
     * setCurId; any insert or delete shifts later positions. While the flag is unset, name,
     * address and phone are passed with true, and the three custom fields are not read, so they
     * keep the POI's defaults.
     */
    public POI getItem(int index) {
        DBRecordItem iconItem = this.dbLite.getRecord(index);
        if (iconItem == null) {
            return null;
        }
        POI item = new POI();
        item.setCurId(index);
        item.setX(iconItem.getIntValue("x", -1));
        item.setY(iconItem.getIntValue("y", -1));
        item.type = iconItem.getIntValue("poi_type", 0);
        boolean newVersion = isNewVersion();
        if (newVersion) {
            item.setmName(iconItem.getStringValue("name", ""), false);
            item.setmAddr(iconItem.getStringValue("addr", ""), false);
            item.setmPhone(iconItem.getStringValue("phone", ""), false);
            item.custom_name = iconItem.getStringValue("custom_name", "");
            item.custom_addr = iconItem.getStringValue("custom_addr", "");
            item.custom_phone = iconItem.getStringValue("custom_phone", "");
        } else {
            item.setmName(iconItem.getStringValue("name", ""), true);
            item.setmAddr(iconItem.getStringValue("addr", ""), true);
            item.setmPhone(iconItem.getStringValue("phone", ""), true);
        }
        item.setmCityCode(iconItem.getStringValue("cityCode", ""));
        item.setmCityName(iconItem.getStringValue("cityName", ""));
        item.setmNote(iconItem.getStringValue("note", ""));
        item.setmId(iconItem.getStringValue("mId", ""));
        item.readCpData(iconItem.getStringValue("cpdata", ""));
        item.originTag = iconItem.getStringValue("originTag", "");
        item.customTag = iconItem.getStringValue("customTag", "");
        return item;
    }

    /**
     * Calls getItem for every index and skips nulls, then hands the list to updateNewData. Any
     * call can therefore trigger the one-time rewrite.
     */
    public List<POI> getAllData() {
        List<POI> saveList = new ArrayList<>();
        int size = this.dbLite.getRecordSize();
        if (this.dbLite != null && size != 0) {
            for (int i = 0; i < size; i++) {
                POI data = getItem(i);
                if (data != null) {
                    saveList.add(data);
                }
            }
        }
        updateNewData(saveList);
        return saveList;
    }

    /**
     * When the flag is unset, empties the store, saves it, and re-adds every decoded item in list
     * order. The flag is set only after the final save succeeds; if that save throws, the rewrite
     * runs again on the next getAllData call.
     */
    private void updateNewData(List<POI> saveList) {
        boolean isNewVersion = isNewVersion();
        if (!isNewVersion) {
            this.dbLite.clear();
            try {
                this.dbLite.saveToDisk();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int size = saveList.size();
            for (int i = 0; i < size; i++) {
                POI item = saveList.get(i);
                if (item != null) {
                    addPoiItem(item);
                }
            }
            try {
                this.dbLite.saveToDisk();
                updateVersion();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * True as soon as one record's y, x and name all equal the arguments. No sync action is
     * logged.
     */
    public boolean isHaveSave(int x, int y, String name) {
        int size = this.dbLite.getRecordSize();
        if (this.dbLite == null) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            DBRecordItem item = this.dbLite.getRecord(i);
            int y_recore = item.getIntValue("y", -1);
            int x_recore = item.getIntValue("x", -2);
            if (y == y_recore && x == x_recore && item.getStringValue("name", "").equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always removes record 0 and rereads the size, so the loop ends once the store is empty.
     * Before each removal, a delete action (code 3) is logged under that record's key. The store
     * is written to disk once after the loop, and then the recorder file is saved again.
     */
    public void delSaveCookie() {
        int size = this.dbLite.getRecordSize();
        while (size > 0) {
            DBRecordItem item = this.dbLite.getRecord(0);
            String keyID_str = "";
            String keyid = ItemKey.createMD5(String.valueOf(String.valueOf(String.valueOf(keyID_str) + item.getIntValue("x", -1) + "+") + item.getIntValue("y", -1) + "+") + item.getStringValue("name", ""));
            ItemAction ia = new ItemAction(keyid, 0, 3);
            addToSyncRecoder(ia, false);
            try {
                this.dbLite.deleteRecord(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            size = this.dbLite.getRecordSize();
        }
        try {
            this.dbLite.saveToDisk();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        DataSyncRecoder ins = DataBaseCookiHelper.getSyncRecoderInstance(this.mContext, this.user_id);
        if (ins != null) {
            ins.saveToFile();
        }
    }

    /**
     * Empties and saves the store without logging any sync action, unlike delSaveCookie.
     */
    public void clearData() {
        if (this.dbLite != null) {
            this.dbLite.clear();
            try {
                this.dbLite.saveToDisk();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the custom_name of each record in store order, with "" where it is unset, or null
     * when the store is empty.
     */
    public String[] getSaveName() {
        int size = this.dbLite.getRecordSize();
        if (this.dbLite == null || size == 0) {
            return null;
        }
        String[] results = new String[size];
        for (int i = 0; i < size; i++) {
            results[i] = this.dbLite.getRecord(i).getStringValue("custom_name", "");
        }
        return results;
    }

    /**
     * Counts through getAllData, so it decodes every record and may trigger the one-time rewrite.
     */
    public int getRecordCount() {
        List<POI> itemList = getAllData();
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    /**
     * Builds a map overlay item for the record at the given position. It uses the custom name,
     * address and phone as text and the icon for marker type 1006, and its record ID is that same
     * position.
     */
    public SaveOverlayItem getSaveOverlayItem(int recordID) {
        POI poi = getItem(recordID);
        SaveOverlayItem tips = new SaveOverlayItem(new GeoPoint(poi.getX(), poi.getY()), poi.custom_name, null, poi.custom_addr, poi.custom_phone, 1006);
        tips.setResponseOnTipTap(true);
        tips.setMarker(OverlayMarker.getIconDrawable(this.mContext, 1006));
        tips.setRecordID(recordID);
        tips.setMid(poi.mId);
        tips.setCityCode(poi.mCityCode);
        tips.setCityName(poi.mCityName);
        tips.setContent(poi.mNote);
        return tips;
    }

    /**
     * Maps null, and any string that trims to "null", to "". Other strings come back untrimmed, so
     * " null " becomes "" but " Cafe " stays " Cafe ".
     */
    public String checkNul(String astr) {
        return astr != null && !astr.trim().equals("null") ? astr : "";
    }
}
