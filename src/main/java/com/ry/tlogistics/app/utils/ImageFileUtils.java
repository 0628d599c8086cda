/*
 * Saves bitmaps as PNG files, shrinks bitmaps by re-encoding them as JPEG, and builds the image
 * folder under external storage; the methods share no state.
 */
package com.ry.tlogistics.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class ImageFileUtils {

	/**
	 * compressImage lowers the JPEG quality until the image fits in this many bytes.
	 */
	private static final int MAX_COMPRESSED_BYTES = 100 * 1024;

	/**
	 * 图片临时目录：a folder under external storage, created if missing, ending with
	 * File.separator, so callers append a file name.
	 */
	public static String getImageTmpDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "tlogistics" + File.separator + "image" + File.separator;
		// The folder is created on every call, so callers can write into the returned path at
		// once.
		setMkdir(dir);
		return dir;
	}

	/**
	 * 创建目录（含父目录）；an existing directory is left as it is.
	 */
	public static void setMkdir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 保存为 PNG：writes bitmap to path, creating the parent folder. False when bitmap is null or
	 * the file cannot be written.
	 */
	public static boolean savePngImage(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The quality argument has no effect on PNG; ok is false when the bitmap could not be
			// encoded.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, and a failing close does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 压缩图片：re-encodes the bitmap as JPEG, lowering the quality in steps of 10 until it fits
	 * in about 100 KB (or the quality reaches 10), and decodes the result. Null gives null.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Tries 100, 90 and so on down to 10 at most: if the 100 version is 250 KB and the 70
		// version is 95 KB, the loop encodes four times and stops at 70.
		while (baos.size() > MAX_COMPRESSED_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The returned bitmap is a new one decoded from the JPEG bytes, so it carries the
		// compression loss while the input bitmap stays unchanged.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

}
