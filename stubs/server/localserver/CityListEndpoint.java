/*
 * All-city offline map list (ASS t=getallcity), in the form UpDataAllCityActivity.ResolveHttpAllCityData
 * reads: "maps", one entry per city whose package lies in data/download/map.
 */
package localserver;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		JSONArray maps = new JSONArray();
		for (Data.City c : Data.cities) {
			File zip = new File(LocalServer.DATA, "download/map/" + c.code + ".zip");
			if (zip.isFile()) {
				JSONObject m = new JSONObject();
				m.put("name", c.name);
				m.put("citycode", c.code);
				m.put("durl", LocalServer.base() + "/download/map/" + c.code + ".zip");
				m.put("size", zip.length());
				m.put("pinyin", c.pinyin);
				m.put("jianpin", c.jianpin);
				m.put("version", c.mapVersion);
				maps.put(m);
			}
		}
		call.ass(new JSONObject().put("maps", maps), 0, "");
	}
}
