/*
 * Group location sharing (<sns_url>api/location.php, form field body=JSON), in the form
 * GroupDataProvider reads. Members are known by their mobile numbers as the app sends them
 * (DES text, never decrypted here); each member keeps its friends with the sharing state, and its
 * own nick, uid, last position and movement state from its requests. A friend is valid once both
 * ends agree; valid friends see each other's position unless made invisible. An invitation's SMS
 * text carries a short link to the inviter's s= share link. A wrong uid/token
 * answers errcode -51.
 */
package localserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupEndpoint implements Endpoint {
	static class Member {
		String uid = "", nick = "", lasttime = "";
		int x = -1, y = -1, state = 3;
		long time;
		Map<String, Link> friends = new LinkedHashMap<String, Link>();
	}

	static class Link {
		String name = "";
		int rule, invisible, isvalid;
	}

	private static final Map<String, Member> members = new HashMap<String, Member>();

	private static Member member(String mobile) {
		Member m = members.get(mobile);
		if (m == null) {
			m = new Member();
			members.put(mobile, m);
		}
		return m;
	}

	public void answer(Call call) throws Exception {
		JSONObject q = call.jsonParam("body");
		synchronized (members) {
			call.json(reply(q));
		}
	}

	private JSONObject reply(JSONObject q) throws Exception {
		String ac = q.getString("ac");
		String uid = q.optString("uid");
		if (!ac.equals("agreemobile") && Accounts.check(uid, q.optString("token")) == null) {
			return new JSONObject().put("errcode", -51).put("desc", "登录信息已失效,请重新登录");
		}
		Member me = member(q.getString("mobile1"));
		me.uid = uid;
		if (q.has("nick")) {
			me.nick = q.getString("nick");
		}
		if (q.has("x") && q.has("y")) {
			move(me, q.getInt("x"), q.getInt("y"));
		}
		String mobile2 = q.optString("mobile2");
		Member other = member(mobile2);
		Link link = me.friends.get(mobile2);
		JSONObject r = new JSONObject().put("errcode", 0).put("desc", "").put("ac", ac);
		if (ac.equals("addmobilev3")) {
			JSONArray added = new JSONArray();
			JSONArray data = q.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				String mobile = data.getJSONObject(i).getString("mobile2");
				Link l = new Link();
				l.name = data.getJSONObject(i).optString("name");
				Member m = member(mobile);
				Link back = m.friends.get(q.getString("mobile1"));
				if (back != null) {
					l.isvalid = back.isvalid = 1;
				}
				me.friends.put(mobile, l);
				added.put(new JSONObject().put("mobile2", mobile).put("uid", m.uid).put("nick", m.nick)
						.put("isvalid", l.isvalid).put("content", invitation(me, q.getString("mobile1"), mobile)));
			}
			r.put("data", added);
		} else if (ac.equals("getmobilelistv3")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Link> e : me.friends.entrySet()) {
				list.put(friend(e.getKey(), e.getValue(), q.getString("mobile1")));
			}
			r.put("data", list);
		} else if (link == null) {
			return new JSONObject().put("errcode", 1).put("desc", "没有这个好友");
		} else if (ac.equals("switch")) {
			r.put("mobile2", mobile2).put("uid", other.uid).put("nick", other.nick);
		} else if (ac.equals("setrule") || ac.equals("setinvisible")) {
			link.rule = q.optInt("rule", link.rule);
			link.invisible = q.optInt("invisible", link.invisible);
			r.put("mobile2", mobile2).put("uid", other.uid).put("nick", other.nick)
					.put("rule", link.rule).put("invisible", link.invisible).put("isvalid", link.isvalid);
		} else if (ac.equals("addagain")) {
			r.put("mobile2", mobile2).put("content", invitation(me, q.getString("mobile1"), mobile2));
		} else if (ac.equals("agreemobile")) {
			// sent by the invited member (mobile2, uid2) with the inviter's uid, nick and mobile1
			link.isvalid = 1;
			Link back = new Link();
			back.name = me.nick;
			back.isvalid = 1;
			other.friends.put(q.getString("mobile1"), back);
			other.uid = q.getString("uid2");
		} else if (ac.equals("removemobile")) {
			me.friends.remove(mobile2);
			r.put("ac", "remove");
		} else if (ac.equals("getlocation")) {
			JSONArray data = new JSONArray();
			if (shares(other, q.getString("mobile1"))) {
				data.put(new JSONObject().put("mobile2", mobile2).put("uid2", other.uid).put("x", other.x)
						.put("y", other.y).put("lasttime", other.lasttime).put("status", other.state));
			}
			r.put("data", data);
		}
		return r;
	}

	/**
	 * The push channel's heartbeat: the member signed in as uid is at x,y (when given); returns the
	 * friends who share their position with him, as MessageCallback.parseLocation reads them.
	 */
	static JSONArray located(String uid, String x, String y) throws Exception {
		JSONArray data = new JSONArray();
		synchronized (members) {
			for (Map.Entry<String, Member> e : members.entrySet()) {
				Member me = e.getValue();
				if (!me.uid.equals(uid)) {
					continue;
				}
				if (x.length() > 0 && y.length() > 0) {
					move(me, Integer.parseInt(x), Integer.parseInt(y));
				}
				for (Map.Entry<String, Link> f : me.friends.entrySet()) {
					Member m = members.get(f.getKey());
					if (m != null && shares(m, e.getKey())) {
						data.put(new JSONObject().put("uid", m.uid).put("nick", m.nick).put("mobile2", f.getKey())
								.put("x", m.x).put("y", m.y).put("lasttime", URLEncoder.encode(m.lasttime, "UTF-8"))
								.put("address", "").put("status", m.state).put("rule", f.getValue().rule)
								.put("invisible", f.getValue().invisible));
					}
				}
			}
		}
		return data;
	}

	/** Whether a member lets the holder of this mobile see its position. */
	private static boolean shares(Member m, String mobile) {
		Link l = m.friends.get(mobile);
		return l != null && l.isvalid == 1 && l.invisible == 0 && m.x >= 0;
	}

	private static JSONObject friend(String mobile, Link l, String myMobile) throws Exception {
		Member m = member(mobile);
		JSONObject f = new JSONObject().put("name", l.name).put("mobile2", mobile).put("nick", m.nick).put("uid", m.uid)
				.put("rule", l.rule).put("isvalid", l.isvalid).put("invisible", l.invisible);
		if (shares(m, myMobile)) {
			f.put("x", m.x).put("y", m.y).put("lasttime", m.lasttime).put("type", m.state);
		}
		return f;
	}

	/** A new position; the speed since the last one gives the state: 0 driving, 1 walking, 2 still. */
	private static void move(Member m, int x, int y) {
		long now = System.currentTimeMillis();
		if (m.x >= 0 && now > m.time) {
			double speed = Data.metres(m.x, m.y, x, y) * 1000 / (now - m.time);
			m.state = speed > 3 ? 0 : speed > 0.5 ? 1 : 2;
		}
		m.x = x;
		m.y = y;
		m.time = now;
		m.lasttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
	}

	/** The invitation SMS: a short link to s={x},{y},{uid},{nick},{mobile1},{mobile2}, as MsgSharedIntent reads it. */
	private static String invitation(Member from, String mobile1, String mobile2) {
		String link = LocalServer.base() + "/wb/?s=" + from.x + "," + from.y + "," + from.uid + "," + from.nick + "," + mobile1 + "," + mobile2;
		return from.nick + "邀请你共享位置,下载地图即可查看: " + ShortUrlEndpoint.shorten(link);
	}
}
