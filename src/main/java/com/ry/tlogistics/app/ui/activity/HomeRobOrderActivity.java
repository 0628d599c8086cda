/*
 * Loads one order's details by the billid extra and lets the driver grab it. onCreate reads the
 * saved user id and password, shows the dist extra, then calls getOrderDetail. On success the bill
 * object is mapped by Gson into OrderDetails and written into the text views. The grab button
 * sends grabOrder with the same credentials and bill id and, when suc is y, opens MainActivity
 * with pagetype hroa. Both requests share one progress dialog field through showProgress and
 * dismissProgress, and their replies arrive on the main thread.
 */
package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 抢单详情
 */
public class HomeRobOrderActivity extends Activity implements
		View.OnClickListener {

	private ImageView return_back;
	private Button home_btn_roborder;
	/**
	 * Both come from the starting intent, and either is null when its extra is missing.
	 */
	private String billid, dist;
	private API mApi;
	private ECProgressDialog mProgressDialog;
	private OrderDetails od;
	private Gson gson;
	private TextView activity_homeroborder_name, activity_homeroborder_fellowpeople,
			activity_homeroborder_mile, activity_homeroborder_starttime,
			activity_homeroborder_startaddr, activity_homeroborder_endaddr,
			activity_homeroborder_needcarry, activity_homeroborder_needreceipt,
			activity_homeroborder_goodsname, activity_homeroborder_vehmode,
			activity_homeroborder_mile_, activity_homeroborder_price;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate, so a login change while this screen is open is not seen.
	 */
	private String sp_userid, sp_pass;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeroborder);
		// mApi is null on every new instance, so this branch runs once per creation and also
		// creates gson.
		if (mApi == null) {
			mApi = new API(this);
			gson = new Gson();
		}
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Empty strings when nothing is saved; the requests still go out with them.
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		billid = getIntent().getStringExtra("billid");
		dist = getIntent().getStringExtra("dist");
		return_back = (ImageView) findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		home_btn_roborder = (Button) findViewById(R.id.home_btn_roborder);
		home_btn_roborder.setOnClickListener(this);
		activity_homeroborder_name = (TextView) findViewById(R.id.activity_homeroborder_name);
		activity_homeroborder_fellowpeople = (TextView) findViewById(R.id.activity_homeroborder_fellowpeople);
		activity_homeroborder_mile = (TextView) findViewById(R.id.activity_homeroborder_mile);
		activity_homeroborder_starttime = (TextView) findViewById(R.id.activity_homeroborder_starttime);
		activity_homeroborder_startaddr = (TextView) findViewById(R.id.activity_homeroborder_startaddr);
		activity_homeroborder_endaddr = (TextView) findViewById(R.id.activity_homeroborder_endaddr);
		activity_homeroborder_needcarry = (TextView) findViewById(R.id.activity_homeroborder_needcarry);
		activity_homeroborder_needreceipt = (TextView) findViewById(R.id.activity_homeroborder_needreceipt);
		activity_homeroborder_goodsname = (TextView) findViewById(R.id.activity_homeroborder_goodsname);
		activity_homeroborder_vehmode = (TextView) findViewById(R.id.activity_homeroborder_vehmode);
		activity_homeroborder_mile_ = (TextView) findViewById(R.id.activity_homeroborder_mile_);
		activity_homeroborder_price = (TextView) findViewById(R.id.activity_homeroborder_price);
		// 距离与首页列表一样：没有距离时显示定位失败
		if (dist == null || "".equals(dist)) {
			activity_homeroborder_mile.setText("定位失败");
		} else {
			// For example, a dist of 3.5 shows as 3.5km.
			activity_homeroborder_mile.setText(dist + "km");
		}
		// Called last, after every view is found, because the success callback writes into those
		// views.
		getOrderDetail();
	}

	private void dismissProgress() {
		// The isShowing check lets a second dismiss pass harmlessly; the field is cleared only
		// when the dialog was showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showProgress() {
		// Each request puts a new dialog into the shared field, and either callback later closes
		// it through dismissProgress.
		mProgressDialog = new ECProgressDialog(HomeRobOrderActivity.this);
		mProgressDialog.setPressText("");
		mProgressDialog.show();
	}

	private void getOrderDetail() {
		try {
			mApi.getOrderDetail(sp_userid, sp_pass, billid, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
					showProgress();
				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog progressDialog, Bundle data) {
					dismissProgress();
					try {
						// Any suc other than y is an error reply whose text is under err; a
						// missing suc or err key throws JSONException and shows the generic toast.
						if (response.getString("suc").equals("y")) {
							// The TypeToken gives Gson the target type; a missing bill key throws
							// JSONException before any view changes.
							od = gson.fromJson(response.getJSONObject("bill").toString(),
									new TypeToken<OrderDetails>() {
									}.getType());
							activity_homeroborder_name.setText(od.getName());
							// For example, 2 shows as 2人.
							activity_homeroborder_fellowpeople.setText(od.getFellowpeople() + "人");
							activity_homeroborder_starttime.setText(Utils.getMonthAndDay(od.getStarttime()));
							activity_homeroborder_startaddr.setText(od.getStartaddr());
							activity_homeroborder_endaddr.setText(od.getEndaddr());
							activity_homeroborder_needcarry.setText(od.getNeedcarry());
							activity_homeroborder_needreceipt.setText(od.getNeedreceipt());
							activity_homeroborder_goodsname.setText(od.getGoodsname());
							activity_homeroborder_vehmode.setText(od.getVehmode());
							activity_homeroborder_mile_.setText(od.getMile());
							activity_homeroborder_price.setText(od.getPrice());
						} else {
							Toast.makeText(HomeRobOrderActivity.this,
									response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(HomeRobOrderActivity.this, "请求失败,请稍后尝试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog progressDialog, Bundle data) {
					// Only the dialog is closed, so a failed detail load shows no message, unlike
					// a failed grab.
					dismissProgress();
				}
			});
		} catch (Exception e) {
			// Catches anything thrown while the request is being set up; errors after that arrive
			// through the callbacks.
			e.printStackTrace();
		}
	}

	// 抢单：成功后进入进行中订单
	private void grabOrder() {
		try {
			mApi.grabOrder(sp_userid, sp_pass, billid, new APICallback() {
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
							Intent intent = new Intent(HomeRobOrderActivity.this, MainActivity.class);
							// The extra carries the value hroa for MainActivity to act on.
							intent.putExtra("pagetype", "hroa");
							startActivity(intent);
							// finish drops this detail screen, so Back does not return to the
							// order just grabbed.
							finish();
						} else {
							Toast.makeText(HomeRobOrderActivity.this,
									response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(HomeRobOrderActivity.this, "请求失败,请稍后尝试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog progressDialog, Bundle data) {
					dismissProgress();
					Toast.makeText(HomeRobOrderActivity.this, "访问服务器失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			// 返回数据让首页刷新
			setResult(RESULT_OK, new Intent());
			// Only this button sets RESULT_OK; the system Back key finishes without setting a
			// result.
			finish();
			break;
		case R.id.home_btn_roborder:
			// Needs only billid, so a grab can be sent even before the details have loaded.
			grabOrder();
			break;
		default:
			break;
		}
	}

}
