/*
 * Shows the details of one past order, identified by the "billid" extra of the launching Intent.
 * onCreate reads the saved user id and password from the "userInfo" preferences, binds the text
 * views and then calls getHistoryOrderDetail. Its callback shows a progress dialog, parses the
 * "bill" object with Gson into a HistoryOrderDetail and fills the views. The views must be bound
 * before the request, because the callback writes into them.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.HistoryOrderDetail;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout return_back;
	private Intent HistoryOrderActivityintent;
	private String billid;
	private API mApi;
	/**
	 * Created in onstart and set back to null whenever it is dismissed, so the later dismiss
	 * checks in the same request find nothing to close.
	 */
	private ECProgressDialog mProgressDialog;
	private HistoryOrderDetail htod;
	private Gson gson;
	private TextView activity_history_name,activity_history_phone,activity_history_endlinkman
	,activity_history_endlinkphone,activity_history_starttime,activity_history_statusdesc,
	activity_history_startaddr,activity_history_endaddr,activity_history_evaluation;
	private SharedPreferences sp;
	private String sp_userid,sp_pass;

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
		setContentView(R.layout.activity_historyorder);
		if (mApi == null) {
			mApi = new API(this);
			gson = new Gson();
		}
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings, which are passed to getHistoryOrderDetail as
		// they are.
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		HistoryOrderActivityintent = getIntent();
		billid = HistoryOrderActivityintent.getStringExtra("billid");
		return_back = (LinearLayout) findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		activity_history_name = (TextView) findViewById(R.id.activity_history_name);
		activity_history_phone = (TextView) findViewById(R.id.activity_history_phone);
		activity_history_endlinkman = (TextView) findViewById(R.id.activity_history_endlinkman);
		activity_history_endlinkphone = (TextView) findViewById(R.id.activity_history_endlinkphone);
		activity_history_starttime = (TextView) findViewById(R.id.activity_history_starttime);
		activity_history_statusdesc = (TextView) findViewById(R.id.activity_history_statusdesc);
		activity_history_startaddr = (TextView) findViewById(R.id.activity_history_startaddr);
		activity_history_endaddr = (TextView) findViewById(R.id.activity_history_endaddr);
		activity_history_evaluation = (TextView) findViewById(R.id.activity_history_evaluation);
		getHistoryOrderDetail();
	}

	private void getHistoryOrderDetail() {
		try {
			mApi.getHistoryOrderDetail(sp_userid,sp_pass,
					billid,new APICallback() {
						@Override
						public void onstart(ProgressDialog progressDialog) {
							 // The dialog passed in by the API is not used; this activity shows
							 // its own ECProgressDialog with empty text.
							 mProgressDialog = new ECProgressDialog(HistoryOrderActivity.this);
							 mProgressDialog.setPressText("");
							 mProgressDialog.show();
						}
						@Override
						public void onSucess(JSONObject response,
								ProgressDialog progressDialog, Bundle data) {
							try {
								// Dismissed before anything is read, so the dialog closes whatever
								// the reply holds.
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								// A missing "suc" key, or a missing "exception" key on a failed
								// reply, raises JSONException and ends in the generic toast below.
								if (response.getString("suc").equals("y")) {
									JSONObject responsearray = response
											.getJSONObject("bill");
									htod = gson
											.fromJson(
													responsearray.toString(),
													new TypeToken<HistoryOrderDetail>() {
													}.getType());
									activity_history_name.setText(htod.getName());
									activity_history_phone.setText(htod.getPhone());
									activity_history_endlinkman.setText(htod.getEndlinkman());
									activity_history_endlinkphone.setText(htod.getEndlinkphone());
									// starttime goes through Utils.getMonthAndDay before it is
									// shown, and the status is wrapped in parentheses, so "done"
									// is shown as "(done)".
									activity_history_starttime.setText(Utils.getMonthAndDay(htod.getStarttime()));
									activity_history_statusdesc.setText("("+htod.getStatus()+")");
									activity_history_startaddr.setText(htod.getStartaddr());
									activity_history_endaddr.setText(htod.getEndaddr());
									// An empty and a null evaluation both show the "暂无评价"
									// placeholder. "".equals(null) is false, so the second test
									// catches the null case.
									if("".equals(htod.getEvaluation()) || htod.getEvaluation() == null){
										activity_history_evaluation.setText("暂无评价");
									}else{
										activity_history_evaluation.setText(htod.getEvaluation());
									}
									
								} else {
									String exception = response.getString("exception");
									Toast.makeText(
											HistoryOrderActivity.this,
											exception,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								Toast.makeText(
										HistoryOrderActivity.this,
										"请求失败,请稍后尝试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String errmes,
								ProgressDialog progressDialog, Bundle data) {
							// A failed request only closes the dialog: no message is shown and the
							// views keep their layout defaults.
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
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
			// return_back reports RESULT_OK, while the back key finishes without setting a result
			// and so leaves the default RESULT_CANCELED.
			Intent ordersuc = new Intent();
			HistoryOrderActivity.this.setResult(RESULT_OK, ordersuc);
			finish();
			break;
		default:
			break;
		}
	}
	
}
