/*
 * Lists the user's in-progress orders in a pull-to-refresh list and, while the fragment is
 * visible, reports the device location to the server once per fix. The view is built once and
 * reused. onActivityCreated loads the list and wires the pull handlers. getMyorderList fetches the
 * orders with the stored user id and password, rebuilds the adapter, and makes each row open the
 * order's detail activity for a result, which reloads the list on return. onStart starts Baidu
 * location updates and onStop stops them; each fix is stored in App.location and uploaded by
 * uploadLocation.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.io.model.MyOrders;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.InTheOrderActivity;
import com.ry.tlogistics.app.ui.adapter.FmInTheOrderAdapter;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中
 *
 */
public class InTheOrderFragment extends Fragment implements View.OnClickListener {
	private static final int REFRESH_COMPLETE = 0X112;
	private View rootView;
	private LinearLayout hometitleimg;
	private PullToRefreshListView mListView = null;
	private SwipeRefreshLayout mSwipeLayout;
	private API mApi;
	private Gson gson;
	private FmInTheOrderAdapter mAdapter;
	private SharedPreferences sp;
	private String sp_pass;
	private String sp_userid;
	private ECProgressDialog mProgressDialog;
	private OnTitleClick listener;
	/**
	 * Backing list for the adapter, refilled in place by getMyorderList after a reload has swapped
	 * in a fresh list.
	 */
	List<MyOrders> mos = new ArrayList<MyOrders>();
	private int page = 0;
	private boolean lastPage = false;
	private static final int MYORDER_DETAIL = 0X110;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Counts location callbacks; MyLocationListener increments it once per fix.
	 */
	int cou = 0;

	/**
	 * Scan span in milliseconds passed to setScanSpan, so 60000 asks for one fix, and so one
	 * upload, per minute.
	 */
	private int uploadTime = 60000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept for the fragment's lifetime, so inflation, listener setup, the location
		// client and the preference reads happen only on the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_intheorder, container, false);

			mLocationClient = new LocationClient(getActivity().getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);

			hometitleimg = (LinearLayout) rootView.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);

			mListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
			mListView.setEmptyView(rootView.findViewById(R.id.empty_view));
			// BOTH enables pull-down, which reloads, and pull-up, which only reports the last
			// page.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (mApi == null) {
				mApi = new API(getActivity());
				gson = new Gson();
			}
			// Missing keys give empty strings, and these are sent to the server as they are.
			sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			sp_userid = sp.getString("USER_ID", "");
			sp_pass = sp.getString("USER_PASSWORD", "");

		}
		// A reused view may still be attached to its previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every reload resets page and replaces mos; a successful response refills mos.
		page = 1;
		mos = new ArrayList<MyOrders>();
		getMyorderList();

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				mos = new ArrayList<MyOrders>();
				getMyorderList();
				// The indicator is closed after about a second whatever the request does; a
				// successful or failed response runs a second FinishRefresh.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads nothing; it shows the last-page toast and closes the indicator.
				Toast.makeText(getActivity().getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
				new FinishRefresh().execute();
			}
		});

	}

	/**
	 * Sleeps about one second off the UI thread, then calls onRefreshComplete on the UI thread, so
	 * the indicator stays up briefly even when nothing is fetched.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Handles only REFRESH_COMPLETE, reloading the list and clearing the swipe indicator; other
	 * message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case REFRESH_COMPLETE:
					getMyorderList();
					mSwipeLayout.setRefreshing(false);
					break;
				}
			}
		}
	};

	/**
	 * Sends the stored credentials with the fixed argument "0"; a reply with "suc" equal to "y"
	 * carries a "bills" array that Gson turns into MyOrders objects.
	 */
	private void getMyorderList() {
		try {
			mApi.getMyOrders(sp_userid, sp_pass, "0", new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
				}

				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					try {
						// Any loading dialog is dismissed and dropped before the reply is handled;
						// the failure paths do the same.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (response.getString("suc").equals("y")) {
							// page only rises on success; each reload sets it to 1, so one
							// successful reply leaves it at 2.
							page++;
							JSONArray responsearray = response.getJSONArray("bills");
							List<MyOrders> mos_ = gson.fromJson(responsearray.toString(),
									new TypeToken<List<MyOrders>>() {
									}.getType());
							// The bills replace the orders held, in server order.
							mos.clear();
							for (int i = 0; i < mos_.size(); i++) {
								mos.add(mos_.get(i));
							}
							if (mos.size() > 0) {
								// A fresh adapter is attached on every successful load, so the row
								// click handler is re-registered against the new adapter each
								// time.
								mAdapter = new FmInTheOrderAdapter(getActivity(), mos);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent intent = new Intent(getActivity(), InTheOrderActivity.class);
										// The pull-to-refresh list counts its header row, so
										// position 1 maps to index 0 of the orders shown.
										intent.putExtra("billid", ((MyOrders) mAdapter.getItem(position - 1)).getId());
										startActivityForResult(intent, MYORDER_DETAIL);
									}
								});
							} else {
								// An empty result still gets an adapter so old rows disappear, and
								// the empty view shows the no-orders text.
								mAdapter = new FmInTheOrderAdapter(getActivity(), mos);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								TextView textView = (TextView) rootView.findViewById(R.id.empty_view);
								textView.setText("暂无进行中订单数据");
							}
							new FinishRefresh().execute();
						} else {
							// When "suc" is anything but "y", the server's "exception" text is
							// toasted and the rows on screen stay as they were; a missing
							// "exception" key falls into the catch below.
							String exception = response.getString("exception");
							Toast.makeText(getActivity().getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
							TextView textView = (TextView) rootView.findViewById(R.id.empty_view);
							textView.setText("请求失败,请稍后尝试");
						}
					} catch (JSONException e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						TextView textView = (TextView) rootView.findViewById(R.id.empty_view);
						textView.setText("请求失败,请稍后尝试");
						Toast.makeText(getActivity().getApplicationContext(), "请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					TextView textView = (TextView) rootView.findViewById(R.id.empty_view);
					textView.setText("请求失败,请稍后尝试");
					new FinishRefresh().execute();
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

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the detail activity returned an Intent; finishing without setResult
		// gives null data, and then the list is left unchanged.
		if (data != null) {
			switch (requestCode) {
			case MYORDER_DETAIL:
				page = 1;
				mos = new ArrayList<MyOrders>();
				getMyorderList();
				break;
			}
		}
	}

	/**
	 * Must be called before the title area is tapped, because onClick calls the listener directly.
	 */
	public void setOntitleClick(OnTitleClick listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hometitleimg:
			listener.titleLeftclick("");
			break;
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			App.location = location;
			cou++;
			uploadLocation(location);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Location updates start whenever the fragment becomes visible.
		initLocation();
	}

	@Override
	public void onStop() {
		// Pairs with the start in onStart, so fixes and uploads only happen while the fragment is
		// visible.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 获取位置实例化
	 */
	private void initLocation() {
		// Requests high accuracy, gcj02 coordinates, one fix per uploadTime, GPS on, and an
		// address, which uploadLocation needs for getAddrStr.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式 Hight_Accuracy
																// 高精度;Battery_Saving
																// 低功耗;Device_Sensors
																// 仅使用设备(gps)
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(uploadTime);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void uploadLocation(BDLocation location) {
		// Only GPS fixes and network fixes are told apart; any other location type is sent as 0.
		int loctype = 0; // 定位方式   0代表gps定位，1代表网络定位
		if (location.getLocType() == BDLocation.TypeGpsLocation) { //gps定位
			loctype = 0;
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			loctype = 1;
		}
		try {
			// A fix with no address string makes URLEncoder.encode throw; the catch below prints
			// it and that fix is not sent.
			mApi.uploadLocation(sp_userid, location.getLongitude(), location.getLatitude(), loctype,
					URLEncoder.encode(location.getAddrStr(), "utf-8"), new APICallback() {
						@Override
						public void onstart(ProgressDialog progressDialog) {

						}

						@Override
						public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
							try {
								// When "suc" is not "y", a generic failure toast is shown; if
								// "err" is also missing, getString throws and the request-failed
								// toast appears instead.
								if (!response.getString("suc").equals("y")) {
									response.getString("err");
									Toast.makeText(getActivity().getApplicationContext(), "自动定位失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getActivity().getApplicationContext(), "请求失败,请稍后尝试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
