package com.ry.tlogistics.app.utils;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量
 */
public class Constant {

	/**
	 * 拍照临时目录：the camera writes its picture here, and PersonEditFragment reads it back as
	 * TEMP_SDCARD_DIR + "/" + name. It has no trailing separator. Utility creates it before the
	 * camera starts.
	 */
	public static final String TEMP_SDCARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "tlogistics" + File.separator + "temp";

}
