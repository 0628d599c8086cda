package com.baidu.mapapi.overlayutil.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位上传服务（占位：its own issue fills it in).
 */
public class MyLocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
