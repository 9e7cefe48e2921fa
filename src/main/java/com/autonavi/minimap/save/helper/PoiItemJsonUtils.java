/*
 * Converts a saved POI to a JSONObject and back by mapping its fields one by one onto fixed keys
 * through JsonHelper. The id goes under "poiid" when the POI's type is 0 and under "aid" when it
 * is 1. Reading reverses this, restoring both the id and the type. Both methods return null for
 * null input.
 */
package com.autonavi.minimap.save.helper;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;

import org.json.JSONObject;

public class PoiItemJsonUtils {
    /**
     * A constant 0 is written under "type". An id is written only for POI type 0 or 1, so any
     * other type leaves out both id keys. Coordinates come from the x and y of mPoint.
     */
    public static JSONObject getJsonFromPOI(POI poiItem) {
        if (poiItem == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putJsonStr(json, "type", 0);
        JsonHelper.putJsonStr(json, "item_id", poiItem.getItemKeyId());
        JsonHelper.putJsonStr(json, "item_version", poiItem.mVersion);
        if (poiItem.type == 0) {
            JsonHelper.putJsonStr(json, "poiid", poiItem.mId);
        } else if (poiItem.type == 1) {
            JsonHelper.putJsonStr(json, "aid", poiItem.mId);
        }
        JsonHelper.putJsonStr(json, "name", poiItem.getmName());
        JsonHelper.putJsonStr(json, "address", poiItem.getmAddr());
        JsonHelper.putJsonStr(json, "phone_numbers", poiItem.getmPhone());
        JsonHelper.putJsonStr(json, "custom_phone_numbers", poiItem.custom_phone);
        JsonHelper.putJsonStr(json, "custom_name", poiItem.custom_name);
        JsonHelper.putJsonStr(json, "custom_address", poiItem.custom_addr);
        JsonHelper.putJsonStr(json, "city_code", poiItem.mCityCode);
        JsonHelper.putJsonStr(json, "city_name", poiItem.mCityName);
        JsonHelper.putJsonStr(json, "point_x", poiItem.mPoint.x);
        JsonHelper.putJsonStr(json, "point_y", poiItem.mPoint.y);
        JsonHelper.putJsonStr(json, "comment", poiItem.mNote);
        JsonHelper.putJsonStr(json, "originTag", poiItem.originTag);
        JsonHelper.putJsonStr(json, "customTag", poiItem.customTag);
        JsonHelper.putJsonStr(json, "cpdata", poiItem.getJsonCpData());
        return json;
    }

    /**
     * The point is always rebuilt as a new GeoPoint from the two int values read under "point_x"
     * and "point_y".
     */
    public static POI getPoiFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        POI poiItem = new POI();
        poiItem.mVersion = JsonHelper.getJsonStr(jsonObject, "poi_version");
        poiItem.mId = JsonHelper.getJsonStr(jsonObject, "poiid");
        // Type starts at 0 and becomes 1 only when "poiid" reads as the empty string and "aid"
        // reads as something else. If both read empty, the POI keeps type 0 with an empty id.
        poiItem.type = 0;
        if ("".equals(poiItem.mId)) {
            poiItem.mId = JsonHelper.getJsonStr(jsonObject, "aid");
            if (!"".equals(poiItem.mId)) {
                poiItem.type = 1;
            }
        }
        // The name, address and phone setters are all called with false, the same flag getItem in
        // PoiSaveFileCookie uses once the "is_new" preference is set.
        poiItem.setmName(JsonHelper.getJsonStr(jsonObject, "name"), false);
        poiItem.setmAddr(JsonHelper.getJsonStr(jsonObject, "address"), false);
        String phones = JsonHelper.getJsonStr(jsonObject, "phone_numbers");
        poiItem.setmPhone(phones, false);
        phones = JsonHelper.getJsonStr(jsonObject, "custom_phone_numbers");
        poiItem.custom_phone = phones;
        poiItem.custom_name = JsonHelper.getJsonStr(jsonObject, "custom_name");
        poiItem.custom_addr = JsonHelper.getJsonStr(jsonObject, "custom_address");
        poiItem.mCityCode = JsonHelper.getJsonStr(jsonObject, "city_code");
        poiItem.mCityName = JsonHelper.getJsonStr(jsonObject, "city_name");
        poiItem.mNote = JsonHelper.getJsonStr(jsonObject, "comment");
        int pointX = JsonHelper.getJsonInt(jsonObject, "point_x");
        int pointY = JsonHelper.getJsonInt(jsonObject, "point_y");
        poiItem.mPoint = new GeoPoint(pointX, pointY);
        poiItem.originTag = JsonHelper.getJsonStr(jsonObject, "originTag");
        poiItem.customTag = JsonHelper.getJsonStr(jsonObject, "customTag");
        // cpdata is parsed by POI.readCpData from the same string form that getJsonCpData writes.
        poiItem.readCpData(JsonHelper.getJsonStr(jsonObject, "cpdata"));
        return poiItem;
    }
}
