/*
 * Checks that FileUtil.read gathers a whole stream: 2500 bytes of the repeating values 0 to 255
 * are longer than its buffer, so several reads must be joined.
 */
package com.baidu.mapapi.overlayutil.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void readReturnsEveryByteOfAStreamLongerThanItsBuffer() throws Exception {
		byte[] bytes = new byte[2500];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		assertArrayEquals(bytes, FileUtil.read(new ByteArrayInputStream(bytes)));
	}
}
