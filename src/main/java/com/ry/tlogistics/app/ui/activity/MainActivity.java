/*
 * Hosts the main screen: a DrawerLayout whose list chooses which fragment fills
 * R.id.fragment_layout, with a header showing the user cached in the "userInfo" preferences. On
 * creation it reads those preferences and builds the drawer. It then shows InTheOrderFragment when
 * the launch intent's pagetype is "hroa"; otherwise it shows HomeFragment, re-fetches the user
 * through login and checks the network. It also asks the server for an app update. Fragments call
 * back through OnTitleClick to toggle the drawer or switch the work status, which starts, stops
 * and binds a location service and exchanges Messenger messages with it. Server replies are JSON
 * objects whose "suc" field is "y" or "n".
 */
package com.ry.tlogistics.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.overlayutil.utils.LogUtil;
import com.baidu.mapapi.overlayutil.utils.ServiceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.io.model.AppUpdate;
import com.ry.tlogistics.app.io.model.LeftDrawer;
import com.ry.tlogistics.app.io.model.UserInfo;
import com.ry.tlogistics.app.io.service.DownloadService;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.adapter.AcMainLeftDrawerAdapter;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.fragment.AlertpayFragment;
import com.ry.tlogistics.app.ui.fragment.CarInformationFragment;
import com.ry.tlogistics.app.ui.fragment.HistoryOrderFragment;
import com.ry.tlogistics.app.ui.fragment.HomeFragment;
import com.ry.tlogistics.app.ui.fragment.InTheOrderFragment;
import com.ry.tlogistics.app.ui.fragment.PersonalInformationFragment;
import com.ry.tlogistics.app.ui.fragment.SettingFragment;
import com.ry.tlogistics.app.ui.widgets.RoundImageView;
import com.ry.tlogistics.app.utils.Utils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description:主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, OnTitleClick {
	/**
	 * Request code for UserLoginActivity; onActivityResult handles only results that carry this
	 * code.
	 */
	private static final int USER_LOGIN = 272;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private API mApi;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * against it so that a second press within one second exits.
	 */
	private long now = 0;

	/**
	 * sp is the "userInfo" file that login, changeworkstatus and getLocInterval read and write;
	 * sp_share is opened from App.userId plus "_share" as it stands at creation.
	 */
	private SharedPreferences sp, sp_share;
	/**
	 * Cached copies of stored user fields; other screens can change the preferences, so the drawer
	 * listener, titleLeftclick and the result handlers re-read them before use.
	 */
	private String sp_name, sp_phone, sp_userid, sp_pass;

	/**
	 * Starts as an empty AppUpdate so the callback still has an object to read when the response's
	 * suc is not "y".
	 */
	private AppUpdate appUpdates = new AppUpdate();
	/**
	 * Drawer entries; each entry's ListView position is its index plus one, because the header
	 * view takes position 0.
	 */
	private List<LeftDrawer> lld = new ArrayList<LeftDrawer>();
	private AcMainLeftDrawerAdapter amlda;

	private Gson gson;
	private View leftlisthead;
	private TextView fm_home_list_item_name, fm_home_list_item_phone;
	private RoundImageView fm_home_list_item_person_img;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * "y" or "n", the work status sent by changeworkstatus; it is written back as
	 * CHANGE_WORKSTATUS only after the server reports success.
	 */
	private String iswork;
	private UserInfo ui;

	private Intent mainactivityIntent = null;
	/**
	 * Extra from the launching intent; "hroa" opens the in-progress order fragment instead of home
	 * and skips login and the network check.
	 */
	private String pagetype = "";

	/**
	 * Handler-backed messenger passed as replyTo, so the location service's replies reach
	 * InComingHandler on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new InComingHandler());// 获取信使，用于接受服务段返回的信息
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it stays null until a
	 * binding completes.
	 */
	private Messenger mMessengerService; // 定义发送消息队列
	/**
	 * True only when this activity made the bindService call; doUnBindService checks it so that
	 * unbindService is called only after a bind made here.
	 */
	private boolean mIsBind = false;
	private MyServiceConnection myServiceConnection = new MyServiceConnection();

	/**
	 * Handles the update check: it shows a non-cancelable dialog when the server's version is
	 * numerically greater than the installed one.
	 */
	private APICallback appUpdateCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			try {
				// When suc is not "y", appUpdates keeps its earlier value and the check below
				// still runs on it; any exception there, such as a non-numeric version, is
				// swallowed by the empty catch and no dialog appears.
				if (response.getString("suc").equals("y")) {
					Gson gson = new Gson();
					appUpdates = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<AppUpdate>() {
					}.getType());
				}
				if (diffVersion(appUpdates.getAppversion())) {
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.dialog_title_alert)
							.setCancelable(false).setMessage(appUpdates.getContent())
							.setPositiveButton(R.string.OK_text, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// DownloadService receives the download address as the "url"
									// extra; the dialog closes by itself after the click.
									Intent it = new Intent(MainActivity.this, DownloadService.class);
									it.putExtra("url", appUpdates.getDownurl());
									startService(it);
								}
							}).setNegativeButton(R.string.cancel_text,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											// When isupdate is "1", declining the update finishes
											// the activity.
											if (appUpdates.getIsupdate().equals("1")) {
												existApp();
											}
										}
									}).show();
				}
			} catch (Exception e) {

			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, or one more than a second after the last toast, only records the
		// time and shows a toast. A second press within a second reaches the KEYCODE_BACK branch
		// and finishes. Example: with now=0, a press at 5000 ms shows the toast and sets now=5000;
		// a press at 5600 ms gives 600, which is not above 1000, so existApp runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& System.currentTimeMillis() - now > 1000) {
			now = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			// 音量键和Home键不做处理
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key acts like the title's left button: it refreshes the drawer header and
			// toggles the drawer.
			titleLeftclick("");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			existApp();
		} else {
			// Only keys not handled above reach the framework; every other branch consumes the
			// event by returning true.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// mApi and gson are always created together, so gson is non-null whenever mApi is; login's
		// callback depends on gson.
		if (mApi == null) {
			mApi = new API(this);
			gson = new Gson();
		}
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_name = sp.getString("USER_NAME", "");
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		sp_phone = sp.getString("USER_PHONE", "");

		sp_share = getSharedPreferences(App.userId + "_share", Context.MODE_PRIVATE);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mainactivityIntent = getIntent();
		pagetype = mainactivityIntent.getStringExtra("pagetype");
		// Must run after the sp_* fields and pagetype are read, because it uses them to fill the
		// header and choose the first fragment; in the home case it also triggers login.
		setLeftDrawerList();
		// The update check runs on every creation, whatever the login state.
		appUpdate();

	}

	private void doStartService() {
		// The service is looked up by its class name but started and stopped through an implicit
		// intent whose action is the same string.
		boolean isRun = ServiceUtil.isServiceRun(this, "com.baidu.mapapi.overlayutil.service.MyLocationService");
		if (!isRun) {
			LogUtil.i("开启Service---onStart");
			Intent mIntent = new Intent("com.baidu.mapapi.overlayutil.service.MyLocationService");
			mIntent.putExtra("startingMode", 2);
			startService(mIntent);
		}
	}

	private void doStopService() {
		boolean isRun = ServiceUtil.isServiceRun(this, "com.baidu.mapapi.overlayutil.service.MyLocationService");
		if (isRun) {
			LogUtil.i("关闭Service---onStop");
			Intent mIntent = new Intent("com.baidu.mapapi.overlayutil.service.MyLocationService");
			stopService(mIntent);
		}
		// Stopping always unbinds as well, and forces App.mIsBind false even when this activity
		// did not hold the binding.
		doUnBindService();
		App.mIsBind = false;
	}

	// 绑定服务
	private void doBindService() {
		// Guarded by the app-wide flag, so the bind is skipped if anything already bound; in that
		// case mIsBind stays false and doUnBindService does nothing here.
		if (!App.mIsBind) {
			Intent mIntent = new Intent("com.baidu.mapapi.overlayutil.service.MyLocationService");
			bindService(mIntent, myServiceConnection, Context.BIND_AUTO_CREATE);
			App.mIsBind = true;
			mIsBind = true;
		}
	}

	// 解除绑定服务
	private void doUnBindService() {
		if (mIsBind) {
			if (mMessengerService != null) {
				try {
					// Before unbinding, sends code 1107 with this activity's messenger as replyTo;
					// send failures are ignored so the unbind still happens.
					Message msg = Message.obtain(null, 1107);
					msg.replyTo = mMessenger;
					mMessengerService.send(msg);
				} catch (Exception e) {
				}
			}
			unbindService(myServiceConnection);
			App.mIsBind = false;
			mIsBind = false;
		}
	}

	private void uploadLocation(BDLocation location) {
		// Location types other than GPS and network are also reported as loctype 0.
		int loctype = 0;
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			loctype = 0;
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			loctype = 1;
		}
		try {
			// The address string is URL-encoded as UTF-8 before sending; the outer catch only
			// prints any exception raised while building or sending the request.
			mApi.uploadLocation(sp_userid, location.getLongitude(), location.getLatitude(), loctype,
					URLEncoder.encode(location.getAddrStr(), "utf-8"), new APICallback() {
						@Override
						public void onstart(ProgressDialog progressDialog) {
						}

						@Override
						public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
							try {
								// Only failures are shown to the user; a "y" response is silent.
								if (!response.getString("suc").equals("y")) {
									response.getString("err");
									Toast.makeText(MainActivity.this, "自动定位失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MainActivity.this, "请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLeftDrawerList() {
		mDrawerList = (ListView) findViewById(R.id.left_drawerone);
		// The header is inflated once and added before setAdapter, so it occupies position 0 and
		// shifts every drawer entry down by one.
		leftlisthead = getLayoutInflater().inflate(R.layout.activity_main_leftdraweer_list_item_head, null);
		fm_home_list_item_name = (TextView) leftlisthead.findViewById(R.id.fm_home_list_item_name);
		fm_home_list_item_phone = (TextView) leftlisthead.findViewById(R.id.fm_home_list_item_phone);
		fm_home_list_item_person_img = (RoundImageView) leftlisthead.findViewById(R.id.fm_home_list_item_person_img);
		mDrawerList.addHeaderView(leftlisthead);

		// Three header states: no stored user id shows a not-logged-in prompt and the default
		// avatar; an id without a name asks for profile details and shows the phone; otherwise the
		// user is greeted by name. The same check repeats in onDrawerOpened and titleLeftclick.
		if ("".equals(sp_userid) || sp_userid == null) {
			fm_home_list_item_name.setText("您还未登录");
			fm_home_list_item_phone.setText("请登录");
			fm_home_list_item_person_img.setImageResource(R.drawable.home_item_person);
		} else if ("".equals(sp_name) || sp_name == null) {
			fm_home_list_item_name.setText("请完善个人信息");
			fm_home_list_item_phone.setText(sp_phone);
		} else {
			fm_home_list_item_name.setText("欢迎您," + sp_name);
			fm_home_list_item_phone.setText(sp_phone);
		}

		// The order here fixes the click positions in DrawerItemClickListener: 1 HomeFragment, 2
		// InTheOrderFragment, 3 HistoryOrderFragment, 4 PersonalInformationFragment, 5
		// CarInformationFragment, 6 AlertpayFragment, 7 SettingFragment.
		LeftDrawer ld = new LeftDrawer();
		ld.setName("抢订单");
		ld.setImgResId(R.drawable.ac_main_one);
		lld.add(ld);
		LeftDrawer ld1 = new LeftDrawer();
		ld1.setName("进行中订单");
		ld1.setImgResId(R.drawable.ac_main_two);
		lld.add(ld1);
		LeftDrawer ld2 = new LeftDrawer();
		ld2.setName("历史订单");
		ld2.setImgResId(R.drawable.ac_main_three);
		lld.add(ld2);
		LeftDrawer ld3 = new LeftDrawer();
		ld3.setName("个人信息");
		ld3.setImgResId(R.drawable.ac_main_four);
		lld.add(ld3);
		LeftDrawer ld4 = new LeftDrawer();
		ld4.setName("车辆信息");
		ld4.setImgResId(R.drawable.ac_main_five);
		lld.add(ld4);
		LeftDrawer ld5 = new LeftDrawer();
		ld5.setName("资费说明");
		ld5.setImgResId(R.drawable.ac_main_seven);
		lld.add(ld5);
		LeftDrawer ld6 = new LeftDrawer();
		ld6.setImgResId(R.drawable.ac_main_six);
		ld6.setName("设置");
		lld.add(ld6);
		amlda = new AcMainLeftDrawerAdapter(this, lld);
		mDrawerList.setAdapter(amlda);
		amlda.notifyDataSetChanged();
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// 创建任务
		if ("hroa".equals(pagetype)) {
			// 获取Fragment管理
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// 实例化添加Fragment
			Fragment fragment = new InTheOrderFragment();
			// Uses replace rather than add, so fragment_layout holds a single content fragment.
			ft.replace(R.id.fragment_layout, fragment);
			// commit only schedules the transaction, so the listener set on the next line is
			// attached before the fragment itself is running.
			ft.commit();
			// 更新标题，将标题事件等方法交由Fragment自己管理
			((InTheOrderFragment) fragment).setOntitleClick(MainActivity.this);

		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// 实例化添加Fragment
			Fragment fragment = new HomeFragment();
			ft.replace(R.id.fragment_layout, fragment);
			ft.commit();
			// 更新标题，将标题事件等方法交由Fragment自己管理
			((HomeFragment) fragment).setOntitleClick(MainActivity.this);
			// Login and the network check run only in the home-page branch.
			login();
			checkNetWork();

		}
		// Re-reads the stored name, phone and id each time the drawer opens, so the header
		// reflects changes made since the last refresh, including a stored avatar.
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			public void onDrawerOpened(View drawerView) {
				sp_name = sp.getString("USER_NAME", "");
				sp_phone = sp.getString("USER_PHONE", "");
				sp_userid = sp.getString("USER_ID", "");
				if ("".equals(sp_userid) || sp_userid == null) {
					fm_home_list_item_name.setText("您还未登录");
					fm_home_list_item_phone.setText("请登录");
					fm_home_list_item_person_img.setImageResource(R.drawable.home_item_person);
				} else if ("".equals(sp_name) || sp_name == null) {
					fm_home_list_item_name.setText("请完善个人信息");
					fm_home_list_item_phone.setText(sp_phone);
				} else {
					fm_home_list_item_name.setText("欢迎您," + sp_name);
					fm_home_list_item_phone.setText(sp_phone);
					// The avatar loads only when USER_PERPIC is non-empty; the stored value,
					// passed through Utils.getimgurl, is handed to ImageLoader.
					if (!"".equals(sp.getString("USER_PERPIC", "")) && sp.getString("USER_PERPIC", "") != null) {
						imageLoader.displayImage(Utils.getimgurl(sp.getString("USER_PERPIC", "")),
								fm_home_list_item_person_img);
					}
				}
			}
		});
	}

	/**
	 * Maps a drawer click to a fragment. Entries that need a user open UserLoginActivity for
	 * result when sp_userid is empty, and the drawer stays open.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 创建任务
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = null;
			// Position 0 is the header view, handled in the else branch below.
			if (position > 0) {
				switch (position) {
				case 1:
					fragment = new HomeFragment();
					((HomeFragment) fragment).setOntitleClick(MainActivity.this);
					break;
				case 2:
					if (!"".equals(sp_userid) && sp_userid != null) {
						fragment = new InTheOrderFragment();
						((InTheOrderFragment) fragment).setOntitleClick(MainActivity.this);
					} else {
						Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
						startActivityForResult(intent, USER_LOGIN);
					}
					break;
				case 3:
					if (!"".equals(sp_userid) && sp_userid != null) {
						fragment = new HistoryOrderFragment();
						((HistoryOrderFragment) fragment).setOntitleClick(MainActivity.this);
					} else {
						Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
						startActivityForResult(intent, USER_LOGIN);
					}

					break;
				case 4:
					if (!"".equals(sp_userid) && sp_userid != null) {
						fragment = new PersonalInformationFragment();
						((PersonalInformationFragment) fragment).setOntitleClick(MainActivity.this);
					} else {
						Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
						startActivityForResult(intent, USER_LOGIN);
					}
					break;
				case 5:
					if (!"".equals(sp_userid) && sp_userid != null) {
						fragment = new CarInformationFragment();
						((CarInformationFragment) fragment).setOntitleClick(MainActivity.this);

					} else {
						Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
						startActivityForResult(intent, USER_LOGIN);
					}
					break;
				case 6:
					fragment = new AlertpayFragment();
					((AlertpayFragment) fragment).setOntitleClick(MainActivity.this);
					break;
				case 7:
					fragment = new SettingFragment();
					((SettingFragment) fragment).setOntitleClick(MainActivity.this);
					break;
				default:
					break;
				}
				// fragment stays null when login was requested or the position is above 7, so
				// nothing is committed and the drawer stays open.
				if (fragment != null) {
					ft.replace(R.id.fragment_layout, fragment);
					ft.commit();
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			} else {
				// Tapping the header opens personal info for a logged-in user, otherwise the login
				// screen.
				if (!"".equals(sp_userid) && sp_userid != null) {
					fragment = new PersonalInformationFragment();
					((PersonalInformationFragment) fragment).setOntitleClick(MainActivity.this);
					ft.replace(R.id.fragment_layout, fragment);
					ft.commit();
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
					startActivityForResult(intent, USER_LOGIN);
				}
			}

		}

	}

	/**
	 * Handles only USER_LOGIN results that carry data: xStart "reg" calls changeTitle with the
	 * intent and "login" calls changeTitleTwo; other values and results without data are ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null)
			switch (requestCode) {
			case USER_LOGIN:
				String xStart = data.getStringExtra("xStart");
				if ("reg".equals(xStart)) {
					changeTitle(data);
				} else if ("login".equals(xStart)) {
					changeTitleTwo();
				}
				break;
			}

	}

	/**
	 * After login, refreshes the header from preferences, then applies the stored
	 * CHANGE_WORKSTATUS: it reports it to the server and restarts the location service for "y", or
	 * stops the service for "n" or empty.
	 */
	private void changeTitleTwo() {
		// 刷新程序左边
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_name = sp.getString("USER_NAME", "");
		sp_phone = sp.getString("USER_PHONE", "");
		sp_userid = sp.getString("USER_ID", "");
		if ("".equals(sp_name) || sp_name == null) {
			fm_home_list_item_name.setText("请完善个人信息");
		} else {
			if (!"".equals(sp.getString("USER_PERPIC", "")) && sp.getString("USER_PERPIC", "") != null) {
				imageLoader.displayImage(Utils.getimgurl(sp.getString("USER_PERPIC", "")),
						fm_home_list_item_person_img);
			}
			fm_home_list_item_name.setText("欢迎您," + sp_name);
		}
		fm_home_list_item_phone.setText(sp_phone);

		String workstatus;
		if (sp.getString("CHANGE_WORKSTATUS", "") == null) {
			workstatus = "";
		} else {
			workstatus = sp.getString("CHANGE_WORKSTATUS", "");
		}
		// Any stored value other than "y", "n" or empty leaves iswork, the server status and the
		// service untouched.
		if ("y".equals(workstatus)) {
			iswork = "y";
			// 开启服务
			changeworkstatus();
			// Stop comes before start so the service restarts fresh; stopping also clears
			// App.mIsBind, which lets doBindService bind again.
			doStopService();
			doStartService();
			doBindService();
		} else if ("n".equals(workstatus) || "".equals(workstatus)) {
			iswork = "n";
			changeworkstatus();
			doStopService();
		}
	}

	/**
	 * The header phone comes from the result intent rather than from preferences. Work status "y"
	 * is stored locally without calling changeworkstatus, then the service is restarted and bound.
	 */
	private void changeTitle(Intent data) {
		fm_home_list_item_name.setText("请完善个人信息");
		fm_home_list_item_phone.setText(data.getStringExtra("userphone"));

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_name = sp.getString("USER_NAME", "");
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		sp_phone = sp.getString("USER_PHONE", "");
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("CHANGE_WORKSTATUS", "y");

		editor.commit();
		doStopService();
		doStartService();
		doBindService();

	}

	/**
	 * Does nothing without a stored user id; otherwise it fetches the profile using the stored
	 * password and mirrors it into preferences.
	 */
	private void login() {
		if (!"".equals(sp_userid) && sp_userid != null) {
			try {
				mApi.getbaseinfo(sp_userid, sp_pass, new APICallback() {
					@Override
					public void onstart(ProgressDialog progressDialog) {
					}

					@Override
					public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
						try {
							if (response.getString("suc").equals("y")) {
								JSONObject responseinfo = response.getJSONObject("info");
								ui = gson.fromJson(responseinfo.toString(), new TypeToken<UserInfo>() {
								}.getType());
								SharedPreferences.Editor editor = sp.edit();
								// The USER_ID put is committed at once; the other fields are
								// committed together at the end of this block, after the service
								// and avatar handling.
								editor.putString("USER_ID", ui.getUserid()).commit();// 用户在数据库中id;
								editor.putString("USER_PASSWORD", sp_pass);// 密码
								editor.putString("USER_PHONE", ui.getPhone());// 电话号码
								editor.putString("USER_NAME", ui.getName());// 姓名
								editor.putString("USER_BRANDNO", ui.getBrandno());
								editor.putString("USER_SEX", ui.getGender());
								editor.putString("USER_PHONE", ui.getPhone());// 电话号码
								editor.putString("USER_AUDIT_STATUS_CODE", ui.getAuditstatuscode());
								editor.putString("USER_CARDID", ui.getIdcard());//身份证号码
								editor.putString("USER_VEHLIC", ui.getVehlic());// 车辆营运证
								editor.putString("USER_DRVLIC", ui.getDrvlic());// 司机营运证：
								editor.putString("USER_VEHPIC", ui.getVehpic());// 车辆照片
								editor.putString("USER_CARDPIC", ui.getCardpic());// 身份证照片

								editor.putString("USER_PERPIC", ui.getPerpic());// 个人照片
								editor.putString("CHANGE_WORKSTATUS", ui.getWorkstatus());
								// The server's status drives the service: "y" restarts and binds
								// it; null or empty sets "n" and reports it to the server before
								// stopping; "n" only stops it.
								if ("y".equals(ui.getWorkstatus())) {
									// 开启服务
									doStopService();
									doStartService();
									doBindService();
								} else if (ui.getWorkstatus() == null || "".equals(ui.getWorkstatus())) {
									iswork = "n";
									changeworkstatus();
									doStopService();
								} else if ("n".equals(ui.getWorkstatus())) {
									doStopService();
								}
								if (!"".equals(ui.getPerpic()) && ui.getPerpic() != null) {
									imageLoader.displayImage(Utils.getimgurl(ui.getPerpic()),
											fm_home_list_item_person_img);
								}
								editor.commit();

							} else if (response.getString("suc").equals("n")) {
								Toast.makeText(getApplicationContext(), response.getString("err"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Any exception while parsing, including a missing "info" object,
							// shows a generic retry toast.
							Toast.makeText(getApplicationContext(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
						Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending push value is discarded each time the activity resumes.
		if (App.pushValue != null) {
			App.pushValue = null;
		}
	}

	private void checkNetWork() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no active network, offers to open wireless settings; the rest of the method runs
		// whatever the answer.
		if (mConnectivityManager.getActiveNetworkInfo() == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的移动网络和wifi").setMessage("是否对网络进行设置？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						Intent intent;
						// Build.VERSION.SDK is the API level as a string: above 10 uses the
						// standard wireless-settings action, and older levels use an explicit
						// settings component.
						String sdkVersion = Build.VERSION.SDK;
						if (Integer.valueOf(sdkVersion) > 10) {
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {// 点击"否"按钮之后关闭对话框
					dialog.cancel();
				}
			}).show();
		}
		// App.isMobile is true only when the mobile network is connected, even if Wi-Fi is also
		// active.
		if (mobileInfo != null && mobileInfo.isConnected()) {
			App.isMobile = true;
		} else {
			App.isMobile = false;
		}
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The stored "2G3G" flag becomes App.isPTP; when the key is missing it is created as
		// false. App.getIsDenyNet then picks which toast appears.
		if (sp.contains("2G3G")) {
			App.isPTP = sp.getBoolean("2G3G", false);
			if (App.getIsDenyNet()) {
				Toast.makeText(this, "当前处于2G/3G网络,您已设置为省流量模式!", Toast.LENGTH_SHORT).show();
			} else {
				if (App.isMobile) {
					Toast.makeText(this, "当前处于2G/3G网络,建议到设置页面打开省流量开关!", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			App.isPTP = false;
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("2G3G", false);
			editor.commit();
			if (App.isMobile) {
				Toast.makeText(this, "当前处于2G/3G网络,建议到设置页面打开省流量开关!", Toast.LENGTH_SHORT).show();
			}
		}
		// Applies the same flag to the shared ImageLoader, so network image downloads are blocked
		// while it is set.
		imageLoader.denyNetworkDownloads(App.getIsDenyNet());
	}

	private void appUpdate() {
		// The call is asynchronous; the result arrives in appUpdateCallback.
		mApi.getAppUpdate(appUpdateCallback);
	}

	/**
	 * 检测版本
	 */
	private boolean diffVersion(String mapVersion) {
		// The installed versionName, also cached in App.verName.
		String lastVersion = "";
		try {
			lastVersion = getVersionName();
			App.verName = getVersionName();
		} catch (Exception e) {
		}
		// A null versionName always offers the update. If getVersionName throws, lastVersion stays
		// "" and compareString throws on it. Otherwise the result is true only when the installed
		// version is lower than the server's.
		if (lastVersion == null) {
			return true;
		} else if (this.compareString(lastVersion, mapVersion) >= 0) {
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Compares version strings as decimal numbers, so "1.2" against "1.10" parses to 1.2 and 1.1
	 * and returns 1, meaning no update. A string such as "1.2.3" makes parseDouble throw
	 * NumberFormatException.
	 */
	public int compareString(String a, String b) {
		double a1 = Double.parseDouble(a);
		double b1 = Double.parseDouble(b);
		BigDecimal a2 = BigDecimal.valueOf(a1);
		BigDecimal b2 = BigDecimal.valueOf(b1);
		// BigDecimal.compareTo ignores scale, so values such as 1.1 and 1.10 compare equal and
		// return 0.
		return a2.compareTo(b2);
	}

	/**
	 * 获取应用版本名称
	 */
	private String getVersionName() throws Exception {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/**
	 * 退出程序
	 */
	private void existApp() {
		// Only finishes this activity; a location service started earlier is not stopped here.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top button toggles the drawer in the same way as the title's left action.
		case R.id.topButton:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Required by OnTitleClick; it does nothing in this activity.
	 */
	@Override
	public void deleteChoiceData(int position, String num) {

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// Unbinds before super.onDestroy, while the activity is still valid; a service started
		// with startService keeps running after the unbind.
		doUnBindService();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private class InComingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i("接收到消息:");
			// Only message code 1108 is handled, and only logged; the location text comes from the
			// "LocationData" bundle key.
			switch (msg.what) {
			case 1108:
				LogUtil.i("Received from service: " + msg.arg1);
				String myLocation = msg.getData().getString("LocationData");
				LogUtil.i("位置信息:" + myLocation);
				break;
			default:
				break;
			}
		}
	}

	private class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 绑定服务的Activity获取Service传过来的信使
			mMessengerService = new Messenger(service);
			App.mIsBind = true;
			// 向Service发送消息
			try {
				// Registers this activity's messenger with code 1106, then sends 1108 with arg1
				// 11111; a RemoteException skips the rest silently.
				Message msg = Message.obtain(null, 1106);
				msg.replyTo = mMessenger;
				mMessengerService.send(msg);
				msg = Message.obtain(null, 1108, 11111, 0);
				mMessengerService.send(msg);
			} catch (RemoteException e) {

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			LogUtil.i("和Service逝去联系");
			// Disconnection clears the messenger but not mIsBind, so doUnBindService still unbinds
			// later.
			mMessengerService = null;
			App.mIsBind = false;
		}
	}



	/**
	 * OnTitleClick entry used by fragments: "" refreshes the header and toggles the drawer;
	 * "start" fetches the location interval, which then reports "y", and starts and binds the
	 * service; "stop" reports "n" and stops it.
	 */
	@Override
	public void titleLeftclick(String title) {
		if ("".equals(title)) {
			sp_name = sp.getString("USER_NAME", "");
			sp_phone = sp.getString("USER_PHONE", "");
			sp_userid = sp.getString("USER_ID", "");
			if ("".equals(sp_userid) || sp_userid == null) {
				fm_home_list_item_name.setText("您还未登录");
				fm_home_list_item_phone.setText("请登录");
				fm_home_list_item_person_img.setImageResource(R.drawable.home_item_person);
			} else if ("".equals(sp_name) || sp_name == null) {
				fm_home_list_item_name.setText("请完善个人信息");
				fm_home_list_item_phone.setText(sp_phone);
			} else {
				fm_home_list_item_name.setText("欢迎您," + sp_name);
				fm_home_list_item_phone.setText(sp_phone);
				if (!"".equals(sp.getString("USER_PERPIC", "")) && sp.getString("USER_PERPIC", "") != null) {
					imageLoader.displayImage(Utils.getimgurl(sp.getString("USER_PERPIC", "")),
							fm_home_list_item_person_img);
				}
			}

			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}

		} else if ("start".equals(title)) {
			// iswork is set before getLocInterval so that the changeworkstatus call it makes on
			// success sends "y"; the service starts without waiting for the server.
			iswork = "y";
			getLocInterval();
			doStartService();
			doBindService();
		} else if ("stop".equals(title)) {
			iswork = "n";
			changeworkstatus();
			doStopService();
		}

	}

	/**
	 * Stores the server's locinterval as the LOC_INTERVAL string, then reports the work status; on
	 * "n" or failure only a toast appears and the status is not sent.
	 */
	private void getLocInterval() {
		sp_userid = sp.getString("USER_ID", "");
		try {
			mApi.getLocInterval(sp_userid, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
				}

				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {

					try {
						if (response.getString("suc").equals("y")) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("LOC_INTERVAL", response.getString("locinterval")).commit();
							changeworkstatus();
						} else if (response.getString("suc").equals("n")) {
							Toast.makeText(MainActivity.this, response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					Toast.makeText(MainActivity.this, "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the current iswork. CHANGE_WORKSTATUS is updated only on server success, so a failed
	 * call leaves the stored status unchanged even though the callers have already changed the
	 * service state.
	 */
	private void changeworkstatus() {
		// Credentials are read fresh from preferences because login may have just written them.
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		try {
			mApi.changeworkstatus(sp_userid, sp_pass, iswork, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
				}

				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					try {
						if (response.getString("suc").equals("y")) {
							Toast.makeText(MainActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("CHANGE_WORKSTATUS", iswork).commit();
						} else if (response.getString("suc").equals("n")) {
							Toast.makeText(MainActivity.this, response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					Toast.makeText(MainActivity.this, "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
