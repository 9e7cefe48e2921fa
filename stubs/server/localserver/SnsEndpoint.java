/*
 * The SNS api (<sns_url>api/api.php, form field query=JSON, or multipart with the file part pic
 * for a traffic report): the profile (getuserinfo, whose uname is the mobile of an account that has
 * one, userinfo, modifynick), the layer catalogue of
 * data/layers.txt (layer, getlayer) and a layer's POIs by tile (<sns_url>message/messagehandle.php,
 * form field body, ac infolist), and traffic reports, which are kept while the server runs
 * and served back by tile, with their pictures under <sns_url>pic/<n>. The push channel hands it
 * the trafficlist and layerlist queries (tags traffic and layer). A wrong uid/token answers
 * errcode -51.
 */
package localserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsEndpoint implements Endpoint {
	static class Report {
		Data.Account from;
		JSONObject q;
		long time;
		int pic = -1;
	}

	private static final List<Report> reports = new ArrayList<Report>();
	private static final List<byte[]> pics = new ArrayList<byte[]>();

	public void answer(Call call) throws Exception {
		if (call.path().startsWith("/sns/pic/")) {
			int n = Integer.parseInt(call.path().substring(9));
			synchronized (reports) {
				call.send(n < pics.size() ? 200 : 404, "image/jpeg", n < pics.size() ? pics.get(n) : new byte[0]);
			}
			return;
		}
		if (call.path().endsWith("/messagehandle.php")) {
			call.json(infolist(call.jsonParam("body")));
			return;
		}
		synchronized (reports) {
			call.json(reply(call.jsonParam("query"), call.file("pic")));
		}
	}

	/** A page (current, from 1) of a layer's POIs in one tile, in the form of a keyword search's answer. */
	private static JSONObject infolist(JSONObject q) throws Exception {
		List<Data.Poi> found = new ArrayList<Data.Poi>();
		for (String[] f : Data.rows("layers.txt")) {
			for (Data.Poi p : Data.pois) {
				if (f[0].equals(q.getString("layerid")) && p.type.startsWith(f[6]) && in(q.getString("tileid"), p.x, p.y)) {
					found.add(p);
				}
			}
		}
		int page = Math.max(1, q.optInt("current", 1));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
			pois.put(SearchEndpoint.poi(found.get(i)));
		}
		return new JSONObject().put("querytype", 5).put("total", found.size()).put("page", page).put("pois", pois);
	}

	private static JSONObject reply(JSONObject q, byte[] pic) throws Exception {
		String ac = q.getString("ac");
		JSONObject r = new JSONObject().put("ac", ac).put("result", "succ").put("desc", "").put("errcode", 0);
		if (ac.equals("layer") || ac.equals("getlayer")) {
			JSONArray layers = new JSONArray(), tags = new JSONArray();
			// the request's position: x the latitude, y the longitude (-1 without a fix)
			Data.City near = Data.nearestCity(Data.px(q.getDouble("y")), Data.py(q.getDouble("x")));
			for (String[] f : Data.rows("layers.txt")) {
				if (ac.equals("layer") || f[0].equals(q.optString("layerid"))) {
					layers.put(layer(f, near));
					tags.put(new JSONObject().put("tagid", Integer.parseInt(f[7])).put("name", f[8]).put("tagIcon", icon()));
				}
			}
			String updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(LocalServer.DATA, "layers.txt").lastModified()));
			return r.put("layer", layers).put("layertag", tags).put("updatetime", updated);
		}
		Data.Account me = Accounts.check(q.optString("uid"), q.optString("token"));
		if (me == null) {
			return r.put("result", "fail").put("errcode", -51).put("desc", "登录信息已失效,请重新登录");
		}
		if (ac.equals("getuserinfo")) {
			int blogs = 0, photos = 0;
			for (Report p : reports) {
				if (p.from == me) {
					blogs++;
					photos += p.pic >= 0 ? 1 : 0;
				}
			}
			r.put("data", new JSONObject().put("nick", me.nick).put("uname", me.mobile.length() > 0 ? me.mobile : me.name).put("birth", me.birth)
					.put("sign", me.sign).put("sex", String.valueOf(me.sex)).put("citycode", me.citycode)
					.put("cityname", me.cityname).put("bindingmobile", me.bind).put("thirdname", me.third)
					.put("blogcount", String.valueOf(blogs)).put("piccount", String.valueOf(photos)).put("fanscount", "0"));
		} else if (ac.equals("modifynick")) {
			me.nick = q.getString("nick");
		} else if (ac.equals("userinfo")) {
			JSONObject d = q.getJSONObject("data");
			me.sign = d.optString("sign", me.sign);
			me.birth = d.optString("birth", me.birth);
			me.sex = d.optInt("sex", me.sex);
			if (d.has("citycode")) {
				Data.City c = Data.city(d.getString("citycode"));
				me.citycode = d.getString("citycode");
				me.cityname = c == null ? "" : c.name;
			}
		} else if (ac.equals("report")) {
			Report p = new Report();
			p.from = me;
			p.q = q;
			p.time = System.currentTimeMillis();
			if (pic != null) {
				pics.add(pic);
				p.pic = pics.size() - 1;
			}
			reports.add(p);
		} else {
			r.put("result", "fail").put("desc", "不支持的请求");
		}
		return r;
	}

	/** The answer to a query of the push channel's traffic or layer tag. */
	static JSONObject push(JSONObject q) throws Exception {
		String ac = q.getString("ac");
		JSONObject r = new JSONObject().put("ac", ac).put("result", "succ").put("desc", "").put("errcode", 0);
		JSONArray ids = q.getJSONArray("tileids");
		JSONArray tiles = new JSONArray();
		if (ac.equals("trafficlist")) {
			List<String> layers = Arrays.asList(q.getString("layers").split("\\|"));
			synchronized (reports) {
				for (int i = 0; i < ids.length(); i++) {
					JSONArray topics = new JSONArray();
					for (Report p : reports) {
						if (layers.contains(String.valueOf(p.q.getInt("layer"))) && in(ids.getString(i), p.q.getInt("x"), p.q.getInt("y"))) {
							topics.put(topic(p));
						}
					}
					tiles.put(new JSONObject().put("tileid", ids.getString(i)).put("topic", topics));
				}
			}
			return r.put("data", new JSONArray().put(new JSONObject().put("tile", tiles)));
		} else if (ac.equals("layerlist")) {
			for (String[] f : Data.rows("layers.txt")) {
				if (!f[0].equals(q.getString("layerid"))) {
					continue;
				}
				for (int i = 0; i < ids.length(); i++) {
					JSONArray topics = new JSONArray();
					for (Data.Poi p : Data.pois) {
						if (p.type.startsWith(f[6]) && in(ids.getString(i), p.x, p.y)) {
							topics.put(new JSONObject().put("x", p.x).put("y", p.y).put("polycount", 1).put("ispoly", 0)
									.put("tel", p.tel).put("poiid", p.id).put("title", p.name).put("address", p.address)
									.put("local", 0).put("iconid", Integer.parseInt(f[2])));
						}
					}
					tiles.put(new JSONObject().put("tileid", ids.getString(i)).put("topic", topics));
				}
				return r.put("data", new JSONArray().put(new JSONObject().put("layerid", Integer.parseInt(f[0])).put("tile", tiles)));
			}
			return r.put("result", "fail").put("desc", "没有这个图层");
		}
		return r.put("result", "fail").put("desc", "不支持的请求");
	}

	private static JSONObject topic(Report p) throws Exception {
		JSONObject q = p.q;
		return new JSONObject().put("address", q.optString("address")).put("x", q.getInt("x")).put("y", q.getInt("y"))
				.put("picurl", p.pic < 0 ? "" : LocalServer.base() + "/sns/pic/" + p.pic)
				.put("deltatime", (int) ((System.currentTimeMillis() - p.time) / 1000)).put("time", p.time / 1000)
				.put("title", q.optString("content")).put("layer", q.getInt("layer")).put("layertag", q.getInt("layertag"))
				.put("direct", q.getInt("direct")).put("way", q.getInt("way")).put("uids", new JSONArray().put(p.from.uid))
				.put("polycount", 1).put("around", new JSONObject().put("name", q.optString("aroundname")))
				.put("nick", p.from.nick);
	}

	/** A placeholder picture of this server for every icon URL. */
	static String icon() {
		return LocalServer.base() + "/ASS?t=getmap&width=32&height=32";
	}

	/** A layer of data/layers.txt, its best view the middle of its POIs in this city. */
	private static JSONObject layer(String[] f, Data.City city) throws Exception {
		long x = 0, y = 0, n = 0;
		for (Data.Poi p : Data.pois) {
			if (p.type.startsWith(f[6]) && p.code.equals(city.code)) {
				x += p.x;
				y += p.y;
				n++;
			}
		}
		return new JSONObject().put("layerid", f[0]).put("title", f[1]).put("iconid", Integer.parseInt(f[2]))
				.put("minZoom", Integer.parseInt(f[3])).put("maxZoom", Integer.parseInt(f[4]))
				.put("bestZoom", Integer.parseInt(f[5])).put("bestX", n == 0 ? 0 : x / n).put("bestY", n == 0 ? 0 : y / n)
				.put("layerIcon", icon()).put("poitype", 0)
				.put("bannerurl", LocalServer.base() + "/wb/web/banner.html?layerid=" + f[0]);
	}

	/** Whether a world pixel point (zoom 20) lies in the tile of this quadkey. */
	static boolean in(String quadkey, int x, int y) {
		long tx = x / 256, ty = y / 256;
		StringBuilder key = new StringBuilder();
		for (int i = 20; i > 0; i--) {
			key.append(((tx >> (i - 1)) & 1) + 2 * ((ty >> (i - 1)) & 1));
		}
		return key.toString().startsWith(quadkey);
	}
}
