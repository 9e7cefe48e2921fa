/*
 * The local replacement server's sign-in state: the accounts of data/accounts.txt (and those
 * registered while it runs), the tokens handed out at login, which the SNS and SSO endpoints check,
 * the microblog accounts of data/weibo.txt, and the app's DES (its sso_key string) that names,
 * numbers and passwords come in.
 */
package localserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Accounts {
	private static final Map<String, String> tokens = new HashMap<String, String>();

	/** Signs in by name (or mobile) and password; returns the account's new token, or null. */
	public static synchronized String login(String name, String password) {
		Data.Account a = byName(name);
		return a != null && a.password.equals(password) ? signIn(a) : null;
	}

	/** A new token for the account; the one it had before no longer counts. */
	public static synchronized String signIn(Data.Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(a.uid, token);
		return token;
	}

	/** The account of this name or mobile (or bound mobile), or null. */
	public static synchronized Data.Account byName(String name) {
		for (Data.Account a : Data.accounts) {
			if (name.length() > 0 && (a.name.equals(name) || a.mobile.equals(name) || a.bind.equals(name))) {
				return a;
			}
		}
		return null;
	}

	/** A new account named by its mobile, with the next uid. */
	public static synchronized Data.Account register(String mobile, String password, String nick) {
		Data.Account a = new Data.Account();
		a.uid = String.valueOf(1001 + Data.accounts.size());
		a.name = mobile;
		a.mobile = mobile;
		a.password = password;
		a.nick = nick;
		Data.accounts.add(a);
		return a;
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

	/** The microblog account of data/weibo.txt with this provider, name and password: its row, or null. */
	public static String[] weibo(String provider, String name, String password) {
		for (String[] f : Data.rows("weibo.txt")) {
			if (f[0].equals(provider) && f[1].equals(name) && (password == null || f[2].equals(password))) {
				return f;
			}
		}
		return null;
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8");
	}

	public static String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
	}

	private static Cipher cipher(int mode) throws Exception {
		String values = new String(Files.readAllBytes(new File("src/main/res/values/util_strings.xml").toPath()), "UTF-8");
		Matcher m = Pattern.compile("name=\"sso_key\">([^<]*)<").matcher(values);
		m.find();
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(m.group(1).getBytes("UTF-8"))));
		return c;
	}
}
