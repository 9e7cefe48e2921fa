/*
 * Favourites sync (<sns_url>api/favorite.php, form field body=JSON), in the form DataSyncRecoder sends
 * and SyncResponsor reads. The server keeps each account's items by key with the server time of their
 * last change (a delete leaves a tombstone), and the time of the account's last sync. A sync stores
 * the client's actions under a new time and answers code 0 with that time and every item changed
 * since the client's lasttime by others (all live items for a first sync, lasttime < 0); -4 when
 * neither side changed anything since; -2 when the client's lasttime is one this store never gave;
 * -1 for a wrong uid/token.
 */
package localserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteEndpoint implements Endpoint {
	static class Item {
		Object data;
		long time;
	}

	static class Store {
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		long time;
	}

	static final Map<String, Store> store = new HashMap<String, Store>();
	private static long clock = System.currentTimeMillis();

	public void answer(Call call) throws Exception {
		JSONObject q = call.jsonParam("body");
		synchronized (store) {
			call.json(reply(q));
		}
	}

	private JSONObject reply(JSONObject q) throws Exception {
		String uid = q.optString("uid");
		if (Accounts.check(uid, q.optString("token")) == null) {
			return new JSONObject().put("code", -1).put("desc", "登录信息已失效,请重新登录");
		}
		Store st = store.get(uid);
		if (st == null) {
			st = new Store();
			store.put(uid, st);
		}
		Map<String, Item> items = st.items;
		JSONObject data = q.getJSONObject("data");
		long last = Long.parseLong(data.getString("lasttime"));
		JSONArray actions = data.getJSONArray("data");
		if (last > st.time) {
			return new JSONObject().put("code", -2).put("desc", "该账号已在其他终端同步,将以服务器数据为准");
		}
		if (actions.length() == 0 && last == st.time) {
			return result(-4, last, new JSONArray());
		}
		long now = ++clock;
		st.time = now;
		for (int i = 0; i < actions.length(); i++) {
			JSONObject a = actions.getJSONObject(i);
			Item it = new Item();
			it.data = a.getInt("ac") == 3 ? null : a.opt("data");
			it.time = now;
			items.put(a.getString("id"), it);
		}
		JSONArray changes = new JSONArray();
		for (Map.Entry<String, Item> e : items.entrySet()) {
			Item it = e.getValue();
			if (it.time > last && it.time != now && (it.data != null || last > 0)) {
				JSONObject c = new JSONObject().put("id", e.getKey()).put("ac", it.data == null ? 3 : 1);
				changes.put(it.data == null ? c : c.put("data", it.data));
			}
		}
		return result(0, now, changes);
	}

	private static JSONObject result(int code, long time, JSONArray changes) throws Exception {
		JSONObject data = new JSONObject().put("lasttime", String.valueOf(time)).put("data", changes);
		return new JSONObject().put("code", code).put("desc", "").put("data", data);
	}
}
