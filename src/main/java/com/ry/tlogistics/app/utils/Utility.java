/*
 * Starts the camera or the image picker from a Fragment so its onActivityResult gets the matching
 * request code, and decodes a picture file at reduced size. The camera writes to a file under
 * Constant.TEMP_SDCARD_DIR named by the caller, which the result handler reads back, while the
 * picker returns a Uri instead.
 */
package com.ry.tlogistics.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照、相册选图与图片解码工具
 */
public class Utility {

	/**
	 * Request code of the camera; PersonEditFragment.onActivityResult reads the picture from
	 * Constant.TEMP_SDCARD_DIR when it comes back with no data.
	 */
	public static final int REQUEST_CODE_CAMERA = 5;
	/**
	 * Request code of the album; the chosen image's Uri comes back as the result's data.
	 */
	public static final int REQUEST_CODE_ALBUM = 7;

	/**
	 * 拍照：starts the camera from the fragment, so the fragment's onActivityResult gets
	 * REQUEST_CODE_CAMERA. The picture is written to Constant.TEMP_SDCARD_DIR + "/" + name.
	 *
	 * @param fragment 接收结果的 Fragment
	 * @param context 用于提示
	 * @param name 临时图片文件名
	 */
	public static void getPictureFromCamera_fragment(Fragment fragment, Context context,
			String name) {
		// The folder is made before the intent so the output path exists when the camera saves.
		File dir = new File(Constant.TEMP_SDCARD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Constant.TEMP_SDCARD_DIR + "/" + name)));
		try {
			// Starting from the fragment rather than its activity routes the result to the
			// fragment's own onActivityResult.
			fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			// No app handles the intent: the user sees a short toast and no result ever comes
			// back.
			Toast.makeText(context, "未找到相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 相册选图：starts the image picker from the fragment with REQUEST_CODE_ALBUM; the result's data
	 * is the chosen image's Uri.
	 *
	 * @param fragment 接收结果的 Fragment
	 * @param context 用于提示
	 */
	public static void getPictureFormLocal_fragment(Fragment fragment, Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从SD卡读取图片：decodes the file, scaled down by a power of two so that it holds at most
	 * maxNumOfPixels pixels. Null when the file is missing or not an image.
	 *
	 * @param path 图片路径
	 * @param maxNumOfPixels 最大像素数
	 */
	public static Bitmap getBitmapFromSDcard(String path, int maxNumOfPixels) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (maxNumOfPixels > 0) {
			// Doubles until the sampled size fits: a 4000x3000 image with a limit of 1,000,000
			// tries 12M, 3M, then 750,000 and stops at 4; the long cast keeps the product from
			// overflowing, and a limit of 0 or less keeps full size.
			while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize)
					> maxNumOfPixels) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

}
