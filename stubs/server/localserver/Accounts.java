/*
 * The local replacement server's sign-in state: the accounts of data/accounts.txt and the tokens
 * handed out at login, which the SNS and SSO endpoints check.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
	private static final Map<String, String> tokens = new HashMap<String, String>();

	/** Signs in by name (or mobile) and password; returns the account's new token, or null. */
	public static synchronized String login(String name, String password) {
		for (Data.Account a : Data.accounts) {
			if ((a.name.equals(name) || a.mobile.equals(name)) && a.password.equals(password)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(a.uid, token);
				return token;
			}
		}
		return null;
	}

	/** The account that holds this token, or null. */
	public static synchronized Data.Account check(String uid, String token) {
		if (token == null || !token.equals(tokens.get(uid))) {
			return null;
		}
		for (Data.Account a : Data.accounts) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}
}
