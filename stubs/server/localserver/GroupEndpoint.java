/*
 * Group location sharing (<sns_url>api/location.php, form field body=JSON), in the form
 * GroupDataProvider reads. Members are known by their mobile numbers as the app sends them
 * (DES text, never decrypted here); each member keeps its friends with the sharing state, and its
 * own nick, uid and last position from its requests. A wrong uid/token answers errcode -51.
 */
package localserver;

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
		int x = -1, y = -1;
		Map<String, Link> friends = new LinkedHashMap<String, Link>();
	}

	static class Link {
		String name = "";
		int status, rule, invisible, isvalid;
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
			me.x = q.getInt("x");
			me.y = q.getInt("y");
			me.lasttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
				l.isvalid = m.uid.length() > 0 ? 1 : 0;
				me.friends.put(mobile, l);
				added.put(new JSONObject().put("mobile2", mobile).put("uid", m.uid).put("nick", m.nick)
						.put("isvalid", l.isvalid).put("content", invitation(me)));
			}
			r.put("data", added);
		} else if (ac.equals("getmobilelistv3")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Link> e : me.friends.entrySet()) {
				list.put(friend(e.getKey(), e.getValue(), q.getString("mobile1")));
			}
			r.put("data", list);
		} else if (link == null && !ac.equals("agreemobile")) {
			return new JSONObject().put("errcode", 1).put("desc", "没有这个好友");
		} else if (ac.equals("switch")) {
			link.status = q.getInt("status");
			r.put("mobile2", mobile2).put("uid", other.uid).put("nick", other.nick);
		} else if (ac.equals("setrule") || ac.equals("setinvisible")) {
			link.rule = q.optInt("rule", link.rule);
			link.invisible = q.optInt("invisible", link.invisible);
			r.put("mobile2", mobile2).put("uid", other.uid).put("nick", other.nick)
					.put("rule", link.rule).put("invisible", link.invisible).put("isvalid", link.isvalid);
		} else if (ac.equals("addagain")) {
			r.put("mobile2", mobile2).put("content", invitation(me));
		} else if (ac.equals("agreemobile")) {
			// the invited member agrees: both ends now know each other
			Link back = new Link();
			back.name = other.nick;
			back.isvalid = 1;
			me.friends.put(mobile2, back);
			Link forth = other.friends.get(q.getString("mobile1"));
			if (forth != null) {
				forth.isvalid = 1;
			}
		} else if (ac.equals("removemobile")) {
			me.friends.remove(mobile2);
			r.put("ac", "remove");
		} else if (ac.equals("getlocation")) {
			JSONArray data = new JSONArray();
			if (shares(other, q.getString("mobile1"))) {
				data.put(new JSONObject().put("mobile2", mobile2).put("uid2", other.uid).put("x", other.x)
						.put("y", other.y).put("lasttime", other.lasttime).put("status", link.status));
			}
			r.put("data", data);
		}
		return r;
	}

	/** Whether a member lets the holder of this mobile see its position. */
	private static boolean shares(Member m, String mobile) {
		Link l = m.friends.get(mobile);
		return l != null && l.status == 1 && l.invisible == 0 && m.x >= 0;
	}

	private static JSONObject friend(String mobile, Link l, String myMobile) throws Exception {
		Member m = member(mobile);
		JSONObject f = new JSONObject().put("name", l.name).put("mobile2", mobile).put("nick", m.nick).put("uid", m.uid)
				.put("status", l.status).put("rule", l.rule).put("isvalid", l.isvalid).put("invisible", l.invisible);
		if (shares(m, myMobile)) {
			f.put("x", m.x).put("y", m.y).put("lasttime", m.lasttime);
		}
		return f;
	}

	private static String invitation(Member from) {
		return from.nick + "邀请你共享位置,下载地图即可查看: " + LocalServer.base() + "/wb/";
	}
}
