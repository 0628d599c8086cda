package com.ry.tlogistics.app.io.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载更新服务（占位：its own issue fills it in).
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
