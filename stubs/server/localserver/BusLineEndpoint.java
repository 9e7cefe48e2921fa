/*
 * Bus lines (ASS t=busline: citycode, keywords, page_num, page, type 0 line / 1 station / 2 both;
 * t=buslineid: id), in the form BusLineSearchResult.parseData and AssBuslineIDSearchResponsor read.
 * A search finds the city's lines whose name holds the keywords, else (or for type 1) the stops of
 * the city's lines whose name holds them, one page of them. A bus line is sent as a saved one is
 * stored (RouteItemJsonUtils): its stops joined by straight segments.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		JSONObject root = new JSONObject();
		if ("buslineid".equals(call.param("t"))) {
			for (Data.Line line : Data.lines) {
				if (line.id.equals(call.param("id"))) {
					call.ass(root.put("busline", bus(line)), 0, "");
					return;
				}
			}
			call.ass(root, 2, "");
			return;
		}
		String code = call.param("citycode"), keywords = call.param("keywords");
		int type = call.intParam("type", 0);
		List<JSONObject> lines = new ArrayList<JSONObject>(), stations = new ArrayList<JSONObject>();
		List<String> seen = new ArrayList<String>();
		for (Data.Line line : Data.lines) {
			if (line.code.equals(code) && line.name.contains(keywords)) {
				lines.add(bus(line));
			}
			for (Data.Poi s : line.stations) {
				if (line.code.equals(code) && s.name.contains(keywords) && !seen.contains(s.id)) {
					seen.add(s.id);
					stations.add(new JSONObject().put("id", s.id).put("name", s.name).put("address", s.address)
							.put("x", s.x).put("y", s.y).put("citycode", s.code));
				}
			}
		}
		boolean byLine = type != 1 && (type == 0 || !lines.isEmpty());
		List<JSONObject> found = byLine ? lines : stations;
		int size = Math.max(1, call.intParam("page_num", 10)), page = Math.max(1, call.intParam("page", 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			items.put(found.get(i));
		}
		root.put("total", found.size()).put("page", page).put("totalpage", (found.size() + size - 1) / size);
		root.put("resulttype", byLine ? 2 : 1).put(byLine ? "buslines" : "stations", items);
		call.ass(root, 0, "");
	}

	static JSONObject bus(Data.Line line) throws Exception {
		JSONArray coords = new JSONArray(), stops = new JSONArray();
		int length = 0;
		for (int i = 0; i < line.stations.size(); i++) {
			Data.Poi s = line.stations.get(i);
			coords.put(new JSONObject().put("x", s.x).put("y", s.y));
			stops.put(new JSONObject().put("name", s.name).put("x", s.x).put("y", s.y));
			if (i > 0) {
				Data.Poi p = line.stations.get(i - 1);
				length += (int) Data.metres(p.x, p.y, s.x, s.y);
			}
		}
		JSONObject bus = new JSONObject().put("name", line.name).put("key_name", line.keyName);
		bus.put("startName", line.stations.get(0).name).put("endName", line.stations.get(line.stations.size() - 1).name);
		bus.put("start_time", Integer.parseInt(line.startTime.replace(":", "")));
		bus.put("end_time", Integer.parseInt(line.endTime.replace(":", "")));
		bus.put("length", length).put("point_num", coords.length()).put("coordS", coords);
		bus.put("station_num", stops.length()).put("stations", stops);
		return bus;
	}
}
