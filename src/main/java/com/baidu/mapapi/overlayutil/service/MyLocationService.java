/*
 * Keeps a location client running for the life of the service. onCreate configures and starts it,
 * then posts mLocateTask on the main-thread handler, and each run of that task requests a fix and
 * schedules the next one. Every fix reaches the registered listener, which stores it in mLocation
 * and uploads it through API with the saved user id. Bound clients send their messages to that
 * same handler through a Messenger, so registering a reply target, clearing it and asking for the
 * last fix all run on the main thread, in turn with the timer.
 */
package com.baidu.mapapi.overlayutil.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;

import java.net.URLEncoder;

/**
 * 定位上传服务：while it runs, takes a fix every LOC_INTERVAL seconds and uploads it for USER_ID.
 * Its Messenger answers 1106 (keep msg.replyTo), 1107 (drop it) and 1108 (reply 1108 with the
 * last fix, "经度,纬度", under "LocationData").
 */
public class MyLocationService extends Service {

	private SharedPreferences sp;
	private API mApi;
	private LocationClient mLocationClient;
	private BDLocation mLocation; // 最近一次定位
	private Messenger mClient; // 1106 留下的回信地址
	/**
	 * Created while the service is being constructed on the main thread, so the timer and the
	 * Messenger share the main looper.
	 */
	private final Handler mHandler = new InComingHandler();

	// 每隔 LOC_INTERVAL 秒定位一次
	private final Runnable mLocateTask = new Runnable() {
		@Override
		public void run() {
			// Asks for one fix only; the result comes back through the listener registered in
			// onCreate, not here.
			mLocationClient.requestLocation();
			// Re-posts itself, so the chain stops only when onDestroy removes it; the delay is
			// read fresh each time, so a changed interval applies from the next wait.
			mHandler.postDelayed(this, getInterval());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mApi = new API(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stored before the upload, so a later 1108 request answers with this fix even if
				// the upload fails.
				mLocation = location;
				uploadLocation(location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);// 上传需要地址
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 首次定位
		// The first timed request follows one interval after start, for example 60 s with the
		// default.
		mHandler.postDelayed(mLocateTask, getInterval());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind wraps the same handler, so all bound clients share the single mClient slot.
		return new Messenger(mHandler).getBinder();
	}

	@Override
	public void onDestroy() {
		// Removed before the client stops, so no queued run calls requestLocation on a stopped
		// client.
		mHandler.removeCallbacks(mLocateTask);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * LOC_INTERVAL（秒）is read again for each wait, since getLocInterval may answer after the
	 * service has started; 60 when it is missing or not a number.
	 */
	private long getInterval() {
		try {
			// Values below 1 are raised to 1, so the delay is never zero or negative: "30" gives
			// 30000 ms and "0" gives 1000 ms.
			return Math.max(Long.parseLong(sp.getString("LOC_INTERVAL", "60")), 1) * 1000;
		} catch (NumberFormatException e) {
			return 60000;
		}
	}

	private void uploadLocation(BDLocation location) {
		int loctype = 0; // 0 gps定位，1 网络定位
		// Any other type, failed fixes included, is sent as 0.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			loctype = 1;
		}
		try {
			// A fix without an address makes encode throw, and the catch drops that upload, as
			// the app's other uploaders do.
			mApi.uploadLocation(sp.getString("USER_ID", ""), location.getLongitude(), location.getLatitude(),
					loctype, URLEncoder.encode(location.getAddrStr(), "utf-8"), new APICallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private class InComingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1106:
				// Only one reply target is kept; a later 1106 replaces the earlier one.
				mClient = msg.replyTo;
				break;
			case 1107:
				mClient = null;
				break;
			case 1108:
				// Without a registered target, the request is dropped with no reply.
				if (mClient != null) {
					// arg1 is echoed back so the sender can match the reply to its request.
					Message reply = Message.obtain(null, 1108, msg.arg1, 0);
					Bundle data = new Bundle();
					// LocationData is null until the first fix arrives.
					data.putString("LocationData", mLocation == null ? null
							: mLocation.getLongitude() + "," + mLocation.getLatitude());
					reply.setData(data);
					try {
						mClient.send(reply);
					} catch (RemoteException e) {
						// A target that can no longer be reached is forgotten, so 1108 requests go
						// unanswered until a new 1106.
						mClient = null;
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

}
