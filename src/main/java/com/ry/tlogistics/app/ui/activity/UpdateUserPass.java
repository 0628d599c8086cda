/*
 * Lets the signed-in user change the password kept in the "userInfo" preferences. onCreate reads
 * the stored user id and password, chooses which field gets focus, and opens the soft keyboard
 * shortly afterwards. BtnUpdateOnClick checks the old-password entry against the stored value and
 * checks that the two new entries are equal. It then calls changepassword; on a "y" reply it
 * stores the MD5 of the new password and closes. mProgressDialog is created in onstart, and every
 * outcome that dismisses it also sets it back to null.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class UpdateUserPass extends Activity {
	
	private EditText userpassTextView;
	private EditText userpassnTextView;
	private EditText userpassn2TextView;	
	private MD5Util getMD5 = new MD5Util();
	private ECProgressDialog mProgressDialog;
	private API mApi;
	private SharedPreferences sp;
	private String sp_userid;
	private String sp_pwd;
	private EditText inputTextView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, but the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userpass);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mApi = new API(this);
		userpassTextView = (EditText) findViewById(R.id.user_pass_o);
		userpassnTextView = (EditText) findViewById(R.id.user_pass_n);
		userpassn2TextView = (EditText) findViewById(R.id.user_pass_n2);
		sp_pwd = sp.getString("USER_PASSWORD", "");
		sp_userid = sp.getString("USER_ID", "");
		// A stored password that begins with "auto_pwd_" hides the old-password field. The
		// keyboard then targets the first new-password field, matching the bypass in
		// BtnUpdateOnClick.
		if(sp_pwd.startsWith("auto_pwd_")){
			userpassTextView.setVisibility(View.GONE);
			inputTextView = userpassnTextView;
		}else{
			inputTextView = userpassTextView;
		}
		//获取焦点
		Timer timer = new Timer();
		// The task runs once, after 300 ms, because it cancels its own timer after showing the
		// keyboard on inputTextView.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) inputTextView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputTextView, InputMethodManager.SHOW_FORCED);
				timer.cancel();

			}
		}, 300);

	}

	public void BtnUpdateOnClick(View view) throws Exception {
		// The old entry is accepted in three cases: the stored value has the "auto_pwd_" prefix,
		// the typed text equals the stored value, or the MD5 hex of the typed text equals it. That
		// lets the stored value be either plain text or a hash.
		if(sp_pwd.startsWith("auto_pwd_") || userpassTextView.getText().toString().equals(sp_pwd) || DigestUtils.md5Hex(userpassTextView.getText().toString()).equals(sp_pwd) ){
			if(userpassnTextView.getText().toString().equals(userpassn2TextView.getText().toString())){
				try {
					// The stored sp_pwd, not the typed old password, is sent along with the MD5 of
					// the first new entry.
					mApi.changepassword(sp_userid, sp_pwd,
							MD5Util.EncoderByMd5(userpassnTextView.getText()
									.toString()), new APICallback() {

								@Override
								public void onstart(ProgressDialog dialog) {
									mProgressDialog = new ECProgressDialog(UpdateUserPass.this);
									mProgressDialog.setPressText("正在提交...");
									mProgressDialog.show();
								}

								@Override
								public void onSucess(JSONObject response,
										ProgressDialog dialog, Bundle data) {
									try {
										if (response.getString("suc").equals("y")) {
											Toast.makeText(getApplicationContext(),
													response.getString("msg"), Toast.LENGTH_SHORT).show();
											// Both keys get the same MD5 of the new entry, and
											// each edit is committed on its own, so later reads of
											// either key agree.
											sp.edit().putString("USER_PASSWORD", MD5Util.EncoderByMd5(userpassnTextView.getText()
													.toString())).commit();
											sp.edit().putString("USER_PASSWORD_LOGIN", 
													MD5Util.EncoderByMd5(userpassnTextView.getText().toString())).commit();
											// The dialog is dismissed and cleared before finish,
											// so it does not outlive the activity.
											if(mProgressDialog!=null && mProgressDialog.isShowing()){
												mProgressDialog.dismiss();
												mProgressDialog = null;
											}
											//返回
											finish();
											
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
										// A missing "suc", "msg" or "err" key lands here, and the
										// progress dialog is left as it is.
										Toast.makeText(getApplicationContext(),
												"请求失败,请重试", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(String errmes,
										ProgressDialog dialog, Bundle data) {
									if(mProgressDialog!=null && mProgressDialog.isShowing()){
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
								}
							});
				} catch (UnsupportedEncodingException e) {
					// A failure in EncoderByMd5 stops the request before it starts, and only a
					// stack trace is printed.
					e.printStackTrace();
				}
			}else{
				Toast.makeText(this, "密码不一致",
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "密码错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void BtnBakOnClick(View view) {
		finish();
	}
}
