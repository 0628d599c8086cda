/*
 * Drives the account screens end to end as MainActivity opens them: the drawer header, login,
 * registration, forgotten and changed passwords, phone-number checks, and the settings page's
 * version, ringer, location and work-status boxes. Screens are built one by one with Robolectric,
 * and results are passed between them by hand with receiveResult, in the order the real back stack
 * would deliver them. Each test starts the server with StandIn.startServer and stores it in the
 * field, so the @After can stop it. Login state persists through the "userInfo" shared preferences
 * and static App fields, which reset clears before each test.
 */
package com.ry.tlogistics.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.StandIn;

import stubserver.StubServer;

/** The account screens and the settings, as MainActivity opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.ServiceByAction.class)
public class AccountTest {
	/**
	 * The service action MainActivity starts on login and on starting work, and stops when work
	 * stops.
	 */
	static final String LOCATION = "com.baidu.mapapi.overlayutil.service.MyLocationService";
	private StubServer server;

	@Before
	public void reset() {
		// mIsBind is static, so it would carry over from an earlier test in the same JVM without
		// this reset.
		App.mIsBind = false;
		// the location service is another screen's job: binding to it gives nothing here
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(LOCATION);
		// Clears the JPush alias, so the getAlias checks see only the alias a login or
		// registration in this test set.
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), "", null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The preferences file the app keeps the user in; the tests read USER_ID and CHANGE_WORKSTATUS
	 * from it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/** The drawer header's two lines. */
	static String header(MainActivity main) {
		// Row 0 of the drawer list is the user header; getView with a null convertView builds a
		// fresh view from the adapter's current data, so the text reflects the latest login state.
		View head = ((ListView) main.findViewById(R.id.left_drawerone)).getAdapter().getView(0, null, null);
		return ((TextView) head.findViewById(R.id.fm_home_list_item_name)).getText() + "/"
				+ ((TextView) head.findViewById(R.id.fm_home_list_item_phone)).getText();
	}

	/** The login screen MainActivity opens from the drawer header while logged out. */
	static IntentForResult openLogin(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.left_drawerone);
		// Position 0 is the header row, which while logged out starts the login screen for a
		// result.
		list.performItemClick(null, 0, 0);
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		return login;
	}

	@Test
	public void registerThenResetLoginAndChangePassword() throws Exception {
		server = StandIn.startServer();
		final String phone = "13912345678";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("您还未登录/请登录", header(main));

		// register from the login screen: the result goes on through it to MainActivity
		IntentForResult toLogin = openLogin(main);
		// The login screen is built from the very intent MainActivity started, so its result can
		// be routed back to MainActivity with the same intent at 186.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin.intent).setup().get();
		login.findViewById(R.id.ll_reg).performClick();
		IntentForResult toReg = shadowOf(login).getNextStartedActivityForResult();
		final UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class, toReg.intent).setup().get();
		StandIn.type(reg, R.id.phone_edt, phone);
		reg.findViewById(R.id.getCodeButton).performClick();
		// The code is only read once the server has recorded an SMS for this phone, which happens
		// after the request completes.
		StandIn.await(() -> server.lastSms(phone) != null);
		StandIn.type(reg, R.id.user_reg_code, server.lastSms(phone));
		reg.findViewById(R.id.btn_user_reg).performClick();
		// Registration succeeding finishes the screen; the alias check after it shows registration
		// also set the JPush alias to the phone.
		StandIn.await(() -> reg.isFinishing());
		assertEquals(phone, JPushInterface.getAlias(reg));
		// The registration result is handed to the login screen, which then finishes itself and
		// passes a result on to MainActivity.
		shadowOf(login).receiveResult(toReg.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// A freshly registered user has no name yet, so the header asks for the profile and shows
		// the phone.
		assertEquals("请完善个人信息/" + phone, header(main));
		// Logging in starts the location service by its action.
		assertEquals(LOCATION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		// forgot password: the stand-in texts a new one, which logs in
		login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.ll_forgetpwd).performClick();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		StandIn.type(forget, R.id.phone_edt, phone);
		// The registration code is remembered so the wait can tell when a new SMS, the reset
		// password, has arrived.
		final String code = server.lastSms(phone);
		forget.findViewById(R.id.getCodeButton).performClick();
		StandIn.await(() -> !code.equals(server.lastSms(phone)));
		String password = server.lastSms(phone);
		StandIn.login(phone, password);

		// change password: a wrong old one and new ones that differ are refused, then it is changed
		final UpdateUserPass change = Robolectric.buildActivity(UpdateUserPass.class).setup().get();
		// All three fields are filled, so only the old password is wrong on this first submit.
		StandIn.type(change, R.id.user_pass_o, "wrong1");
		StandIn.type(change, R.id.user_pass_n, "abc12345");
		StandIn.type(change, R.id.user_pass_n2, "abc12345");
		StandIn.findByText(change.getWindow().getDecorView(), "确定").performClick();
		// Asserted right after the click, with no wait, so this refusal is visible without waiting
		// for the server.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		StandIn.type(change, R.id.user_pass_o, password);
		// Now the old password is right but the repeat differs from the new one.
		StandIn.type(change, R.id.user_pass_n2, "abc12346");
		StandIn.findByText(change.getWindow().getDecorView(), "确定").performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		StandIn.type(change, R.id.user_pass_n2, "abc12345");
		StandIn.findByText(change.getWindow().getDecorView(), "确定").performClick();
		// Only this third submit succeeds, and a success finishes the screen.
		StandIn.await(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// the old password is now refused with the stand-in's err, the new one logs in
		final UserLoginActivity old = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		StandIn.type(old, R.id.user_phone, phone);
		StandIn.type(old, R.id.user_pwd, password);
		old.findViewById(R.id.btn_user_login).performClick();
		// The old password is refused by the server and surfaces as the same toast; the screen
		// stays open.
		StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		StandIn.login(phone, "abc12345");
	}

	@Test
	public void phoneNumbersNotElevenDigitsFromOneAreRefusedBeforeAnyCall() throws Exception {
		server = StandIn.startServer();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class).setup().get();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		StandIn.type(login, R.id.user_pwd, "123456");
		StandIn.type(reg, R.id.user_reg_code, "123456");
		// A ten-digit number, eleven digits not starting with 1, and twelve digits.
		for (String phone : new String[] {"1380000000", "23800000001", "138000000012"}) {
			StandIn.type(login, R.id.user_phone, phone);
			StandIn.type(reg, R.id.phone_edt, phone);
			StandIn.type(forget, R.id.phone_edt, phone);
			for (View button : new View[] {login.findViewById(R.id.btn_user_login), reg.findViewById(R.id.getCodeButton),
					reg.findViewById(R.id.btn_user_reg), forget.findViewById(R.id.getCodeButton)}) {
				// Reset before each click, so the count of one shows that exactly this toast and
				// nothing else appeared.
				ShadowToast.reset();
				button.performClick();
				// a call sent would show its progress dialog or "sent" toast at once
				assertEquals(phone, "手机号码输入有误", ShadowToast.getTextOfLatestToast());
				assertEquals(1, ShadowToast.shownToastCount());
			}
		}
		// No progress dialog ever appeared, so none of the twelve clicks sent a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsShowTheVersionAndSetTheRingerAndLocation() throws Exception {
		server = StandIn.startServer();
		// Cleared so the wait below ends only once MainActivity has filled verName again.
		App.verName = null;
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the location box starts unchecked.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.await(() -> App.verName != null);
		openSettings(main);
		assertEquals("V 1.0", StandIn.text(main, R.id.fm_setting_version));

		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		CheckBox voice = (CheckBox) main.findViewById(R.id.fm_setting_voice);
		// The voice box starts checked; one click silences the ringer and a second restores normal
		// mode.
		assertTrue(voice.isChecked());
		voice.performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		voice.performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// location off: the box asks to open it and opens the location settings; back, it shows GPS on
		CheckBox gprs = (CheckBox) main.findViewById(R.id.fm_setting_gprs);
		assertFalse(gprs.isChecked());
		gprs.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定打开GPS", ((TextView) dialog.findViewById(R.id.messagetwo)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// GPS is turned on before the result comes back; the box is re-read from the provider
		// state, and the RESULT_CANCELED code does not stop it from showing checked.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(gprs.isChecked());
	}

	@Test
	public void loginReachesMainThenSettingsWorkStatusAndLogout() throws Exception {
		server = StandIn.startServer();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openSettings(main);
		CheckBox work = (CheckBox) main.findViewById(R.id.fm_setting_workingstatus);
		// logged out: work status and change password are refused
		work.performClick();
		assertEquals("您还未登陆,请登录", ShadowToast.getTextOfLatestToast());
		// The refused click leaves the box unchecked.
		assertFalse(work.isChecked());
		ShadowToast.reset();
		main.findViewById(R.id.ll_changepwd).performClick();
		assertEquals("您还未登陆,请登录", ShadowToast.getTextOfLatestToast());
		// Null means no screen was started for change password.
		assertNull(shadowOf(main).getNextStartedActivity());

		// log in from the drawer header: the header shows the user and the stored work status is sent
		IntentForResult toLogin = openLogin(main);
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin.intent).setup().get();
		StandIn.type(login, R.id.user_phone, "13800000001");
		StandIn.type(login, R.id.user_pwd, "123456");
		login.findViewById(R.id.btn_user_login).performClick();
		StandIn.await(() -> login.isFinishing());
		assertEquals("13800000001", JPushInterface.getAlias(login));
		ShadowToast.reset();
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// The header switches to the name the server returned for this user.
		assertEquals("欢迎您,李建国/13800000001", header(main));
		// After login the stored work status is sent; with nothing stored yet it reports stopped.
		StandIn.await(() -> "已停止工作".equals(ShadowToast.getTextOfLatestToast()));

		// the work status box starts and stops work
		work.performClick();
		StandIn.await(() -> "已开始工作".equals(ShadowToast.getTextOfLatestToast()));
		// Starting work stores "y" and starts the location service.
		assertEquals("y", prefs().getString("CHANGE_WORKSTATUS", ""));
		assertEquals(LOCATION, shadowOf(main).getNextStartedService().getAction());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(main, LOCATION);
		// Lists the location service as running, so the next click's stop path finds a service to
		// stop.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		work.performClick();
		StandIn.await(() -> "已停止工作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LOCATION, shadowOf(main).getNextStoppedService().getAction());
		main.findViewById(R.id.ll_changepwd).performClick();
		assertEquals(UpdateUserPass.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// log out: confirmed, the stop goes out as the user, the prefs are cleared and the login screen opens
		ShadowToast.reset();
		main.findViewById(R.id.btn_user_quiet).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出?", ((TextView) dialog.findViewById(R.id.messagetwo)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		// Logout sends the stop as the user; the toast is its reply.
		StandIn.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("已停止工作", ShadowToast.getTextOfLatestToast());
		// The user id is overwritten with an empty string rather than removed, so the default null
		// is not returned.
		assertEquals("", prefs().getString("USER_ID", null));
		assertFalse(work.isChecked());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.hometitleimg).performClick();
		// After the title click the header shows the logged-out text again.
		assertEquals("您还未登录/请登录", header(main));
	}

	static void openSettings(MainActivity main) {
		((ListView) main.findViewById(R.id.left_drawerone)).performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
