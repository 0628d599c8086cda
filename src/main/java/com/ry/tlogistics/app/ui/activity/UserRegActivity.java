/*
 * Registers a user with a phone number and an SMS verification code. Tapping the code button
 * checks the number and calls API.getValidateCode, and a 120-second timeCount locks that button
 * through the shared enable flag until the countdown finishes or the request fails. Once the code
 * field holds at least four characters the register button becomes clickable. reg() then sends the
 * phone and code through API.register. On a "y" reply it stores the returned user id and password
 * in App statics and the "userInfo" preferences, returns them as the activity result, and posts a
 * message that sets the JPush alias to the phone.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegActivity  extends Activity implements View.OnClickListener{
	private LinearLayout return_back;
	private LinearLayout call_phone_;
	private Button btn_user_reg;
	private   Gson gson;
	private   SharedPreferences sp;
	private Button getCodeButton;
	private static final int MSG_SET_TAGS = 1002;
	private EditText user_reg_code;
	private String code;
	private   String user_phone;
	private  API mApi;
	private  timeCount mtimeCount;
	private EditText phone_edt;
	/**
	 * Guards the code button. It is cleared when a request begins, and set again when the
	 * countdown finishes, when the server answers "n", or when the number is rejected.
	 */
	private boolean enable=true;
	/**
	 * One-shot timer used only to raise the keyboard; its task cancels it after running once.
	 */
	Timer timer =new Timer();

	/**
	* 重写返回物理键(打开软键盘后点返回键监听)
	*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	// Back is handled on key-down and consumed, so the caller gets RESULT_OK with xStart false,
	// just as with the return_back button; all other keys use the default dispatch.
	boolean ret;
	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		Intent ordersuc = new Intent();
		ordersuc .putExtra("xStart", false);
		this.setResult(Activity.RESULT_OK, ordersuc);
		this.finish();
		ret = true;
	} else {
	ret = super.dispatchKeyEvent(event);
	}
	return ret;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userreg);
		if (mApi==null) {
			mApi=new API(UserRegActivity.this);
			gson = new Gson();
			sp=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		user_reg_code=(EditText)this.findViewById(R.id.user_reg_code);
		phone_edt=(EditText)this.findViewById(R.id.phone_edt);
		phone_edt.requestFocus();
		return_back=(LinearLayout)this.findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		call_phone_=(LinearLayout)this.findViewById(R.id.call_phone_);
		call_phone_.setOnClickListener(this);
        getCodeButton=(Button)findViewById(R.id.getCodeButton);
        getCodeButton.setOnClickListener(this);
		btn_user_reg=(Button)findViewById(R.id.btn_user_reg);
		btn_user_reg.setOnClickListener(this);
		btn_user_reg.setClickable(false);//默认点不了监听
        // Two minutes in total with one-second ticks, so the label counts down from about 120
        // before onFinish restores it.
        mtimeCount = new timeCount(1000 * 120, 1000);
		// 延时弹出软键盘
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's background thread 300 ms after onCreate and forces the soft
				// keyboard onto the phone field.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(phone_edt, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 300);
		user_reg_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int a=s.length();//验证码的长度
				// Only the length is checked, not the content. For example, "1234" turns the
				// button blue and enables it, and deleting back to "123" greys it out again.
				if(a>=4){
					btn_user_reg.setBackgroundColor(UserRegActivity.this.getResources().getColor(R.color.change_blue));
					btn_user_reg.setClickable(true);
				}else{
					btn_user_reg.setBackgroundColor(UserRegActivity.this.getResources().getColor(R.color.bg_Gray_light_title));
					btn_user_reg.setClickable(false);
				}
			}
		});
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
		// Stops further ticks from touching getCodeButton once the activity is being destroyed.
		mtimeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Receives MSG_SET_TAGS, posted after a successful registration with the phone number as obj,
	 * and passes it to JPush as the alias with null tags.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				// And updates the tag or alias call JPush API
				JPushInterface.setAliasAndTags(getApplicationContext(), msg.obj.toString(), null, mAliasCallback);
				break;
			}
		}
	};

	/**
	 * Receives the JPush alias result; none of its branches change any activity state.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;
			case 6002:
				break;
			default:
				String logs = "Failed with errorCode = " + code;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_back:
				Intent ordersuc = new Intent();
				ordersuc .putExtra("xStart", false);
				this.setResult(Activity.RESULT_OK, ordersuc);
				finish();
				break;
			case R.id.getCodeButton:
				// While a request or countdown is active, a tap only shows a toast asking the user
				// to wait.
				if (!enable){
					Toast.makeText(this, "如120秒后还没收到验证码,可再次获取！", Toast.LENGTH_SHORT).show();
				}else {
					// Cleared before GetCode runs, so a repeated tap during the request is
					// refused. GetCode sets it again if the number fails validation.
					enable=false;
					GetCode();
				}
				break;
			case R.id.btn_user_reg:
                reg();
				break;
			case R.id.call_phone_:
				Intent intent=new Intent();
				//设置激发Intent的动作
				intent.setAction(Intent.ACTION_CALL);
				//传递相关数据
				intent.setData(Uri.parse("tel:01234567890"));
				//激发Intent，启动拨号器
				startActivity(intent);
				break;
		}

	}
	public void GetCode(){
		try{
			user_phone = phone_edt.getText().toString().trim();
			// After trim the string is never null. Length and regex together require 11 digits
			// starting with 1, so a ten-digit or non-1 number shows the input-error toast.
			if ((user_phone!=null&&user_phone.length()==11)&&isMobileNO(user_phone)) {
				// 使用异步框架
				mApi.getValidateCode(user_phone, new APICallback() {
					@Override
					public void onstart(ProgressDialog dialog){
						getCodeButton.setText("正在获取验证码...");
						mtimeCount.start();
						Toast.makeText(UserRegActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						enable=false;
					}
					@Override
					public void onSucess(JSONObject response,ProgressDialog dialog,Bundle bundle) {
						try {
							// On "y" the button stays locked until the countdown ends. On "n" the
							// server's err text is shown and enable is set again, which allows a
							// new request.
							if(response.getString("suc").equals("y")){
								Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
								enable=false;
							}else if(response.getString("suc").equals("n")){
									Toast.makeText(getApplicationContext(), response.getString("err"), Toast.LENGTH_SHORT).show();
								enable=true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errmes,ProgressDialog dialog,Bundle bundle) {
						Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
						// CountDownTimer.cancel does not invoke onFinish, so it is called directly
						// to restore the label, colour and enable flag at once.
						mtimeCount.cancel();
						mtimeCount.onFinish();
					}

				});
			}else{
				Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
				enable=true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for null or empty input. Otherwise String.matches must match the whole string,
	 * so only "1" followed by exactly ten digits passes.
	 */
	public boolean isMobileNO(String mobiles)
	{
		// 以1开头的11位数字
		String telRegex = "[1]\\d{10}";
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}
	private void reg() {
		try{
			user_phone = phone_edt.getText().toString().trim();
			// The code is not checked here; this path is reached only through a button that the
			// watcher enables at four or more characters.
			code=user_reg_code.getText().toString().trim();
			if ((user_phone!=null&&user_phone.length()==11)&&isMobileNO(user_phone)) {
			// 使用异步框架
				mApi.register(user_phone, code, new APICallback() {
					@Override
					public void onstart(ProgressDialog dialog){
						// The button stays disabled and the dialog stays up for the whole request;
						// onSucess and onFailure both restore the button and dismiss the dialog.
						btn_user_reg.setClickable(false);//不能按了
						mProgressDialog = new ECProgressDialog(UserRegActivity.this);
						mProgressDialog.setPressText("正在提交数据");
						mProgressDialog.show();
					}
					@Override
					public void onSucess(JSONObject response,ProgressDialog dialog,Bundle bundle) {
						btn_user_reg.setClickable(true);//可以点击
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
						try {
							// If a "y" reply lacks userid or password, getString throws. The catch
							// below then shows a retry toast and re-enables the button.
							if(response.getString("suc").equals("y")){
								Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
								//注册成功
								String userid=response.getString("userid");
								String password=response.getString("password");

								// The same three values go into the App statics and the
								// preferences. The audit status always starts at "0" for a new
								// registration.
								App.userId=userid;
								App.userPass=password;
								App.userPhone=user_phone;

								SharedPreferences.Editor editor = sp.edit();
								editor.putString("USER_ID", userid);
								editor.putString("USER_PASSWORD", password);
								editor.putString("USER_PHONE", user_phone);
								editor.putString("USER_AUDIT_STATUS_CODE", "0");//默认状态
								// commit writes synchronously, so the stored credentials are on
								// disk before the activity finishes.
								editor.commit();
								Intent it = new Intent();
								it.putExtra("xStart", true);
								it.putExtra("LoginStart", true);
								it.putExtra("userid", userid);
								it.putExtra("userphone", user_phone);
								it.putExtra("password", password);
								// The result must be set before finish. It gives the caller xStart
								// and LoginStart as true, together with the id, phone and
								// password.
								UserRegActivity.this.setResult(Activity.RESULT_OK, it);
								// The alias call is queued through mHandler rather than made
								// inline, so it runs after this callback returns.
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, user_phone));
								UserRegActivity.this.finish();
							}else if(response.getString("suc").equals("n")){

								Toast.makeText(getApplicationContext(), response.getString("err"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
							btn_user_reg.setClickable(true);//可以点击
						}
					}

					@Override
					public void onFailure(String errmes,ProgressDialog dialog,Bundle bundle) {
						btn_user_reg.setClickable(true);//可以点击
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
						Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
					}

				});
			}else{
				Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared by reg's onstart and its completion callbacks; it is set to null after dismissal so
	 * those callbacks can null-check it.
	 */
	private ECProgressDialog mProgressDialog;
	/**
	 * Inner class so that ticks and finish can update the outer getCodeButton and enable flag
	 * directly.
	 */
	class timeCount extends CountDownTimer {

		public timeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			enable = true;
			getCodeButton.setText("获取验证码");// 控件显示的
			getCodeButton.setBackgroundColor(UserRegActivity.this.getResources().getColor(R.color.change_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so 59500 ms remaining shows as 59.
			getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");// 计时过程显示
			getCodeButton.setBackgroundColor(UserRegActivity.this.getResources().getColor(R.color.bg_Gray_light_title));

		}
	}



}
