/*
 * Phone-and-password login screen that reports its outcome to the caller through setResult. On a
 * login click, the trimmed password is hashed with MD5 and kept in pwd_md5. That hash is then
 * DES-encoded with the current time in milliseconds as key and URL-encoded. The request goes out
 * only for an 11-digit number starting with 1. A "y" reply chains to getBaseinfo, which saves the
 * profile to "userInfo", returns extras, finishes the screen, and then sets a JPush alias through
 * mHandler. The two API calls share one mProgressDialog, so they must run in that order.
 * Registration is started for a result and its outcome is forwarded with xStart "reg".
 */
package com.ry.tlogistics.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.UserInfo;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.utils.DesUtil;
import com.ry.tlogistics.app.utils.MD5Util;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class UserLoginActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	private static final int USER_REG = 0X111;
	private LinearLayout return_back;
	private LinearLayout ll_reg;
	private LinearLayout ll_forgetpwd;
	private EditText user_phone;
	private EditText user_pwd;
	private Button btn_user_login;
	
	private String userphone;
	private String userpwd;
	private SharedPreferences sp;
	private MD5Util getMD5 = new MD5Util();
	private DesUtil du = new DesUtil();
	private ECProgressDialog mProgressDialog;
	private API mApi;
	private UserInfo ui;
	private Gson gson;
	private String pwd_md5;
	/**
	 * Message code that mHandler turns into a JPush alias call.
	 */
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Built as a field, so it uses the looper of the thread that creates the activity. msg.obj
	 * carries the phone number used as alias, and tags are passed as null.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_SET_TAGS:
					JPushInterface.setAliasAndTags(getApplicationContext(),
							msg.obj.toString(), null,
							mAliasCallback);
					break;
			}
		}
     };
     
     private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
 		
 		@Override
 		public void gotResult(int code, String alias, Set<String> tags) {
 			// Codes 0 and 6002 are accepted silently, and any other code only builds a log string,
 			// so the alias is never retried.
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch;
		// Back is consumed here: the screen finishes with RESULT_OK and an empty intent, and super
		// never sees the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
            setResult(RESULT_OK, it);
            //返回
            finish();
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		// mApi is null on every new instance, so the API, Gson and preferences are always set up
		// on creation.
		if(mApi == null){
			mApi = new API(this);
			gson = new Gson();
			sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		}
		return_back = (LinearLayout) findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		ll_reg = (LinearLayout) findViewById(R.id.ll_reg);
		ll_reg.setOnClickListener(this);
		ll_forgetpwd = (LinearLayout) findViewById(R.id.ll_forgetpwd);
		ll_forgetpwd.setOnClickListener(this);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		btn_user_login = (Button) findViewById(R.id.btn_user_login);
		btn_user_login.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			Intent ordersuc = new Intent();
            setResult(RESULT_OK, ordersuc);
            //返回
            finish();
			break;
		case R.id.btn_user_login:
			try {
				userphone = user_phone.getText().toString().trim();
				// userpwd and pwd_md5 start as the same MD5 hash. pwd_md5 keeps it for getBaseinfo
				// and storage, while userpwd is replaced below by its DES and URL-encoded form for
				// login.
				userpwd = MD5Util.EncoderByMd5(user_pwd.getText().toString().trim());
				pwd_md5 = MD5Util.EncoderByMd5(user_pwd.getText().toString().trim());
				// The DES key is the bytes of the current millisecond time written as decimal
				// digits, so the encoded password differs on each click.
				long time=System.currentTimeMillis();
				String key = String.valueOf(time);
				byte[] buf = key.getBytes();
			    userpwd = URLEncoder.encode(DesUtil.desEncode(buf,userpwd),"utf-8");
				//手机号验证
				if(userphone!=null && userphone.length()==11 && isMobileNO(userphone)){
					//用户登录
					Login();
				}else{
					Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_reg:
			Intent intent=new Intent(this, UserRegActivity.class);  
			startActivityForResult(intent, USER_REG); 
			break;
		case R.id.ll_forgetpwd:
			Intent intentf=new Intent(this, ForgetPwdActivity.class);  
			startActivity(intentf); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录
	 */
	private void Login() {
		// Sends the phone and encoded password. On "y" the progress dialog is left open on
		// purpose, because getBaseinfo reuses it.
		try {
			mApi.login(userphone,userpwd,new APICallback() {

				@Override
				public void onstart(ProgressDialog dialog) {
					//用户登录
					mProgressDialog = new ECProgressDialog(UserLoginActivity.this);
					mProgressDialog.setPressText("用户正在登陆...");
					mProgressDialog.show();
				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog dialog, Bundle data) {
					try {
						// On "y", the returned userid and the plain MD5 hash pwd_md5 are passed on
						// to the profile request.
						if (response.getString("suc").equals("y")) {
							Toast.makeText(getApplicationContext(),
									response.getString("msg"), Toast.LENGTH_SHORT).show();
							// 再获取用户基本信息
							getBaseinfo(response.getString("userid"),pwd_md5);
						} else if (response.getString("suc")
								.equals("n")) {
							if(mProgressDialog!=null && mProgressDialog.isShowing()){
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							Toast.makeText(getApplicationContext(),
									response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A missing key in the reply lands here, and the dialog stays shown.
						Toast.makeText(getApplicationContext(),
								"请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,ProgressDialog dialog, Bundle data) {
					//访问错误
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取用户登录信息
	 * @param userid   用户id
	 * @param userpwd  密码
	 */
	protected void getBaseinfo(String userid,String userpwd) {
		try {
			mApi.getbaseinfo(userid, userpwd,new APICallback(){
				@Override
				public void onstart(ProgressDialog dialog) {
					// Relies on mProgressDialog still being set from Login's onstart; only the "y"
					// branch there keeps it alive.
					mProgressDialog.setPressText("正在加载用户信息...");
					mProgressDialog.show();
				}

				@Override
				public void onSucess(JSONObject response, ProgressDialog dialog,
						Bundle data) {
					//关闭登录框
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					try {
						if (response.getString("suc").equals("y")) {
							JSONObject responseinfo = response.getJSONObject("info");
							// The "info" object is mapped onto UserInfo by Gson, field names to
							// JSON keys.
							ui = gson.fromJson(responseinfo.toString(), new TypeToken<UserInfo>() {}.getType());
							SharedPreferences.Editor editor = sp.edit();
							// USER_ID is committed at once. The other keys, including pwd_md5 as
							// USER_PASSWORD (the MD5 form UpdateUserPass compares against), are
							// written by the final commit.
							editor.putString("USER_ID", ui.getUserid()).commit();
							editor.putString("USER_PASSWORD", pwd_md5);
							editor.putString("USER_PHONE", ui.getPhone());
							editor.putString("USER_NAME", ui.getName());
							editor.putString("USER_BRANDNO", ui.getBrandno());
							editor.putString("USER_SEX", ui.getGender());
							editor.putString("USER_PHONE", ui.getPhone());
							editor.putString("USER_CARDID", ui.getIdcard());
							editor.putString("USER_VEHLIC", ui.getVehlic());
							editor.putString("USER_DRVLIC", ui.getDrvlic());
							editor.putString("USER_VEHPIC", ui.getVehpic());
							editor.putString("USER_CARDPIC", ui.getCardpic());
							editor.putString("USER_PERPIC", ui.getPerpic());
							editor.putString("USER_AUDIT_STATUS_CODE", ui.getAuditstatuscode());
							editor.putString("CHANGE_WORKSTATUS", ui.getWorkstatus());
							editor.commit();
							// The caller receives xStart "login", the user id, the phone and the
							// MD5 password.
							Intent it = new Intent();
							it.putExtra("xStart", "login");
							it.putExtra("userid", ui.getUserid());
							it.putExtra("userphone", ui.getPhone());
							it.putExtra("password", pwd_md5);
				            setResult(RESULT_OK, it);
				            //返回
				            finish();
				            Toast.makeText(getApplicationContext(), "登录成功",Toast.LENGTH_SHORT).show();
				            // Posted after finish, so the alias is set through the handler even
				            // while the activity is closing.
				            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, ui.getPhone()));
						} else if (response.getString("suc")
								.equals("n")) {
							Toast.makeText(getApplicationContext(),
									response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog dialog,
						Bundle data) {
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requires the whole string to be "1" followed by ten digits. For example, 13812345678 passes,
	 * while 23812345678 or a 10-digit number fails. Null or empty input returns false before
	 * matching.
	 */
	public boolean isMobileNO(String mobiles) {
		String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	@SuppressLint("NewApi")
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data)   
	{    
	    super.onActivityResult(requestCode, resultCode, data);   
	    // A null result, as when registration is left without an intent, is ignored.
	    if(data!=null){
		    switch (requestCode)   
		    {    
		        case USER_REG:   
		        	// A missing xStart extra counts as true, so the result is forwarded unless
		        	// registration explicitly sets it to false. LoginStart also defaults to true.
		        	Boolean xStart = data.getBooleanExtra("xStart", true);
		        	if(xStart){
		        		Intent it = new Intent();
				        it.putExtra("xStart", "reg");
				        it.putExtra("LoginStart", data.getBooleanExtra("LoginStart", true));
						it.putExtra("userid", data.getStringExtra("userid"));
				        it.putExtra("userphone", data.getStringExtra("userphone"));
				        it.putExtra("password", data.getStringExtra("password"));
			            setResult(RESULT_OK, it); 
			            //返回
			            finish();
		        	}
		            break;    
		        default:   
		            break;   
		    }    
	    }
	}
	
}
