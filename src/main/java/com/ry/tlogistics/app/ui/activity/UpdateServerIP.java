/*
 * Lets the user view and replace the server address held in App. onCreate shows the current
 * App.ipOfServer. BtnUpdateOnClick checks the typed text, passes it to App.setIpOfServer and
 * stores the resulting App.ipOfServer under "USER_SETTING_IP" in the "userInfo" preferences.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;

public class UpdateServerIP extends Activity {

	private EditText newip;
	private String servernewip;
	private TextView serverip;
	private SharedPreferences sp;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_serverip);
		serverip = (TextView) findViewById(R.id.serverip);
		serverip.setText("现链接ip--" +App.ipOfServer +"--");
		newip = (EditText) findViewById(R.id.newip);
	}

	public void BtnUpdateOnClick(View view) throws Exception {
		servernewip = newip.getText().toString();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The text is not trimmed, so leading spaces before "http" fail the second check; any text
		// that starts with "http", including "https", passes.
		if("".equals(servernewip)){
			Toast.makeText(getApplicationContext(),"服务器地址不能为空",Toast.LENGTH_SHORT).show();
		}else if(!servernewip.startsWith("http")){
			Toast.makeText(getApplicationContext(),"服务器地址应该以http开头",Toast.LENGTH_SHORT).show();
		}else{
			App.setIpOfServer(servernewip);
			SharedPreferences.Editor editor = sp.edit();
			// Stores App.ipOfServer as it stands after the setter, not the raw input, and commit
			// writes to storage synchronously.
			editor.putString("USER_SETTING_IP",App.ipOfServer).commit();
			Toast.makeText(getApplicationContext(),"祝贺您,修改成功!",Toast.LENGTH_SHORT).show();
		}
	}

	public void BtnBakOnClick(View view) {
		finish();
	}
}
