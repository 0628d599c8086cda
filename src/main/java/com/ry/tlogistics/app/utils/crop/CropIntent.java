/*
 * The setters fill two fields and getIntent copies them into extras, so both should be set before
 * getIntent. A field left unset goes into the Intent as null, which CropImageActivity treats as a
 * picture it can't read.
 */
package com.ry.tlogistics.app.utils.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 图片裁剪参数：collects what to crop and where to save it, and builds the Intent that starts
 * CropImageActivity, which reads the two extras below.
 */
public class CropIntent {

	/**
	 * Extra holding the source image's Uri (a Parcelable).
	 */
	public static final String IMAGE_PATH = "image-path";
	/**
	 * Extra holding the file path (a String) the cropped image is written to.
	 */
	public static final String OUTPUT_PATH = "output-path";

	/**
	 * Given as a class name so that setClassName targets the activity inside the calling context's
	 * own package.
	 */
	private static final String CROP_ACTIVITY = "com.ry.tlogistics.app.utils.crop.CropImageActivity";

	private Uri imagePath;
	private String outputPath;

	/**
	 * 设置待裁剪的图片
	 */
	public void setImagePath(Uri imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 设置裁剪结果的保存路径
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * The explicit Intent for CropImageActivity in this app, carrying the image and output
	 * paths set so far.
	 */
	public Intent getIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, CROP_ACTIVITY);
		intent.putExtra(IMAGE_PATH, imagePath);
		intent.putExtra(OUTPUT_PATH, outputPath);
		return intent;
	}

}
