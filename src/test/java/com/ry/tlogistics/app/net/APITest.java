/*
 * Checks two rules of the net layer under Robolectric. API.genPwd must yield text that reads
 * "millis|userid" once it is URL-decoded, Base64-decoded and DES/ECB/PKCS5-decrypted under the
 * first eight bytes of the key's UTF-8 form. HttpClient.sendRequest must report a refused
 * connection through APICallback.onFailure on the main looper, handing back the very Bundle it was
 * given. The two tests share no state.
 */
package com.ry.tlogistics.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ry.tlogistics.app.StandIn;

/** The rules every call rests on: the pwd that proves the user, and how failures come back. */
@RunWith(RobolectricTestRunner.class)
public class APITest {

	@Test
	public void genPwdDecryptsToMillisAndUseridUnderTheUsersKey() throws Exception {
		String key = "e10adc3949ba59abbe56e057f20f883e";
		// Taken before genPwd runs, so the millis inside the pwd must fall between this value and
		// the clock read at the assert.
		long before = System.currentTimeMillis();
		String pwd = new API(RuntimeEnvironment.getApplication()).genPwd("42", key);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DES keys are exactly eight bytes, so Arrays.copyOf keeps only the first eight of the
		// UTF-8 key; the remaining characters play no part in the cipher.
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8))));
		// The decoding runs in the reverse order of genPwd's encoding: URL-decode first, then
		// Base64, then decrypt.
		String plain = new String(cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(pwd, "utf-8"))),
				StandardCharsets.UTF_8);
		// split takes a regex, so the bar is escaped; part 0 is the millis and part 1 the user id.
		String[] parts = plain.split("\\|");
		assertEquals("42", parts[1]);
		assertTrue(Long.parseLong(parts[0]) >= before && Long.parseLong(parts[0]) <= System.currentTimeMillis());
		// An empty key yields an empty pwd rather than a ciphertext.
		assertEquals("", new API(RuntimeEnvironment.getApplication()).genPwd("42", ""));
	}

	@Test
	public void unreachablePortIsReportedThroughOnFailureOnTheMainThread() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port, and closing the socket at once leaves nothing
		// listening there, so the connect is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Slot 0 records which callback ran and on which thread, slot 1 the Bundle onFailure got;
		// an array is used because the anonymous class cannot assign to locals.
		final Object[] seen = new Object[2];
		Bundle data = new Bundle();
		new HttpClient(RuntimeEnvironment.getApplication()).sendRequest("http://127.0.0.1:" + port + "/android/getNews",
				new APICallback() {
					@Override
					public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
						seen[0] = "success";
					}

					@Override
					public void onFailure(String errmes, ProgressDialog dialog, Bundle back) {
						seen[0] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
						seen[1] = back;
					}
				}, API.POST_METHOD, new HashMap<String, Object>(), data);
		// The asserts run only once either callback has set slot 0.
		StandIn.await(() -> seen[0] != null);
		assertEquals("main", seen[0]);
		// assertSame, not assertEquals: the callback must receive the caller's own Bundle object.
		assertSame(data, seen[1]);
	}
}
