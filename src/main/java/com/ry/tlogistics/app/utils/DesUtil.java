/*
 * Encrypts bytes with DES under a text key and returns Base64 text; desEncode is the only entry
 * point and keeps no state between calls.
 */
package com.ry.tlogistics.app.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密工具
 */
public class DesUtil {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * Encrypts data with DES/ECB/PKCS5Padding, keyed by the first 8 bytes of key's UTF-8 bytes,
	 * and returns the result as Base64 text with no line breaks. A key shorter than 8 bytes is
	 * padded with zero bytes. A failure of the cipher, which a standard JVM or Android does not
	 * give, is thrown as IllegalStateException, so callers need no extra checked exception.
	 *
	 * @param data 明文
	 * @param key 密钥
	 * @return Base64 密文
	 */
	public static String desEncode(byte[] data, String key) {
		try {
			// copyOf also cuts a longer key: only its first 8 UTF-8 bytes take part, so keys that
			// share those bytes give the same result.
			byte[] keyBytes = Arrays.copyOf(key.getBytes(Charset.forName("UTF-8")), 8);
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// PKCS5 padding always adds 1 to 8 bytes: 5 input bytes give 8 cipher bytes and 12
			// Base64 characters, 16 give 24 and 32.
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES encryption failed", e);
		}
	}

}
