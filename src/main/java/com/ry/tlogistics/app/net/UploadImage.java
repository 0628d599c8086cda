/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. Each param becomes a text
 * part, then the file is streamed as one part and the closing boundary is written. The answer is
 * read with HttpClient.readText, and the connection is disconnected on every path.
 */
package com.ry.tlogistics.app.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传（multipart/form-data）
 */
public class UploadImage {

	private static final int CONNECT_TIMEOUT = 15000;
	/**
	 * Twice HttpClient's read timeout.
	 */
	private static final int READ_TIMEOUT = 30000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Multipart header and boundary lines must end in CRLF; a bare newline would not separate
	 * parts.
	 */
	private static final String CRLF = "\r\n";

	/**
	 * Posts params as text parts and file as the part named "file", and returns the answer's
	 * text. Blocks, so call it off the main thread. Null when the upload fails or the status is
	 * not 2xx.
	 *
	 * @param url 上传地址
	 * @param params 文本参数，可为 null
	 * @param file 图片文件
	 */
	public String post(String url, Map<String, String> params, File file) {
		// A new random boundary for each call, with the dashes removed from the UUID, so it is
		// unlikely to appear inside the file bytes.
		String boundary = "----tlogistics" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						StringBuilder part = new StringBuilder();
						// Each part opens with -- and the boundary; the closing line also adds --
						// after the boundary.
						part.append("--").append(boundary).append(CRLF);
						part.append("Content-Disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"").append(CRLF);
						part.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
						part.append(CRLF);
						// A null value is sent as an empty part, not as the text null.
						part.append(entry.getValue() == null ? "" : entry.getValue()).append(CRLF);
						out.write(part.toString().getBytes(UTF_8));
					}
				}
				// The type is guessed from the file extension, so photo.jpg gives image/jpeg; an
				// unknown extension falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append(CRLF);
				head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
						.append(file.getName()).append("\"").append(CRLF);
				head.append("Content-Type: ")
						.append(type != null ? type : "application/octet-stream").append(CRLF);
				head.append(CRLF);
				out.write(head.toString().getBytes(UTF_8));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// The leading CRLF ends the file data, and the boundary with a trailing -- marks
				// that no parts follow.
				out.write((CRLF + "--" + boundary + "--" + CRLF).getBytes(UTF_8));
			} finally {
				// The body is closed before the status is read, so the whole request has been sent
				// by then.
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return HttpClient.readText(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// conn stays null when openConnection itself failed, which is why disconnect is
			// guarded.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
