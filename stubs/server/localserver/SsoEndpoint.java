/*
 * Accounts (<sso_url>api/user.php, form field query=JSON), as the sign-in, registration, password
 * and phone-binding screens read the answers. Names, mobiles and passwords come DES-encrypted
 * (encr 1). A login answers result 1 (an int); the others "succ" or "fail" with a desc. An
 * authcode, which a real server would send by SMS, is handed back in the answer and is good for
 * its mobile until used. A wrong uid/token answers errcode -51.
 */
package localserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class SsoEndpoint implements Endpoint {
	private static final Map<String, String> authcodes = new HashMap<String, String>();
	/** microblog names that have signed in and still need a nick */
	private static final Set<String> newThird = new HashSet<String>();
	private static final Random random = new Random();

	public void answer(Call call) throws Exception {
		synchronized (Data.accounts) {
			call.json(reply(call.jsonParam("query")));
		}
	}

	private JSONObject reply(JSONObject q) throws Exception {
		String ac = q.getString("ac");
		JSONObject r = new JSONObject().put("ac", ac).put("result", "fail").put("desc", "").put("errcode", 0);
		String mobile = q.has("mobile") ? Accounts.decrypt(q.getString("mobile")) : "";
		String password = q.has("password") ? Accounts.decrypt(q.getString("password")) : "";
		Data.Account me = null;
		if (q.has("token")) {
			me = Accounts.check(q.optString("uid"), q.getString("token"));
			if (me == null) {
				return r.put("errcode", -51).put("desc", "登录信息已失效,请重新登录");
			}
		}
		if (ac.equals("login")) {
			Data.Account a = Accounts.byName(Accounts.decrypt(q.getString("name")));
			if (a == null || !a.password.equals(password)) {
				return r.put("result", 0).put("desc", "用户名或密码错误");
			}
			return signedIn(r.put("result", 1), a);
		} else if (ac.equals("3rdpartylogin")) {
			String name = Accounts.decrypt(q.getString("name"));
			String[] w = Accounts.weibo("sina", name, password);
			if (w == null) {
				return r.put("desc", "微博账号或密码错误");
			}
			Data.Account a = third(name);
			for (Data.Account b : Data.accounts) {
				if (b.uid.equals(w[3])) {
					a = b;
					a.third = name;
				}
			}
			if (a == null) {
				newThird.add(name);
				return r.put("result", "succ").put("desc", "new");
			}
			return signedIn(r.put("result", "succ").put("desc", "exists"), a);
		} else if (ac.equals("3rdpartynick")) {
			String name = Accounts.decrypt(q.getString("name"));
			if (!newThird.remove(name)) {
				return r.put("desc", "请先登录微博账号");
			}
			Data.Account a = Accounts.register("", "", q.getString("nick"));
			a.name = name;
			a.third = name;
			return signedIn(r.put("result", "succ"), a);
		} else if (ac.equals("getpassword") || ac.equals("regmobile") || ac.equals("3rdpartymobile")) {
			boolean known = Accounts.byName(mobile) != null;
			if (ac.equals("getpassword") && !known) {
				return r.put("desc", "该手机号没有注册");
			} else if (!ac.equals("getpassword") && known) {
				return r.put("desc", "该手机号已经注册");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			authcodes.put(mobile, code);
			return r.put("result", "succ").put("authcode", code);
		} else if (ac.equals("resetpassword")) {
			if (!me.password.equals(Accounts.decrypt(q.getString("oldpassword")))) {
				return r.put("desc", "原密码错误");
			}
			me.password = password;
			return signedIn(r.put("result", "succ"), me);
		} else if (!q.has("authcode")) {
			return r.put("desc", "不支持的请求");
		} else if (!q.getString("authcode").equals(authcodes.get(mobile))) {
			return r.put("desc", "验证码错误");
		} else if (ac.equals("authcode")) {
			return r.put("result", "succ");
		} else if (ac.equals("authpassword")) {
			authcodes.remove(mobile);
			Data.Account a = Accounts.byName(mobile);
			a.password = password;
			return signedIn(r.put("result", "succ"), a);
		} else if (ac.equals("register")) {
			authcodes.remove(mobile);
			return signedIn(r.put("result", 1), Accounts.register(mobile, password, q.getString("nick")));
		} else if (ac.equals("3rdpartyauthmobile")) {
			authcodes.remove(mobile);
			me.bind = mobile;
			return r.put("result", "succ").put("mobile", q.getString("mobile"));
		}
		return r.put("desc", "不支持的请求");
	}

	/** the account bound to this microblog name by an earlier nick, or null */
	private static Data.Account third(String name) {
		for (Data.Account a : Data.accounts) {
			if (a.third.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject signedIn(JSONObject r, Data.Account a) throws Exception {
		return r.put("uid", a.uid).put("token", Accounts.signIn(a)).put("nick", a.nick);
	}
}
