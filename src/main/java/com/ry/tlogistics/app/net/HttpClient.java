/*
 * Sends form-encoded GET or POST requests on a new thread for each call and delivers the outcome
 * through a Handler on the main looper. sendRequest builds the query first and runs onstart on the
 * main thread. The worker then calls request, which appends the query to the URL or writes it as
 * the body, checks the status and reads the text through readText. Any I/O, JSON or runtime error
 * becomes one message string, and exactly one of onSucess or onFailure follows. readText is also
 * used by UploadImage.
 */
package com.ry.tlogistics.app.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：runs each request on its own thread and answers the callback on the main thread.
 */
public class HttpClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Bound to the main looper, so callbacks land on the UI thread whichever thread calls
	 * sendRequest.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not needed by the request itself; API hands in its own.
	 */
	public HttpClient(Context context) {
	}

	/**
	 * Sends params to url and reports to callback: onstart on the main thread before the
	 * request, then onSucess with the answer parsed as a JSON object, or onFailure with the error
	 * when the request fails, the status is not 2xx or the answer is not a JSON object; both on
	 * the main thread, with data handed back as given. The request itself runs on a new thread.
	 * <p>
	 * The body (or, for GET, the query) is k=v&... with each value as String.valueOf gives it, a
	 * null value as empty text: callers URL-encode what needs it.
	 *
	 * @param url 请求地址
	 * @param callback 回调
	 * @param method API.GET_METHOD or API.POST_METHOD (anything else posts)
	 * @param params 参数，可为 null
	 * @param data 原样交回回调的数据，可为 null
	 */
	public void sendRequest(final String url, final APICallbackRoot callback, final String method,
			HashMap<String, Object> params, final Bundle data) {
		final String query = buildQuery(params);
		// On the main thread onstart runs at once, before the worker starts; from any other thread
		// it is posted, and it still runs before the result, because both go through the same
		// queue in order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onstart(null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onstart(null);
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = null;
				String error = null;
				try {
					String body = request(url, method, query);
					// A body that is valid JSON but not an object, such as an array, throws
					// JSONException here and ends as onFailure.
					response = new JSONObject(body);
				} catch (IOException e) {
					error = messageOf(e);
				} catch (JSONException e) {
					error = messageOf(e);
				} catch (RuntimeException e) {
					error = messageOf(e);
				}
				// Copied into finals so the posted runnable can read them.
				final JSONObject result = response;
				final String errmes = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callback.onSucess(result, null, data);
						} else {
							callback.onFailure(errmes, null, data);
						}
					}
				});
			}
		}, "HttpClient").start();
	}

	private static String buildQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// An ampersand goes only between pairs, so a null or empty map gives an empty
				// string; {a=1, b=null} gives a=1&b= in HashMap iteration order, not insertion
				// order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=');
				if (entry.getValue() != null) {
					sb.append(String.valueOf(entry.getValue()));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Makes the request and returns the answer's text; a status other than 2xx throws.
	 */
	private static String request(String url, String method, String query) throws IOException {
		// Any method that does not equal GET, ignoring case, is posted, and that includes null.
		boolean get = API.GET_METHOD.equalsIgnoreCase(method);
		String target = url;
		if (get && query.length() > 0) {
			if (url.endsWith("?") || url.endsWith("&")) {
				target = url + query;
			} else if (url.indexOf('?') >= 0) {
				target = url + "&" + query;
			} else {
				target = url + "?" + query;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (get) {
				conn.setRequestMethod("GET");
			} else {
				byte[] body = query.getBytes(UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The fixed length is the encoded byte count, so multibyte text is measured in
				// bytes, not chars.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// A non-2xx status throws before the body is read, so error pages never reach the JSON
			// parse.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			return readText(conn.getInputStream());
		} finally {
			// Runs after readText has consumed and closed the stream, because the return value is
			// computed first.
			conn.disconnect();
		}
	}

	static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decodes the whole body at once, so a multibyte character split across two reads
			// stays intact.
			return new String(out.toByteArray(), UTF_8);
		} finally {
			in.close();
		}
	}

	private static String messageOf(Exception e) {
		// Falls back to the exception's class name when it has no message, so a caught error never
		// gives onFailure a null.
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

}
