/*
 * Reverse geocoding (ASS t=regeo: x, y, near) and geocoding (MPS t=geocode: addr), in the forms
 * AssReverseGeocodeResponsor and MpsGeocodeResponsor read. A point is described by its nearest
 * city and the nearest POI's address, "near" names that POI, and near=1 lists the POIs within
 * 1 km, nearest first; a point over 100 km from every city has no description. An address is
 * found as a city's name or a POI's name or address; the payload's error byte is 1 when none
 * holds it.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		if ("geocode".equals(call.param("t"))) {
			String addr = call.param("addr") == null ? "" : call.param("addr").trim();
			for (Data.City city : Data.cities) {
				if (addr.length() > 0 && addr.equals(city.name)) {
					call.mps(new Bin().i(city.x).i(city.y).pkg());
					return;
				}
			}
			for (Data.Poi p : Data.pois) {
				if (addr.length() > 0 && (p.name.contains(addr) || p.address.contains(addr))) {
					call.mps(new Bin().i(p.x).i(p.y).pkg());
					return;
				}
			}
			call.mps(new Bin().i(5).b(1).toByteArray());
			return;
		}
		int x = call.intParam("x", 0), y = call.intParam("y", 0);
		JSONObject root = new JSONObject().put("x", x).put("y", y);
		Data.City city = Data.nearestCity(x, y);
		if (Data.metres(x, y, city.x, city.y) > 100000) {
			call.ass(root.put("desc", ""), 0, "");
			return;
		}
		Data.Poi near = Data.nearestPoi(x, y);
		root.put("citycode", city.code).put("near", near.name).put("desc", city.name + near.address);
		if ("1".equals(call.param("near"))) {
			JSONArray pois = new JSONArray();
			for (Data.Poi p : SearchEndpoint.matches(city.code, "", new int[] { x, y }, 1000)) {
				pois.put(SearchEndpoint.poi(p));
			}
			root.put("pois", pois);
		}
		call.ass(root, 0, "");
	}
}
