/*
 * Drains an input stream into a byte array and closes the stream it was given before returning the
 * bytes.
 */
package com.baidu.mapapi.overlayutil.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static byte[] read(InputStream inputSream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies up to 1024 bytes per read until read returns -1 at end of stream.
		while ((len = inputSream.read(buffer)) != -1)
			outStream.write(buffer, 0, len);
		outStream.close();
		inputSream.close();
		return outStream.toByteArray();
	}

}
