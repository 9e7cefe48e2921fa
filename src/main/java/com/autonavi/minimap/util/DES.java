/*
 * Wraps DES in ECB mode with PKCS5 padding. A text is encrypted as its UTF-8 bytes and returned as
 * single-line Base64, and decrypt reverses both steps. Each instance builds its encrypting and
 * decrypting Cipher once from the key and reuses them.
 */
package com.autonavi.minimap.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, the cipher text as Base64. The key is the app's
 * sso_key string.
 */
public class DES {
	private final Cipher enc;
	private final Cipher dec;

	private DES(String key) throws Exception {
		javax.crypto.SecretKey k = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8")));
		enc = Cipher.getInstance("DES/ECB/PKCS5Padding");
		enc.init(Cipher.ENCRYPT_MODE, k);
		dec = Cipher.getInstance("DES/ECB/PKCS5Padding");
		dec.init(Cipher.DECRYPT_MODE, k);
	}

	public static DES getInstance(String key) throws Exception {
		return new DES(key);
	}

	public String encrypt(String text) throws Exception {
		// NO_WRAP gives one line without breaks. decrypt uses DEFAULT, which also accepts wrapped
		// input.
		return Base64.encodeToString(enc.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		return new String(dec.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
