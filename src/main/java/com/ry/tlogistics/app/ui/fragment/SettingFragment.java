/*
 * Builds the settings screen, caching its inflated view and routing every row's click through this
 * fragment's one handler. On creation it reads the stored work status from the "userInfo"
 * preferences, the ringer mode and the location providers, and uses them to set the toggles. A
 * click either acts directly (ringer mode, password screen), passes "", "start" or "stop" to the
 * OnTitleClick listener, or opens a confirmation dialog. The GPS dialogs send the user to the
 * system location settings and then read the provider state back into the checkbox. The logout
 * dialog blanks the stored user fields and opens the login screen.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.ui.activity.UpdateUserPass;
import com.ry.tlogistics.app.ui.activity.UserLoginActivity;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.CustomDialog;

/**
 * 设置信息;
 */
public class  SettingFragment extends Fragment implements OnClickListener {

	/**
	 * The inflated layout is kept across view recreation, so it is built and wired only on the
	 * first onCreateView.
	 */
	private View rootView;
	private OnTitleClick listener;
	private LinearLayout hometitleimg;
	private LinearLayout ll_changepwd;
	private Button btn_user_quiet;
	private CheckBox fm_setting_push;
	private CheckBox fm_setting_voice;
	private CheckBox fm_setting_gprs;
	private CheckBox fm_setting_workingstatus;
	private TextView fm_setting_version;
	private AudioManager audioManager;
	private LinearLayout ll_changeip;
	private SharedPreferences sp;
	private String sp_userid = "";
	/**
	 * Holds the raw CHANGE_WORKSTATUS preference; only "y" and "n" have any effect.
	 */
	private String workstatus;

	private boolean isPush=false;
	private boolean isVoice=false;
	private boolean isgprs=false;
	/**
	 * Request code for the location settings screen, matched in onActivityResult; support-library
	 * fragments need request codes that fit in 16 bits, which 0x110 (272) does.
	 */
	private static final int GPRS_SETTING = 0x110;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_setting, container, false);
			//设置SharedPreferences存储登录信息
			sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			workstatus=sp.getString("CHANGE_WORKSTATUS", "")==null?"" : sp.getString("CHANGE_WORKSTATUS", "");
			// An empty or unknown value leaves App.mIsBind unchanged, so the checkbox then shows
			// whatever state the rest of the app last set.
			if ("y".equals(workstatus)) {
				App.mIsBind = true;
			} else if ("n".equals(workstatus)) {
				App.mIsBind = false;
			}
			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

			hometitleimg = (LinearLayout) rootView.findViewById(R.id.hometitleimg);

			hometitleimg.setOnClickListener(this);
			btn_user_quiet= (Button) rootView.findViewById(R.id.btn_user_quiet);
			btn_user_quiet.setOnClickListener(this);
			ll_changepwd = (LinearLayout) rootView.findViewById(R.id.ll_changepwd);
			ll_changepwd.setOnClickListener(this);
			fm_setting_voice=(CheckBox) rootView.findViewById(R.id.fm_setting_voice);
			fm_setting_gprs=(CheckBox) rootView.findViewById(R.id.fm_setting_gprs);
			fm_setting_workingstatus=(CheckBox) rootView.findViewById(R.id.fm_setting_workingstatus);
			// The work-status toggle mirrors the app-wide App.mIsBind flag, not the preference
			// string.
			fm_setting_workingstatus.setChecked(App.mIsBind);
			fm_setting_workingstatus.setOnClickListener(this);
			fm_setting_version=(TextView) rootView.findViewById(R.id.fm_setting_version);
			fm_setting_version.setText("V "+App.verName);
			// Vibrate and normal both show the voice toggle as checked.
			if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
				fm_setting_voice.setChecked(false);
			} else {
				fm_setting_voice.setChecked(true);
			}
			fm_setting_voice.setOnClickListener(this);
			//gprs
			isgprs= isOPen(getActivity());
			fm_setting_gprs.setChecked(isgprs);
			fm_setting_gprs.setOnClickListener(this);

		}
		// A reused view may still belong to its previous container, and a view that has a parent
		// cannot be added again, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Reports location as on when either the GPS or the network provider is enabled (GPS off and
	 * network on returns true), and writes the same result into the GPS checkbox.
	 */
	public boolean isOPen(final Context context) {
		boolean  isgps =false;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的林荫）密集的地方定位）
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			fm_setting_gprs.setChecked(true);
			isgps=true;
		} else {
			fm_setting_gprs.setChecked(false);
		}
		return isgps;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Must be set before the title, work-status or logout-confirm clicks, because listener is used
	 * there without a null check.
	 */
	public void setOntitleClick(OnTitleClick listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// For the CheckBoxes, the checked state has already flipped by the time onClick runs, so
		// isChecked() gives the new state.
		switch (v.getId()) {
			case R.id.fm_setting_push:

				initGPS();
				break;

			case R.id.hometitleimg:
				listener.titleLeftclick("");
				break;
			case R.id.fm_setting_workingstatus:
				// getString defaults to "", so both a missing USER_ID and one blanked by logout
				// count as not logged in.
				sp_userid = sp.getString("USER_ID", "");
				if(!"".equals(sp_userid)&&sp_userid!=null){
				// The command follows the current App.mIsBind, not the checkbox: bound sends
				// "stop" and unbound sends "start".
				if(App.mIsBind==true){
					//解绑
					listener.titleLeftclick("stop");
				}else{
					//绑定
					listener.titleLeftclick("start");
				}
				}else{
					Toast.makeText(getActivity(), "您还未登陆,请登录", Toast.LENGTH_SHORT).show();
					// Reverts the flip made by the click, since nothing was started or stopped.
					fm_setting_workingstatus.setChecked(App.mIsBind);
				}
				break;
			case  R.id.fm_setting_voice:
				// Checked maps to normal and unchecked to silent, so a phone in vibrate mode ends
				// up in normal mode if the box is toggled off and then on again.
				if(fm_setting_voice.isChecked()){
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				} else {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				break;
			case R.id.fm_setting_gprs:
				initGPS();
				break;
			case R.id.ll_changepwd:
				sp_userid = sp.getString("USER_ID", "");
				if(!"".equals(sp_userid)&&sp_userid!=null){
					//更改密码
					Intent intent=new Intent(getActivity(),UpdateUserPass.class);
					startActivity(intent);
				}else
				Toast.makeText(getActivity(), "您还未登陆,请登录", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_user_quiet:
				sp_userid = sp.getString("USER_ID", "");
				if(!"".equals(sp_userid)&&sp_userid!=null){
				//清除sp数据，然后退出到登录页面
				openCustomDialogQuiet("确定退出?", "确定");
				}else{
					Toast.makeText(getActivity(), "您还未登陆,请登录", Toast.LENGTH_SHORT).show();
				}

				break;
		}

	}

	private void show(String msg) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The result code is ignored; whatever the user did in settings, the provider state is
			// read again to resync the checkbox.
			case GPRS_SETTING:
				isOPen(getActivity());
		}
	}


	/**
	 * 弹出对话框，跳转到GPS设置
	 */
	private void initGPS() {
		//要先判断GPS是否已经开启
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider decides which wording is shown, while isOPen also counts the
		// network provider; both wordings lead to the same settings screen.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			openCustomDialogGprs("确定打开GPS", "确定");
		} else {
			openCustomDialogGprs("确定关闭GPS", "确定");
		}
	}


	/**
	 * Fires a broadcast at the system settings widget provider through a PendingIntent; any
	 * exception is caught and ignored, so the call never throws.
	 */
	public static final void openGPS(Context context) {

		Intent GPSIntent = new Intent();

		GPSIntent.setClassName("com.android.settings",

				"com.android.settings.widget.SettingsAppWidgetProvider");

		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");

		GPSIntent.setData(Uri.parse("custom:3"));

		try {

			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();

		} catch (Exception e) {

		}

	}

	private void openCustomDialogGprs(String msg, String buttonmsg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

		builder.setMessage("");
		builder.setTitle("");
		builder.setMessagetwo(msg);

		// The positive button does not switch location itself: it opens the system location
		// settings and waits for the result under GPRS_SETTING.
		builder.setPositiveButton(buttonmsg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 转到手机设置界面，用户设置GPS
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, GPRS_SETTING); // 设置完成后返回到原来的界面
			}
		});

		// Cancel re-reads the provider state because the click that opened this dialog had already
		// toggled the checkbox.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isOPen(getActivity());
			}
		});
		builder.create().show();
	}

	private void openCustomDialogQuiet(String msg, String buttonmsg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

		builder.setMessage("");
		builder.setTitle("");
		builder.setMessagetwo(msg);

		// Confirming logout stops the binding through the listener, clears the stored user data,
		// opens login, and then unchecks work status; App.mIsBind is not changed in this handler.
		builder.setPositiveButton(buttonmsg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//解绑
				listener.titleLeftclick("stop");
				//清除sp数据
				cleanSpInformation();
				fm_setting_workingstatus.setChecked(false);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}



	/**
	 * 清除sp存储的用户登陆数据
	 */
	private void cleanSpInformation(){
		// Exit_Start is committed on its own straight away, before the user fields are blanked by
		// the later commit.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("Exit_Start", true).commit();

		// Blanking USER_ID is what makes the login checks in onClick fail afterwards.
		editor.putString("USER_ID","");
		editor.putString("USER_PASSWORD", "");
		editor.putString("USER_PHONE", "");
		editor.putString("USER_NAME", "");
		editor.putString("USER_BRANDNO", "");
		editor.putString("USER_SEX", "");
		editor.putString("USER_PHONE", "");
		editor.putString("USER_CARDID", "");
		editor.putString("USER_VEHLIC","");
		editor.putString("USER_DRVLIC","");
		editor.putString("USER_VEHPIC", "");
		editor.putString("USER_CARDPIC", "");
		editor.putString("USER_AUDIT_STATUS_CODE", "");
		editor.putString("USER_PERPIC", "");
		editor.putString("USER_MODE_ID","");

		editor.commit();

		//点击确定退出到登录页面
		Intent intent=new Intent(getActivity(), UserLoginActivity.class);
		startActivity(intent);
	}

}
