/*
 * Application subclass that keeps app-wide state in static fields: server base URLs, the signed-in
 * user's details, network flags and the latest location fix. onCreate sets up the FinalDb
 * database, the activity manager, the map SDK, the image loader, a location client whose listener
 * stores each fix in the static location, and push. It then applies a server address saved in the
 * userInfo preferences. An ORMLite helper is acquired lazily and released on terminate, and a
 * per-instance map serves as an in-memory key-value cache.
 */
package com.ry.tlogistics.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.database.DataBaseHelper;
import com.ry.tlogistics.app.utils.ActManager;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 系统全局变量
 */
public class App extends Application {
	public static String EventUrl;
	public Context mainContext;

	public static String pushUserId;
	public static String pushChannelId;
	public static String pushType;
	public static String pushValue;

	public static String ShareUrl;
	public static String tgUrl;
	public static String orderTime;
	public static int bHeight;
	public static int bWidth;
	public static String ipOfServer = "http://203.0.113.10/";
	/**
	 * These three follow ipOfServer: setIpOfServer sets the base and rebuilds them. Example: base
	 * plus "android/" gives the API root.
	 */
	public static String ipOfIMG = ipOfServer;
	public static String ipOfAPI = ipOfServer + "android/";
	public static String ipOfFile = ipOfServer + "androidfile/";

	public static void setIpOfServer(String ip) {
		ipOfServer = ip;
		ipOfIMG = ip;
		ipOfAPI = ip + "android/";
		ipOfFile = ip + "androidfile/";
	}

	public static String freeNumber;

	public static String umsAppKey;
	public static int BUFFER_SIZE = 1024;

	/**
	 * Null until getDataHelper first runs, and null again after destroyDataHelper; both methods
	 * are synchronized on the class.
	 */
	public static DataBaseHelper mDataBaseHelper = null;
	public static String cityName = "武汉";
	public static String cityPid = "1";

	public static boolean isOAuthWechat = false;
	public static boolean isOAuthQQ = false;
	public static boolean isOAuthSinaWeibo = false;
	
	public static boolean isGetOAuth = false;

	public static String userId;
	public static String userName;
	public static String userPass;
	public static String userEmail;
	public static String userPhone;
	public static String userImgId;
	public static String userImg;
	public static String userType;
	public static String userGender;
	public static String userAge;

	/**
	 * Boxed so they can be null; getIsDenyNet treats a null flag as allowing the network.
	 */
	public static Boolean isMobile = false;
	public static Boolean isPTP = false;
	public static String key = "YOUR_API_KEY";

	public static String verName;
	public static int lastVersionCode;
	public static String timeOut;
	public static String WechatId;
	public static String QQId;
	public static String SinaWeiboId;

	public static String userHeadImg;
	public static int warLevel;
	public static DisplayImageOptions optionsWar;
	public static boolean mIsBind = false;

	/**
	 * Replaced in onCreate by ActManager.getScreenManager(); setActivityManager can swap it later.
	 */
	private ActManager actManager = null;
	public static FinalDb db;

	public ActManager getActivityManager() {
		return actManager;
	}

	public void setActivityManager(ActManager manager) {
		actManager = manager;
	}

	public int maxID = 0;
	/**
	 * Per-instance store: getCache returns null both for a missing key and for one stored with
	 * null, so isCached tells them apart.
	 */
	private Map<String, Object> mDataCache = new HashMap<String, Object>();
	/**
	 * Stays 0 in the shown code and is passed as the location scan interval.
	 */
	private int uploadTime = 0;
	public LocationClient mLocationClient;
	public MyAppLocationListener mMyLocationListener;
	/**
	 * Null until the first location callback, then replaced on every callback; getMyCoord and
	 * getMyCity read it.
	 */
	public static BDLocation location;

	@Override
	public void onCreate() {
		Log.i(App.class.getName(), "onCreate");
		super.onCreate();
		// The map SDK is initialized here, before any map or location objects are created below.
		db = FinalDb.creat(this);
		actManager = ActManager.getScreenManager();
		SDKInitializer.initialize(this); // 百度地图SDK初始化

		initImageLoader(this.getApplicationContext());
		mLocationClient = new LocationClient(this.getApplicationContext());
		mMyLocationListener = new MyAppLocationListener();
		// The listener is registered before initLocation starts the client, so the first result
		// already reaches location.
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
		JPushInterface.init(this);
		// Runs last, so a saved server address overrides the default base in ipOfServer and the
		// URLs derived from it.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing key returns the "" default, so an absent or empty saved address keeps the
		// current base.
		if(!"".equals(sp.getString("USER_SETTING_IP", ""))){
			setIpOfServer(sp.getString("USER_SETTING_IP", ""));
		}
	}
	
	private SharedPreferences sp;

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		// Any exception while configuring or starting the client is swallowed, leaving location
		// null.
		try {
			option.setScanSpan(uploadTime);// 定位请求间隔
			option.setIsNeedAddress(false);// 设置是否需要地址信息
			option.setOpenGps(true);// 设置是否使用gps
			option.setLocationNotify(true);// 设置是否当gps有效时输出GPS结果
			option.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死定位进程
			mLocationClient.setLocOption(option);

			mLocationClient.start();// 开始定位
			// After start, this asks the client for a fix right away.
			mLocationClient.requestLocation();
		} catch (Exception e) {
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyAppLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation coord) {
			location = coord;
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.i(App.class.getName(), "onTerminate");
		// The database helper is released before the superclass callback.
		destroyDataHelper();
		super.onTerminate();
	}

	/**
	 * The first call fetches the helper from OpenHelperManager; later calls return that same
	 * instance until destroyDataHelper runs.
	 */
	public static synchronized DataBaseHelper getDataHelper(Context ctx) {
		if (mDataBaseHelper == null) {
			mDataBaseHelper = OpenHelperManager.getHelper(ctx,
					DataBaseHelper.class);
		}
		return mDataBaseHelper;
	}

	public static synchronized void destroyDataHelper() {
		if (mDataBaseHelper != null) {
			OpenHelperManager.releaseHelper();
			// Cleared after release so the next getDataHelper acquires a fresh helper.
			mDataBaseHelper = null;
		}
	}

	/**
	 * Returns null while no fix has arrived, so callers must check before using the coordinate.
	 */
	public static LatLng getMyCoord() {
		LatLng latlng = null;
		if (location != null) {
			latlng = new LatLng(location.getLatitude(), location.getLongitude());
		}
		return latlng;
	}

	/**
	 * Returns "" rather than null when there is no fix or the fix has no city.
	 */
	public String getMyCity() {
		String city = "";
		if(location!=null && location.getCity()!=null){
			city = location.getCity();
		}
		return city;
	}

	public static boolean getIsDenyNet() {
		if(isPTP==null||isMobile==null){
			return false;
		}
		// Denies only when both flags are true; for example isPTP true with isMobile false gives
		// false.
		return isPTP && isMobile;
	}

	public static void initImageLoader(Context context) {
		Drawable x = context.getResources().getDrawable(
				R.drawable.shop_defaul_cg);
		// The default shop drawable's minimum size is kept in bHeight and bWidth for other code to
		// read.
		bHeight = x.getMinimumHeight();
		bWidth = x.getMinimumWidth();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(R.drawable.shop_defaul_click)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Uses a 2 MB LRU memory cache, a 50 MB disk cache capped at 100 files with MD5-hashed
		// names, and LIFO order so the most recently queued images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.defaultDisplayImageOptions(options)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void setCache(String key, Object data) {
		mDataCache.put(key, data);
	}

	public void clearCache() {
		// The clear runs only when the map has entries.
		if (!mDataCache.isEmpty()) {
			mDataCache.clear();
		}
	}

	public Object getCache(String key) {
		return mDataCache.get(key);
	}

	public boolean isCached(String key) {
		return mDataCache.containsKey(key);
	}

	public Object removeCache(String key) {
		return mDataCache.remove(key);
	}

	/**
	 * Clears only the id, name, password, email and phone; image, type, gender and age stay set.
	 */
	public void clearLoginInfo() {
		App.userId = null;
		App.userName = null;
		App.userPass = null;
		App.userEmail = null;
		App.userPhone = null;
	}
}
