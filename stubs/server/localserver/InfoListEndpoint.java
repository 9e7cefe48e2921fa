/*
 * The POIs of one tile of a channel layer (<sns_url>message/messagehandle.php, form field body=JSON
 * {"ac":"infolist","layerid","tileid","local","current"}), in the search-result form that
 * PositionSearchResult.parse reads: the POIs of data/pois.txt of the layer's type (data/layers.txt)
 * inside the tile, page `current` of them, 10 a page.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		JSONObject q = call.jsonParam("body");
		List<Data.Poi> found = new ArrayList<Data.Poi>();
		for (String[] f : Data.rows("layers.txt")) {
			if (f[0].equals(q.optString("layerid"))) {
				for (Data.Poi p : Data.pois) {
					if (p.type.startsWith(f[6]) && SnsEndpoint.in(q.optString("tileid"), p.x, p.y)) {
						found.add(p);
					}
				}
			}
		}
		int page = Math.max(1, q.optInt("current", 1));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
			pois.put(SearchEndpoint.poi(found.get(i)));
		}
		call.json(new JSONObject().put("result", 0).put("message", "").put("querytype", 5)
				.put("total", found.size()).put("page", page).put("pois", pois));
	}
}
