/*
 * Requests a new password for an entered mobile number, then locks the request button for a
 * 120-second countdown. The enable flag gates onClick: it is cleared when a request starts and set
 * again by timeCount.onFinish, a rejected number, a server reply of "n" or a network failure.
 * GetCode checks the number with isMobileNO, calls API.resetpassword and starts the countdown as
 * soon as the call begins. A JPush handler and callback for MSG_SET_TAGS messages are also kept
 * here.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private LinearLayout return_back;
	private EditText phone_edt;
	private String user_phone;
	private Button getCodeButton;
	private API mApi;
	/**
	 * True only while no request or countdown is running; a tap while it is false shows a wait
	 * message instead of calling the server.
	 */
	private boolean enable = true;
	private timeCount mtimeCount;
	Timer timer = new Timer();
	
	private static final int MSG_SET_TAGS = 1002;

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;

			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		if (mApi == null) {
			mApi = new API(this);
		}
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		phone_edt.requestFocus();
		return_back = (LinearLayout) findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		getCodeButton = (Button) findViewById(R.id.getCodeButton);
		getCodeButton.setOnClickListener(this);
		// 120000 ms in total with a 1000 ms interval, so the button label counts down the
		// remaining seconds about once a second.
		mtimeCount = new timeCount(120000, 1000);
		// Runs once, on the Timer's own thread, 300 ms after creation; it then cancels the Timer
		// so that thread ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(phone_edt, InputMethodManager.SHOW_FORCED); // 显示输入法
				timer.cancel();
			}
		}, 300);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish do not touch the button after the activity is
		// destroyed.
		mtimeCount.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			finish();
			break;
		case R.id.getCodeButton:
			if (!enable) {
				Toast.makeText(ForgetPwdActivity.this,"如120秒后还没收到新密码,可再次获取！", Toast.LENGTH_SHORT).show();
			}else {
				enable = false;
				GetCode();
			}
			
			break;
		}
	}

	public void GetCode() {
		try {
			user_phone = phone_edt.getText().toString().trim();
			// The trimmed text must be exactly 11 characters and pass isMobileNO; on rejection
			// enable is restored so the button can be tapped again at once.
			if (user_phone == null || user_phone.length() != 11 || !isMobileNO(user_phone)) {
				Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
				enable = true;
			}else {
				mApi.resetpassword(user_phone,
						new APICallback() {
							@Override
							public void onstart(ProgressDialog mProgressDialog) {
								getCodeButton.setText("正在获取验密码...");
								// The countdown and the "sent" toast start when the request
								// begins, before the server has answered.
								mtimeCount.start();
								Toast.makeText(ForgetPwdActivity.this,"新密码已发送", Toast.LENGTH_SHORT).show();
								enable = false;
							}
							@Override
							public void onSucess(JSONObject response,
									ProgressDialog mProgressDialog, Bundle data) {
								try {
									// On "y" the button stays locked until the countdown ends. On
									// "n" the err text is shown and enable is set again although
									// the countdown keeps running. Any other value changes
									// nothing.
									if (response.getString("suc").equals("y")) {
										Toast.makeText(getApplicationContext(),
												response.getString("msg"),
												Toast.LENGTH_SHORT).show();
										enable = false;
									} else if (response.getString("suc").equals(
											"n")) {
										Toast.makeText(getApplicationContext(),
												response.getString("err"),
												Toast.LENGTH_SHORT).show();
										enable = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String errmes,
									ProgressDialog mProgressDialog, Bundle data) {
								Toast.makeText(getApplicationContext(),
										"访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
								// cancel does not call onFinish, so it is called directly to
								// restore the label, the color and the enable flag.
								mtimeCount.cancel();
								mtimeCount.onFinish();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isMobileNO(String mobiles) {
		String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是0～9的数字，有10位
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * A non-static inner class, so its callbacks update this activity's button and enable flag
	 * directly.
	 */
	class timeCount extends CountDownTimer {
		public timeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 第一个参数表示总时间，第二个参数表示间隔时间。
		}

		@Override
		public void onFinish() {
			enable = true;
			getCodeButton.setText("获取新密码");
			getCodeButton.setBackgroundColor(getResources().getColor(R.color.change_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 119500 ms left shows as 119.
			getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			getCodeButton.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light_title));
		}
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				// msg.obj becomes the alias string, no tag set is passed, and the outcome arrives
				// in mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(), msg.obj.toString(), null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Codes 0 and 6002 take no action; any other code is formatted into a failure text.
			switch (code) {
			case 0:
			case 6002:
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}

		}
	};
}
