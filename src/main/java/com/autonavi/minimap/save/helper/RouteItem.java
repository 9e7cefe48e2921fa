/*
 * Describes one saved route and derives its duplicate-check key. getKeyId hashes a string built
 * from the route's current fields with ItemKey.createMD5, and generateKeyId stores that hash in
 * id.
 */
package com.autonavi.minimap.save.helper;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.POI;

/**
 * A saved route. route_type 0 is a bus line (route_data is a Bus), 1 a car path (NavigationPath),
 * 2 a bus path (BusPath). The key is the one RouteJsonDbCookie's hasSaved* lookups build.
 */
public class RouteItem {
	public int type = ItemAction.ITEM_ROUTE;
	public String version;
	public String id;
	public int route_type;
	public int method;
	public int start_x;
	public int start_y;
	public int end_x;
	public int end_y;
	public String route_name;
	public int route_len;
	public POI from_poi;
	public POI to_poi;
	public POI mid_poi;
	public boolean has_mid_poi;
	public Object route_data;

	/**
	 * Worked out from the current data each time, since a parser fills the item after creating it.
	 * A bus line without its Bus has no key ("").
	 */
	public String getKeyId() {
		String tmp;
		if (route_type == 0) {
			Bus bus = (Bus) route_data;
			if (bus == null) {
				return "";
			}
			tmp = bus.name + "+" + bus.startName + "+" + bus.endName;
		} else {
			// For example, a car path (route_type 1) from (1,2) to (3,4) with method 0 hashes
			// "1+2+3+4+1+0". Bus paths put route_len last instead of method.
			tmp = start_x + "+" + start_y + "+" + end_x + "+" + end_y + "+" + route_type + "+"
					+ (route_type == 1 ? method : route_len);
		}
		return ItemKey.createMD5(tmp);
	}

	/**
	 * Call this after the fields are filled, because id is not refreshed when they change later.
	 */
	public void generateKeyId() {
		id = getKeyId();
	}
}
