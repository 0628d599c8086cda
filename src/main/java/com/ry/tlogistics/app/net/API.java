/*
 * Builds the parameter map for each server endpoint and hands it to HttpClient.sendRequest as a
 * POST to App.ipOfAPI plus the endpoint path; the reply comes back through the APICallbackRoot
 * passed by the caller. Most account-bound calls send the userid together with a pwd token from
 * genPwd, which joins the current millisecond time and the userid and passes them to
 * DesUtil.desEncode with the stored password, so the token differs on every call. Two inner
 * builders decide what reaches the server: MMap drops null and empty-string values, while
 * MIsNullmap keeps every key. The Context given to the constructor serves both HttpClient and the
 * device lookups in getbaseinfo and getNetworkType.
 */
package com.ry.tlogistics.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.utils.DesUtil;
import com.ry.tlogistics.app.utils.SIMCardInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Each instance owns one HttpClient made from its Context, and every request method goes through
 * that client.
 */
public class API {

	/**
	 * 1 = WIFI; 2 = CMWAP; 3 = CMNET;
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	// 车型
	private static final String GET_VEHMODES = "getVehModes?";
	// 验证码
	private static final String GET_VALIDATECODE = "getValidateCode?";
	// 注册
	private static final String REGISTER = "register?";
	// 登录
	private static final String LOGIN = "login?";
	// 基本信息
	private static final String GET_BASEINFO = "getbaseinfo?";
	// 更新基本信息
	private static final String UPDATE_BASE_INFO = "updatebaseinfo?";
	// 更新车辆信息
	private static final String UPDATE_VEH_INFO = "updatevehinfo?";
	// 重置密码
	private static final String RESET_PASSWORD = "resetpassword?";
	// 修改密码
	private static final String CHANGE_PASSWORD = "changepassword?";
	// 获取新单列表
	private static final String GET_NEWORDERS = "getneworders?";
	// 公告(获取)
	private static final String GET_NEWS = "getNews";
	// 获取单详细信息
	private static final String NEWORDERDETAILS = "neworderdetails?";
	// 抢单
	private static final String GRABORDER = "graborder?";
	// 取消订单
	private static final String CANCELORDER = "cancelorder?";
	// 历史订单列表
	private static final String GET_HISTORYORDERS = "gethistoryorders?";
	// 历史订单详情
	private static final String HISTORYORDERDETAILS = "gethisorderdtls?";
	// 完成订单
	private static final String COMPLETE_ORDER = "completeorder?";
	// 获取我的单列表
	private static final String GET_MYORDERS = "getmyorders?";
	// 获取我的订单详情
	private static final String MYORDERDETAILS = "getmyorderdetails?";
	// 更新位置
	private static final String UPLOADLOCATION = "uploadLocation?";
	// 更新图片id
	private static final String SAVE_PIC_IDS = "savePicIds?";
	// 装载货物
	private static final String LOAD_ORDER = "loadgoods?";
	// 更改工作状态
	private static final String CHANGE_WORKSTATUS = "changeworkstatus?";
	// 获取心跳间隔
	private static final String GET_LOCALINTERVAL = "getLocInterval?";
	// 软件更新
	private static final String UPDATE_APP = "updateApp?";
	/**
	 * Only POST_METHOD is used by the requests below; both constants are public so other code can
	 * pass them to HttpClient.
	 */
	public static final String GET_METHOD = "GET";
	public static final String POST_METHOD = "POST";
	private HttpClient mHttpClient;
	private Context contextAPIHttp;
	private DesUtil du = new DesUtil();

	public API(Context context) {
		contextAPIHttp = context;
		mHttpClient = new HttpClient(contextAPIHttp);
	}


	/**
	 * 获取新单列表
	 * 
	 * @param userid
	 * @param pwd
	 * @param page
	 * @param pagesize
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getNewOrders(String userid, String pwd, int page,
			int pagesize, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// MIsNullmap keeps empty values, so this request always carries all six keys, with lng and
		// lat sent as empty strings rather than left out.
		MIsNullmap mMap = new MIsNullmap();
		// Only the exact empty string picks the else branch, which sends pwd unchanged instead of
		// a genPwd token; a null userid takes the first branch.
		if (!"".equals(userid)) {
			mMap.setParams("userid", userid);
			mMap.setParams("pwd", genPwd(userid, pwd));
			mMap.setParams("page", page);
			mMap.setParams("pagesize", pagesize);
			mMap.setParams("lng", "");
			mMap.setParams("lat", "");
		} else {
			mMap.setParams("userid", userid);
			mMap.setParams("pwd", pwd);
			mMap.setParams("page", page);
			mMap.setParams("pagesize", pagesize);
			mMap.setParams("lng", "");
			mMap.setParams("lat", "");
		}

		// The endpoint path ends in "?", so the URL is the base address followed directly by that
		// path.
		mHttpClient.sendRequest(App.ipOfAPI + GET_NEWORDERS, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}
		/**
		 * 获取公告信息
		 * 
		 * @param apiCallback
		 * @throws UnsupportedEncodingException
		 */
		public void getNotices( APICallbackRoot apiCallback)
				throws UnsupportedEncodingException {
			// No parameters are set, so an empty map is posted; unlike the other paths, GET_NEWS
			// has no trailing "?".
			MIsNullmap mMap = new MIsNullmap();
			

			mHttpClient.sendRequest(App.ipOfAPI + GET_NEWS, apiCallback,
					POST_METHOD, mMap.getMMap(), null);
		}

		
		/**
		 * 获取新单列表（带位置）
		 * 
		 * @param userid
		 * @param pwd
		 * @param page
		 * @param pagesize
		 * @param lng
		 * @param lat
		 * @param apiCallback
		 * @throws UnsupportedEncodingException
		 */
		public void getNewOrders(String userid, String pwd, int page,
				int pagesize, double lng, double lat, APICallbackRoot apiCallback)
				throws UnsupportedEncodingException {
			// MMap is used here, so an empty userid or pwd is left out of the request; lng and lat
			// are boxed doubles that never equal "", so they are always sent, 0.0 included.
			MMap mMap = new MMap();
			if (!"".equals(userid)) {
				mMap.setParams("userid", userid);
				mMap.setParams("pwd", genPwd(userid, pwd));
				mMap.setParams("page", page);
				mMap.setParams("pagesize", pagesize);
				mMap.setParams("lng", lng);
				mMap.setParams("lat", lat);
			} else {
				mMap.setParams("userid", userid);
				mMap.setParams("pwd", pwd);
				mMap.setParams("page", page);
				mMap.setParams("pagesize", pagesize);
				mMap.setParams("lng", lng);
				mMap.setParams("lat", lat);
			}

			mHttpClient.sendRequest(App.ipOfAPI + GET_NEWORDERS, apiCallback,
					POST_METHOD, mMap.getMMap(), null);
		}

	/**
	 * 获取单详细信息
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 */
	public void getOrderDetail(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		// Same split as getNewOrders: an empty userid sends the raw pwd, which MMap then drops if
		// it is also empty.
		if (!"".equals(userid)) {
			mMap.setParams("userid", userid);
			mMap.setParams("pwd", genPwd(userid, pwd));
			mMap.setParams("billid", billid);
		} else {
			mMap.setParams("userid", userid);
			mMap.setParams("pwd", pwd);
			mMap.setParams("billid", billid);
		}

		mHttpClient.sendRequest(App.ipOfAPI + NEWORDERDETAILS, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 获取我的订单
	 * <p>
	 * @param userid
	 * @param pwd
	 * @param billtype
	 * @param apiCallback
	 */
	public void getMyOrders(String userid, String pwd, String billtype,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		// Here genPwd is always applied, with no check on userid.
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billtype", billtype);
		mHttpClient.sendRequest(App.ipOfAPI + GET_MYORDERS, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}
	/**
	 * 上传位置
	 * 
	 * @param userid
	 * @param lng
	 * @param lat
	 * @param loctype
	 * @param addr
	 * @param apiCallback
	 */
	public void uploadLocation(String userid,double lng, double lat,int loctype,String addr, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// No pwd token is sent for location uploads; an addr that is null or empty is left out of
		// the map.
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("lng", lng);
		mMap.setParams("lat", lat);
		mMap.setParams("loctype", loctype);
		mMap.setParams("addr", addr);
		mHttpClient.sendRequest(App.ipOfAPI + UPLOADLOCATION, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}
	

	/**
	 * 获取我的订单详情
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getMyOrderDetail(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + MYORDERDETAILS, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}
	
	/**
	 * 抢单
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void grabOrder(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + GRABORDER, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 取消接单
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void cancelOrder(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + CANCELORDER, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 装货
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void loadGoods(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + LOAD_ORDER, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 完成<订单>
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void completeOrder(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + COMPLETE_ORDER, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 历史订单列表
	 * 
	 * @param userid
	 * @param pwd
	 * @param page
	 * @param pagesize
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getHistoryOrders(String userid, String pwd, String page,
			String pagesize, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// page and pagesize are Strings here, so an empty value is dropped instead of being sent
		// as 0.
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("page", page);
		mMap.setParams("pagesize", pagesize);
		mHttpClient.sendRequest(App.ipOfAPI + GET_HISTORYORDERS, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 历史订单详情
	 * 
	 * @param userid
	 * @param pwd
	 * @param billid
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getHistoryOrderDetail(String userid, String pwd, String billid,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("billid", billid);
		mHttpClient.sendRequest(App.ipOfAPI + HISTORYORDERDETAILS,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 忘记或重置密码
	 * 
	 * @param phone
	 * @param apiCallback
	 */
	public void resetpassword(String phone, APICallbackRoot apiCallback) {
		// Only the phone number is sent; no token is needed.
		MMap mMap = new MMap();
		mMap.setParams("phone", phone);
		mHttpClient.sendRequest(App.ipOfAPI + RESET_PASSWORD, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param apiCallback
	 */
	public void getValidateCode(String phone, APICallbackRoot apiCallback) {
		// The code requested here is the value register expects as validatecode.
		MMap mMap = new MMap();
		mMap.setParams("phone", phone);
		mHttpClient.sendRequest(
				App.ipOfAPI + GET_VALIDATECODE, apiCallback, POST_METHOD,
				mMap.getMMap(), null);
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param validatecode
	 * @param apiCallback
	 */
	public void register(String phone, String validatecode,
			APICallbackRoot apiCallback) {
		MMap mMap = new MMap();
		mMap.setParams("phone", phone);
		mMap.setParams("validatecode", validatecode);
		mHttpClient.sendRequest(App.ipOfAPI + REGISTER, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param password
	 * @param apiCallback
	 */
	public void login(String phone, String password, APICallbackRoot apiCallback) {
		// The password is sent exactly as given; genPwd is not used for login.
		MMap mMap = new MMap();
		mMap.setParams("phone", phone);
		mMap.setParams("password", password);
		mHttpClient.sendRequest(App.ipOfAPI + LOGIN, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 获取用户基本信息
	 * <p>
	 * @param userid
	 * @param pwd
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getbaseinfo(String userid, String pwd,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		// A new SIMCardInfo is made from the stored Context on every call, to read the provider
		// name.
		SIMCardInfo siminfo = new SIMCardInfo(contextAPIHttp);
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		// The model and provider name are URL-encoded as UTF-8 before going into the map; osver is
		// put in as is.
		mMap.setParams("phonemode", URLEncoder.encode(Build.MODEL, "utf-8"));
		// An Integer from 0 to 3 never equals "", so the network key is always sent, even when
		// there is no connection.
		mMap.setParams("network", getNetworkType());
		mMap.setParams("osver", Build.VERSION.RELEASE);
		mMap.setParams("provider", URLEncoder.encode(siminfo.getProvidersName(),
				"utf-8"));
		mHttpClient.sendRequest(App.ipOfAPI + GET_BASEINFO, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 获取车型列表
	 * 
	 * @param userid
	 * @param pwd
	 *            加密（"pwd":不需要明文（时间戳（13）^（“|”）^userid））
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void getVehModes(String userid, String pwd,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		// The token depends only on userid, pwd and the time of the call; no other data goes into
		// it.
		mMap.setParams("pwd", genPwd(userid, pwd));
		mHttpClient.sendRequest(App.ipOfAPI + GET_VEHMODES, apiCallback,
				POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 修改车辆信息
	 * 
	 * @param userid
	 * @param pwd
	 * @param brand
	 * @param modeid
	 * @throws UnsupportedEncodingException
	 */
	public void updatevehinfo(String userid, String pwd, String brand,
			int modeid, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("brand", brand);
		// The value is sent under the key "mode", not "modeid".
		mMap.setParams("mode", modeid);
		mHttpClient.sendRequest(App.ipOfAPI + UPDATE_VEH_INFO,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 修改个人信息
	 * 
	 * @param userid
	 * @param pwd
	 * @param name
	 * @param gender
	 * @param idcard
	 * @throws UnsupportedEncodingException
	 */
	public void updateBaseinfo(String userid, String pwd, String name,
			int gender, String idcard, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// gender is a boxed int, so it is always sent; an empty name or idcard is left out.
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mMap.setParams("name", name);
		mMap.setParams("gender", gender);
		mMap.setParams("idcard", idcard);
		mHttpClient.sendRequest(App.ipOfAPI + UPDATE_BASE_INFO,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 保存图片ID
	 * 
	 * @param userid
	 * @param pwd
	 * @param parameterName
	 * @param picId
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void savePicIds(String userid, String pwd, String parameterName,
			String picId, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// MIsNullmap keeps all five picture keys; only the one matching parameterName carries
		// picId and the rest are "". For example, "vehpic" with picId "123" sends perpic "",
		// vehpic "123", drvlic "", vehlic "", cardpic "". A name matching none of them sends all
		// five empty. parameterName must not be null, because equals is called on it.
		MIsNullmap mMap = new MIsNullmap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		if (parameterName.equals("perpic")) {
			mMap.setParams("perpic", picId);
		} else {
			mMap.setParams("perpic", "");
		}
		if (parameterName.equals("vehpic")) {
			mMap.setParams("vehpic", picId);
		} else {
			mMap.setParams("vehpic", "");
		}
		if (parameterName.equals("drvlic")) {
			mMap.setParams("drvlic", picId);
		} else {
			mMap.setParams("drvlic", "");
		}
		if (parameterName.equals("vehlic")) {
			mMap.setParams("vehlic", picId);
		} else {
			mMap.setParams("vehlic", "");
		}
		if (parameterName.equals("cardpic")) {
			mMap.setParams("cardpic", picId);
		} else {
			mMap.setParams("cardpic", "");
		}

		mHttpClient.sendRequest(App.ipOfAPI + SAVE_PIC_IDS,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 修改密码
	 * 
	 * @param userid
	 * @param pwd
	 * @param newpwd
	 * @param apiCallback
	 * @throws UnsupportedEncodingException
	 */
	public void changepassword(String userid, String pwd, String newpwd,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("pwd", genPwd(userid, pwd));
		// Only the current password goes through genPwd; newpwd is sent as given.
		mMap.setParams("newpwd", newpwd);
		mHttpClient.sendRequest(App.ipOfAPI + CHANGE_PASSWORD,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	/**
	 * 检查更新
	 * 
	 * @param apiCallback
	 */
	public void getAppUpdate(APICallbackRoot apiCallback) {
		// A plain HashMap with a fixed appName value; no user id or token is sent.
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("appName", "android4driver");
		mHttpClient.sendRequest(App.ipOfAPI + UPDATE_APP, apiCallback,
				POST_METHOD, postMap, null);
	}

	/**
	 * 加密
	 * 
	 * @param userid
	 * @param pwd
	 * @throws UnsupportedEncodingException
	 */
	public String genPwd(String userid, String pwd)
			throws UnsupportedEncodingException {
		// The time is read on each call, so two calls with the same arguments give different
		// tokens; with millisecond time T and userid "42", src is "T|42".
		long time = System.currentTimeMillis();
		String src = String.valueOf(time) + "|" + userid;
		// A null or empty pwd gives "", which MMap callers then leave out of the request and
		// MIsNullmap callers send as an empty value.
		if ("".equals(pwd) || pwd == null)
			return "";
		// src.getBytes() uses the platform default charset; the result is URL-encoded as UTF-8
		// before it goes into the map.
		return URLEncoder.encode(DesUtil.desEncode(src.getBytes(), pwd), "utf-8");
	}

	/**
	 * 1 = WIFI; 2 = CMWAP; 3 = CMNET; 获取网络类型
	 */
	public int getNetworkType() {
		// Stays 0 when there is no active network, when a mobile network reports no extra info, or
		// for any type other than mobile or Wi-Fi.
		int netType = 0;

		ConnectivityManager connectivityManager = (ConnectivityManager) contextAPIHttp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo == null) {

			return netType;
		}

		int nType = networkInfo.getType();

		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// For a mobile network, an extra info equal to "cmnet" in any letter case gives 3, and
			// any other non-empty value gives 2; for example "CMNET" gives 3 and "3gwap" gives 2.
			String extraInfo = networkInfo.getExtraInfo();

			if (extraInfo != null && !"".equals(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * iswork is a String, so an empty value is dropped from the request.
	 */
	public void changeworkstatus(String userid, String pwd, String iswork,
			APICallbackRoot apiCallback) throws UnsupportedEncodingException {

		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mMap.setParams("iswork", iswork);
		mMap.setParams("pwd", genPwd(userid, pwd));
		mHttpClient.sendRequest(App.ipOfAPI + CHANGE_WORKSTATUS,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	// 获取心跳间隔
	public void getLocInterval(String userid, APICallbackRoot apiCallback)
			throws UnsupportedEncodingException {
		// Only userid is sent; this request has no pwd token.
		MMap mMap = new MMap();
		mMap.setParams("userid", userid);
		mHttpClient.sendRequest(App.ipOfAPI + GET_LOCALINTERVAL,
				apiCallback, POST_METHOD, mMap.getMMap(), null);
	}

	// 跳过为 null 或空字符串的参数
	class MMap {
		private HashMap<String, Object> postMap = new HashMap<String, Object>();

		public MMap() {
			super();
		}

		/**
		 * Only null and values equal to the String "" are skipped; 0, 0.0 and other boxed numbers
		 * are kept. Setting the same key again replaces the earlier value.
		 */
		public void setParams(String paramKey, Object paramValue) {
			if (paramValue != null && !paramValue.equals("")) {
				postMap.put(paramKey, paramValue);
			}
		}

		/**
		 * Returns the builder's own map, so values set after this call also show up in the map
		 * already handed over.
		 */
		public HashMap<String, Object> getMMap() {
			return postMap;
		}
	}

	// 保留所有参数，包括空值
	class MIsNullmap {
		private HashMap<String, Object> postMap = new HashMap<String, Object>();

		public MIsNullmap() {
			super();
		}

		public void setParams(String paramKey, Object paramValue) {

			// Stores every value, null included, since HashMap accepts null values.
			postMap.put(paramKey, paramValue);

		}

		public HashMap<String, Object> getMMap() {
			return postMap;
		}
	}
}
