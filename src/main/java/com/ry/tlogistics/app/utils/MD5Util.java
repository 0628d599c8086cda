package com.ry.tlogistics.app.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * The MD5 of str's UTF-8 bytes as 32 lowercase hex digits, the same text as commons-codec's
	 * DigestUtils.md5Hex(str).
	 *
	 * @param str 明文
	 * @return 小写十六进制 MD5
	 */
	public static String EncoderByMd5(String str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every JVM and Android release provides MD5.
			throw new IllegalStateException(e);
		}
		byte[] digest = md5.digest(str.getBytes(Charset.forName("UTF-8")));
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}

}
