/*
 * Bus route (ASS t=busroute: x1,y1 start, x2,y2 end, type method), in the form
 * BusPathSearchResult.parseData reads. Each bus line of the data that has a stop within walking
 * distance of both ends gives one path: walk to the nearest stop, ride the stops between as straight
 * segments, walk to the end. Paths come quickest first, or with the least walking for method 3 (least walk).
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusRouteEndpoint implements Endpoint {
	/**
	 * Metres a path may walk at each end; a line whose nearest stop to either end lies farther
	 * away gives no path.
	 */
	static final int MAX_WALK = 2000;

	public void answer(Call call) throws Exception {
		int x1 = call.intParam("x1", 0), y1 = call.intParam("y1", 0);
		int x2 = call.intParam("x2", 0), y2 = call.intParam("y2", 0);
		final int method = call.intParam("type", 0);
		JSONObject root = new JSONObject();
		double distance = Data.metres(x1, y1, x2, y2);
		// Ends less than 1000 m apart are answered with result 2 and no paths.
		if (distance < 1000) {
			call.ass(root, 2, "");
			return;
		}
		List<JSONObject> navis = new ArrayList<JSONObject>();
		for (Data.Line line : Data.lines) {
			// on and off are indexes into line.stations. When both ends are nearest the same stop,
			// the line gives no path.
			int on = nearest(line, x1, y1), off = nearest(line, x2, y2);
			int walkOn = (int) Data.metres(x1, y1, line.stations.get(on).x, line.stations.get(on).y);
			int walkOff = (int) Data.metres(x2, y2, line.stations.get(off).x, line.stations.get(off).y);
			if (on != off && walkOn <= MAX_WALK && walkOff <= MAX_WALK) {
				navis.add(navi(line, on, off, walkOn, walkOff));
			}
		}
		// No line qualified, so the answer is result 1.
		if (navis.isEmpty()) {
			call.ass(root, 1, "");
			return;
		}
		Collections.sort(navis, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(key(a), key(b));
			}

			// driveLength is both walks plus the ride, so subtracting the walk leaves the ride.
			// For example, walk 400, ride 6000 and busType 0 give 400/80 + 6000/300 = 25.
			double key(JSONObject navi) {
				double walk = navi.optInt("footStartLength") + navi.optInt("footEndLength");
				double ride = navi.optInt("driveLength") - walk;
				JSONObject bus = navi.optJSONArray("buslines").optJSONObject(0);
				return method == 3 ? walk : walk / 80 + ride / (bus.optInt("busType") == 1 ? 600 : 300);
			}
		});
		root.put("sx", x1).put("sy", y1).put("ex", x2).put("ey", y2);
		// Ten plus 2 per km beyond 3 km, rounded; for example, 8500 m gives 10 + 5.5 * 2 = 21.
		root.put("taxiPrice", (int) Math.round(10 + Math.max(0, distance / 1000 - 3) * 2));
		root.put("navis", new JSONArray(navis));
		call.ass(root, 0, "");
	}

	/**
	 * Index of the stop closest to (x, y). The strict comparison keeps the earlier stop on a tie.
	 */
	private static int nearest(Data.Line line, int x, int y) {
		int best = 0;
		for (int i = 1; i < line.stations.size(); i++) {
			Data.Poi s = line.stations.get(i), b = line.stations.get(best);
			if (Data.metres(x, y, s.x, s.y) < Data.metres(x, y, b.x, b.y)) {
				best = i;
			}
		}
		return best;
	}

	private static JSONObject navi(Data.Line line, int on, int off, int walkOn, int walkOff) throws Exception {
		JSONArray xs = new JSONArray(), ys = new JSONArray(), stations = new JSONArray();
		// step lets a line be ridden against its stop order. The loop breaks after putting off, so
		// both end stops are listed and ride sums only the segments between them.
		int ride = 0, step = on < off ? 1 : -1;
		for (int i = on; ; i += step) {
			Data.Poi s = line.stations.get(i);
			xs.put(s.x);
			ys.put(s.y);
			stations.put(new JSONObject().put("name", s.name).put("x", s.x).put("y", s.y));
			if (i == off) {
				break;
			}
			Data.Poi next = line.stations.get(i + step);
			ride += (int) Data.metres(s.x, s.y, next.x, next.y);
		}
		JSONObject bus = new JSONObject();
		bus.put("busType", line.busType);
		bus.put("busName", line.name);
		bus.put("startName", line.stations.get(on).name);
		bus.put("endName", line.stations.get(off).name);
		bus.put("segDriveLength", String.valueOf(ride));
		// Stops strictly between on and off; for example, on 2 and off 6 give 3.
		bus.put("passCount", String.valueOf(Math.abs(off - on) - 1));
		bus.put("xs", xs).put("ys", ys).put("stations", stations);
		JSONObject navi = new JSONObject();
		// Lengths are sent as strings; the sort's key() reads them back through optInt, which in
		// org.json parses numeric strings.
		navi.put("driveLength", String.valueOf(walkOn + ride + walkOff));
		navi.put("footStartLength", String.valueOf(walkOn));
		navi.put("footEndLength", String.valueOf(walkOff));
		navi.put("buslines", new JSONArray().put(bus));
		return navi;
	}
}
