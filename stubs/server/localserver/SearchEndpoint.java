/*
 * Keyword and category search (ASS t=search: keywords, page_num, page, geoobj x1;y1;x2;y2, citycode
 * when the app has a city, citysuggestion) and input suggestions (ASS t=inputsuggest: keywords,
 * geoobj), in the form PositionSearchResult.parseData and AssInputSuggestionResponsor read. A
 * search runs in the given city, else in the city nearest the map's centre: a city's name locates
 * that city; "A到B" finds start and end places for a route; any other text finds the city's POIs
 * whose name, address or category holds it, nearest the map's centre first, one page of them, and
 * on page 1 the city's bus lines whose name holds it. With nothing in that city and no city given,
 * the other cities that have matches are offered with their counts.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchEndpoint implements Endpoint {
	static final String ROUTE = "到";
	static final String MY_PLACE = "我的位置";

	public void answer(Call call) throws Exception {
		String keywords = call.param("keywords") == null ? "" : call.param("keywords").trim();
		final int[] c = centre(call.param("geoobj"));
		JSONObject root = new JSONObject();
		if ("inputsuggest".equals(call.param("t"))) {
			JSONArray tips = new JSONArray();
			for (Data.Poi p : matches(null, keywords, c)) {
				if (tips.length() < 10 && p.name.contains(keywords)) {
					tips.put(p.name);
				}
			}
			call.ass(root.put("tips", tips), 0, "");
			return;
		}
		Data.City city = call.param("citycode") != null ? Data.city(call.param("citycode")) : Data.nearestCity(c[0], c[1]);
		if (keywords.length() == 0 || city == null) {
			call.ass(root, 1, "");
			return;
		}
		root.put("citycode", city.code);
		for (Data.City other : Data.cities) {
			if (other.name.equals(keywords)) {
				JSONObject o = new JSONObject().put("name", other.name).put("x", other.x).put("y", other.y).put("citycode", other.code);
				call.ass(root.put("querytype", 1).put("cities", new JSONArray().put(o)), 0, "");
				return;
			}
		}
		int to = keywords.indexOf(ROUTE);
		if (to > 0 && to < keywords.length() - 1) {
			root.put("querytype", 4);
			route(root, "start", city, keywords.substring(0, to).trim(), c);
			route(root, "end", city, keywords.substring(to + 1).trim(), c);
			call.ass(root, 0, "");
			return;
		}
		List<Data.Poi> found = matches(city.code, keywords, c);
		int size = Math.max(1, call.intParam("page_num", 10)), page = Math.max(1, call.intParam("page", 1));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			pois.put(poi(found.get(i)));
		}
		JSONArray lines = new JSONArray();
		for (Data.Line line : Data.lines) {
			if (page == 1 && line.code.equals(city.code) && line.name.contains(keywords)) {
				lines.put(BusLineEndpoint.bus(line));
			}
		}
		root.put("querytype", 5).put("total", found.size()).put("page", page).put("pois", pois);
		root.put("busline_total", lines.length()).put("buslines", lines);
		root.put("suggestionview", found.size() == 1 && lines.length() == 0 ? 1 : 0);
		if (found.isEmpty() && lines.length() == 0 && !"false".equals(call.param("citysuggestion"))) {
			JSONArray others = new JSONArray();
			for (Data.City other : Data.cities) {
				int n = matches(other.code, keywords, c).size();
				if (n > 0) {
					others.put(new JSONObject().put("name", other.name).put("resultnum", n).put("citycode", other.code).put("adcode", other.adcode));
				}
			}
			root.put("citysuggestions", others);
		}
		call.ass(root, 0, "");
	}

	/** The start or end of a route query: "我的位置" (type 1) or the places that match. */
	private static void route(JSONObject root, String which, Data.City city, String words, int[] c) throws Exception {
		if (words.equals(MY_PLACE)) {
			root.put(which + "_type", 1);
			return;
		}
		JSONArray pois = new JSONArray();
		for (Data.Poi p : matches(city.code, words, c)) {
			pois.put(poi(p));
		}
		root.put(which + "_type", 0).put(which + "_pois", pois);
	}

	static List<Data.Poi> matches(String code, String words, int[] c) {
		return matches(code, words, c, 0);
	}

	/**
	 * The POIs of a city (all cities for null) whose name, address or category holds the words,
	 * within radius metres of the point when radius > 0, nearest the point first.
	 */
	static List<Data.Poi> matches(String code, String words, final int[] c, int radius) {
		List<Data.Poi> found = new ArrayList<Data.Poi>();
		for (Data.Poi p : Data.pois) {
			if ((code == null || p.code.equals(code)) && (radius <= 0 || Data.metres(c[0], c[1], p.x, p.y) <= radius)
					&& (p.name.contains(words) || p.address.contains(words) || p.type.contains(words))) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Data.Poi>() {
			public int compare(Data.Poi a, Data.Poi b) {
				return Double.compare(Data.metres(c[0], c[1], a.x, a.y), Data.metres(c[0], c[1], b.x, b.y));
			}
		});
		return found;
	}

	static JSONObject poi(Data.Poi p) throws Exception {
		Data.City city = Data.city(p.code);
		JSONObject o = new JSONObject().put("id", p.id).put("name", p.name).put("address", p.address).put("tel", p.tel)
				.put("x", p.x).put("y", p.y).put("citycode", p.code).put("cityname", city == null ? "" : city.name);
		// a mall's partner data names its indoor map (source as POI.DIAN_DAO)
		return p.mall == null ? o : o.put("cpdata", new JSONArray().put(new JSONObject().put("cpid", p.mall).put("source", "melridex")));
	}

	/** The centre of geoobj x1;y1;x2;y2, or 0,0 without one. */
	private static int[] centre(String geoobj) {
		int[] c = new int[2];
		if (geoobj != null) {
			String[] v = geoobj.split(";");
			if (v.length == 4) {
				c[0] = (int) ((Long.parseLong(v[0].trim()) + Long.parseLong(v[2].trim())) / 2);
				c[1] = (int) ((Long.parseLong(v[1].trim()) + Long.parseLong(v[3].trim())) / 2);
			}
		}
		return c;
	}
}
