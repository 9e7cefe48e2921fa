/*
 * Sends account requests through the request-thread singleton to the local server and collects
 * each answer. The answers come from a callback that queues what it is told. Each send starts a
 * request, then keeps idling the main looper until the queue holds an answer, and takes exactly
 * one entry. The order of the sends matters: the later steps use the authcode and token returned
 * by the earlier ones. Names, mobiles and passwords are DES-encrypted with the key from the app's
 * resources and marked with encr=1.
 */
package com.autonavi.minimap.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.autonavi.amap.R;
import com.autonavi.minimap.sns.setting.SNSRequestThread;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.sns.snsinterface.SNSCallBack;
import com.autonavi.minimap.util.DES;

import java.util.concurrent.LinkedBlockingQueue;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SSORequestThreadTest {
	private Activity activity;
	private DES des;
	private SSORequestThread sso;
	/** what the callback was told: "ok|error|cancel action" with the answer */
	private final LinkedBlockingQueue<Object[]> told = new LinkedBlockingQueue<Object[]>();

	private final SNSCallBack callback = new SNSCallBack() {
		public void isOk(String action, JSONObject json) {
			told.add(new Object[] { "ok " + action, json });
		}

		public void isError(String action, JSONObject json) {
			told.add(new Object[] { "error " + action, json });
		}

		public void netCancle() {
			told.add(new Object[] { "cancel", null });
		}
	};

	@Before
	public void setUp() throws Exception {
		// The server has to be up before any request is sent.
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		des = DES.getInstance(activity.getString(R.string.sso_key));
		// getInstance hands back a shared instance, so the callback is set again before every test
		// to replace the previous one.
		sso = SSORequestThread.getInstance(activity);
		sso.setResponseCallBack(callback);
	}

	/** sends one request as the account screens do and returns the answer it was told about */
	private JSONObject send(SNSRequestThread thread, JSONObject query, String action, boolean sso) throws Exception {
		// Only SSORequestThread takes the extra sso flag; any other SNSRequestThread goes through
		// the three-argument call.
		if (thread instanceof SSORequestThread) {
			((SSORequestThread) thread).startRequest(activity, query.toString(), action, sso);
		} else {
			thread.startRequest(activity, query.toString(), action);
		}
		// the answer comes on the main thread
		for (int i = 0; i < 500 && told.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Object[] t = told.poll();
		// The tag must be the ok form of this very action, so an error or cancel answer fails
		// here.
		assertEquals("ok " + action, t[0]);
		return (JSONObject) t[1];
	}

	private JSONObject login(String name, String password) throws Exception {
		return send(sso, new JSONObject().put("ac", "login").put("name", des.encrypt(name))
				.put("password", des.encrypt(password)).put("encr", "1"), "login", true);
	}

	@Test
	public void passwordRecoveredBySmsCodeAndAStaleTokenEndsTheSettingScreens() throws Exception {
		// The encrypted mobile is computed once and reused by the three password-recovery steps
		// that follow.
		String mobile = des.encrypt("13800000004");
		JSONObject code = send(sso, new JSONObject().put("ac", "getpassword").put("mobile", mobile).put("encr", "1"),
				"getpassword", true);
		assertEquals("succ", code.getString("result"));
		JSONObject wrong = send(sso, new JSONObject().put("ac", "authcode").put("mobile", mobile)
				.put("authcode", "0000").put("encr", "1"), "authcodeBack", true);
		assertEquals("fail", wrong.getString("result"));
		JSONObject reset = send(sso, new JSONObject().put("ac", "authpassword").put("mobile", mobile)
				.put("authcode", code.getString("authcode")).put("password", des.encrypt("222222")).put("encr", "1"),
				"authpassword", true);
		assertEquals("succ", reset.getString("result"));
		String oldToken = reset.getString("token");

		// The reset password now logs in, and this action answers with a numeric result rather
		// than a string.
		assertEquals(1, login("zhaoliu", "222222").getInt("result"));
		// the login gave out a new token: a screen still holding the old one is told to end
		JSONObject stale = send(sso, new JSONObject().put("ac", "modifynick").put("nick", "赵").put("uid", "1004")
				.put("token", oldToken), "modifynick", false);
		assertTrue(SnsUtil.containsError(stale.getInt("errcode")));
	}
}
