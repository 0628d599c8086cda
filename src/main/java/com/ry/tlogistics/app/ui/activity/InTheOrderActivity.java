/*
 * Shows one order in progress and moves it along. getMyOrderDetail loads the bill by the billid
 * extra into od and the views, and the order's status text decides what the main button sends.
 * Cancel can be sent at any time. All three change requests share changeCallback, which on suc y
 * toasts the msg, sets RESULT_OK and finishes so the opener can reload. od stays null until the
 * detail arrives, so the call buttons and the status button do nothing before then.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.OrderDetails;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中订单详情：拨打电话、取消、装货、完成
 */
public class InTheOrderActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Compared exactly with the status text from the server; with any other status the button
	 * keeps its layout label and sends nothing.
	 */
	private static final String TAKEN = "已接单", LOADED = "已装货";
	private ImageView return_back, intheorder_call_startlinkphone_, intheorder_call_endlinkphone;
	private TextView text_cancel_order;
	private Button home_btn_orderchangestatus;
	private String billid;
	private API mApi;
	private ECProgressDialog mProgressDialog;
	/**
	 * Null until the detail request succeeds; onClick checks it before calling or changing status.
	 */
	private OrderDetails od;
	private Gson gson;
	private TextView activity_intheorder_statusdesc, activity_intheorder_name,
			activity_intheorder_fellowpeople, activity_intheorder_phone,
			activity_intheorder_endlinkman, activity_intheorder_endlinkphone,
			activity_intheorder_starttime, activity_intheorder_startaddr,
			activity_intheorder_endaddr, activity_intheorder_needcarry,
			activity_intheorder_needreceipt, activity_intheorder_goodsname,
			activity_intheorder_vehmode, activity_intheorder_mile_, activity_intheorder_price;
	private SharedPreferences sp;
	private String sp_userid, sp_pass;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intheorder);
		// mApi is null on every new instance, so this branch runs once per creation and also
		// creates gson.
		if (mApi == null) {
			mApi = new API(this);
			gson = new Gson();
		}
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_userid = sp.getString("USER_ID", "");
		// Passed to each API call as read from preferences, an empty string when nothing is saved.
		sp_pass = sp.getString("USER_PASSWORD", "");
		billid = getIntent().getStringExtra("billid");
		return_back = (ImageView) findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		intheorder_call_startlinkphone_ = (ImageView) findViewById(R.id.intheorder_call_startlinkphone_);
		intheorder_call_startlinkphone_.setOnClickListener(this);
		intheorder_call_endlinkphone = (ImageView) findViewById(R.id.intheorder_call_endlinkphone);
		intheorder_call_endlinkphone.setOnClickListener(this);
		text_cancel_order = (TextView) findViewById(R.id.text_cancel_order);
		text_cancel_order.setOnClickListener(this);
		home_btn_orderchangestatus = (Button) findViewById(R.id.home_btn_orderchangestatus);
		home_btn_orderchangestatus.setOnClickListener(this);
		activity_intheorder_statusdesc = (TextView) findViewById(R.id.activity_intheorder_statusdesc);
		activity_intheorder_name = (TextView) findViewById(R.id.activity_intheorder_name);
		activity_intheorder_fellowpeople = (TextView) findViewById(R.id.activity_intheorder_fellowpeople);
		activity_intheorder_phone = (TextView) findViewById(R.id.activity_intheorder_phone);
		activity_intheorder_endlinkman = (TextView) findViewById(R.id.activity_intheorder_endlinkman);
		activity_intheorder_endlinkphone = (TextView) findViewById(R.id.activity_intheorder_endlinkphone);
		activity_intheorder_starttime = (TextView) findViewById(R.id.activity_intheorder_starttime);
		activity_intheorder_startaddr = (TextView) findViewById(R.id.activity_intheorder_startaddr);
		activity_intheorder_endaddr = (TextView) findViewById(R.id.activity_intheorder_endaddr);
		activity_intheorder_needcarry = (TextView) findViewById(R.id.activity_intheorder_needcarry);
		activity_intheorder_needreceipt = (TextView) findViewById(R.id.activity_intheorder_needreceipt);
		activity_intheorder_goodsname = (TextView) findViewById(R.id.activity_intheorder_goodsname);
		activity_intheorder_vehmode = (TextView) findViewById(R.id.activity_intheorder_vehmode);
		activity_intheorder_mile_ = (TextView) findViewById(R.id.activity_intheorder_mile_);
		activity_intheorder_price = (TextView) findViewById(R.id.activity_intheorder_price);
		// Called last, after every view is found, because the success callback writes into those
		// views.
		getMyOrderDetail();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showProgress() {
		mProgressDialog = new ECProgressDialog(InTheOrderActivity.this);
		mProgressDialog.setPressText("");
		mProgressDialog.show();
	}

	private void getMyOrderDetail() {
		try {
			mApi.getMyOrderDetail(sp_userid, sp_pass, billid, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
					showProgress();
				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog progressDialog, Bundle data) {
					dismissProgress();
					try {
						if (response.getString("suc").equals("y")) {
							od = gson.fromJson(response.getJSONObject("bill").toString(),
									new TypeToken<OrderDetails>() {
									}.getType());
							// The status is shown as sent, and the same value chooses the button
							// label below.
							activity_intheorder_statusdesc.setText(od.getStatus());
							activity_intheorder_name.setText(od.getName());
							activity_intheorder_fellowpeople.setText(od.getFellowpeople() + "人");
							activity_intheorder_phone.setText(od.getPhone());
							activity_intheorder_endlinkman.setText(od.getEndlinkman());
							activity_intheorder_endlinkphone.setText(od.getEndlinkphone());
							activity_intheorder_starttime.setText(Utils.getMonthAndDay(od.getStarttime()));
							activity_intheorder_startaddr.setText(od.getStartaddr());
							activity_intheorder_endaddr.setText(od.getEndaddr());
							activity_intheorder_needcarry.setText(od.getNeedcarry());
							activity_intheorder_needreceipt.setText(od.getNeedreceipt());
							activity_intheorder_goodsname.setText(od.getGoodsname());
							activity_intheorder_vehmode.setText(od.getVehmode());
							activity_intheorder_mile_.setText(od.getMile());
							activity_intheorder_price.setText(od.getPrice());
							// 已接单时装货，已装货时完成
							if (TAKEN.equals(od.getStatus())) {
								// Only the label changes here; onClick checks od's status again to
								// choose the request, so label and action stay in step.
								home_btn_orderchangestatus.setText("装货");
							} else if (LOADED.equals(od.getStatus())) {
								home_btn_orderchangestatus.setText("完成");
							}
						} else {
							Toast.makeText(InTheOrderActivity.this,
									response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(InTheOrderActivity.this, "请求失败,请稍后尝试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog progressDialog, Bundle data) {
					// A failure only closes the dialog; od stays null, so the call and status
					// buttons do nothing.
					dismissProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消、装货、完成共用的回调：成功后返回数据让进行中列表刷新
	 */
	private APICallback changeCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog progressDialog) {
			showProgress();
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog progressDialog, Bundle data) {
			dismissProgress();
			try {
				// On suc y the server's msg text is toasted; a missing msg key throws, shows the
				// generic toast and leaves the screen open without a result.
				if (response.getString("suc").equals("y")) {
					Toast.makeText(InTheOrderActivity.this,
							response.getString("msg"), Toast.LENGTH_SHORT).show();
					// The result is set before finish so the opening screen receives RESULT_OK.
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(InTheOrderActivity.this,
							response.getString("err"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(InTheOrderActivity.this, "请求失败,请稍后尝试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog progressDialog, Bundle data) {
			// The screen stays open after a failure, so the same action can be tapped again.
			dismissProgress();
			Toast.makeText(InTheOrderActivity.this, "访问服务器失败,请重试",
					Toast.LENGTH_SHORT).show();
		}
	};

	private void call(String phone) {
		Intent intent = new Intent();
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
		// startActivity throws a SecurityException, which the try in onClick catches.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The try covers every branch, so an exception from request setup or dialing is only
		// printed.
		try {
			switch (v.getId()) {
			case R.id.return_back:
				// Sets the result before finish so the opening screen receives RESULT_OK.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			case R.id.intheorder_call_startlinkphone_:
				// The phone comes from the loaded detail, so nothing happens before it arrives.
				if (od != null) {
					call(od.getPhone());
				}
				break;
			case R.id.intheorder_call_endlinkphone:
				if (od != null) {
					call(od.getEndlinkphone());
				}
				break;
			case R.id.text_cancel_order:
				// Sent without checking od or the status, so cancelling works even before the
				// details load.
				mApi.cancelOrder(sp_userid, sp_pass, billid, changeCallback);
				break;
			case R.id.home_btn_orderchangestatus:
				// Before the detail arrives there is no status to choose from, so the tap is
				// ignored.
				if (od == null) {
					break;
				}
				// For example, status 已接单 sends loadGoods, 已装货 sends completeOrder, and any other
				// status sends nothing.
				if (TAKEN.equals(od.getStatus())) {
					mApi.loadGoods(sp_userid, sp_pass, billid, changeCallback);
				} else if (LOADED.equals(od.getStatus())) {
					mApi.completeOrder(sp_userid, sp_pass, billid, changeCallback);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
