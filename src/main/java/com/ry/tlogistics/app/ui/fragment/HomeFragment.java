/*
 * Shows the home screen: a paged list of new orders fetched from the server, with pull-to-refresh
 * at both ends, and a notice banner that rotates through notices. Every page request sends the
 * user id and password from the "userInfo" preferences, plus longitude and latitude when
 * App.location holds a fix. Results build up in nos, while page and lastPage track paging; a
 * pull-down, or a return from the order detail screen, starts again from page 1. Notices are
 * fetched once; then a background thread posts a tick every four seconds to a main-thread handler,
 * and onStart and onStop switch it through the running flag. Tapping an order opens
 * HomeRobOrderActivity for a result.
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
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.io.model.NewOrders;
import com.ry.tlogistics.app.io.model.Notice;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.HomeRobOrderActivity;
import com.ry.tlogistics.app.ui.adapter.FmHomeAdapter;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.AutoTextView;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * 轮询公告字段 以及handler定时发送
	 */

	private AutoTextView fm_home_notice_textview;

	/**
	 * 回调接口
	 */
	private OnTitleClick listener;
	/**
	 * Credentials are read once, when the view is first built, and reused for every order request.
	 */
	private SharedPreferences sp;
	private String sp_userid;
	private String sp_pass;
	private Gson gson;
	private LinearLayout hometitleimg;

	private PullToRefreshListView mListView = null;
	private View rootView;

	private FmHomeAdapter mAdapter;

	/**
	 * Request code for the order detail screen; onActivityResult matches on it to reload the list.
	 */
	private static final int MYORDER_DETAIL = 0x110;

	// 请求网络加载dialog
	private ECProgressDialog mProgressDialog;

	private API mApi;
	/**
	 * All orders loaded so far. Each successful page is appended here, and a refresh swaps in a
	 * new empty list so old orders are not kept.
	 */
	List<NewOrders> nos=new ArrayList<NewOrders>();

	/**
	 * Number of the next page to request. It is set to 1 before the first load and goes up after
	 * each successful response, so once page 1 has loaded a pull-up asks for page 2.
	 */
	private int page = 0;
	private int pageSize = 5;

	/**
	 * Copied from the server's bills.lastPage; while true, a pull-up only shows a toast and
	 * requests nothing.
	 */
	private boolean lastPage = false;

	private static final int REFRESH_COMPLETE = 0X112;

	// 百度定位
	private LocationClient mLocationClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once and then kept, so the list, adapter and fields survive when
		// onCreateView runs again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_home, container, false);
			// 获取百度定位
			mLocationClient = ((App) getActivity().getApplication()).mLocationClient;
			hometitleimg = (LinearLayout) rootView.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);
			fm_home_notice_textview = (AutoTextView) rootView.findViewById(R.id.fm_home_notice_textview);
			mListView = (PullToRefreshListView) rootView
					.findViewById(R.id.listView);
			mListView.setEmptyView(rootView.findViewById(R.id.empty_view));
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			// Gson is created together with the API, and both response parsers use it, so it must
			// exist before any callback arrives.
			if (mApi == null) {
				mApi = new API(this.getActivity());
				gson = new Gson();
			}

			sp = getActivity().getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// getString returns the "" default when the key is missing; the ternary also turns a
			// stored null into an empty string.
			sp_userid = sp.getString("USER_ID", "") == null ? "" : sp
					.getString("USER_ID", "");
			sp_pass = sp.getString("USER_PASSWORD", "") == null ? "" : sp
					.getString("USER_PASSWORD", "");
		}
		// Runs on every onCreateView and restarts the location client that onStop stopped.
		initLocation();
		// The kept view may still hang under its previous container. Android rejects adding a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 首页网络请求
		page = 1;
		// The first load always starts at page 1.
		getHomeList();
		//初始化公告
		nscount=0;
		// Notices are loaded once here; the rotation thread is started only after they arrive.
		getNsList();
		// 设置下拉刷新监听器
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The "last updated" label shows the date and time of this pull.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A pull-down restarts paging: page 1, lastPage cleared, and a fresh list,
						// so the next response replaces the orders rather than adding to them.
						page = 1;
						lastPage = false;
						nos=new ArrayList<NewOrders>();
						getHomeList();


					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Once the last page is reached, no request is made and the indicator is
						// simply closed after FinishRefresh's delay.
						if (lastPage) {
							Toast.makeText(getActivity()
									.getApplicationContext(), "已经是最后一页",
									Toast.LENGTH_SHORT).show();
							new FinishRefresh().execute();
						} else {
							getHomeList();
							new FinishRefresh().execute();
						}

					}

				});

	}

	/**
	 * 初始化lociton
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(0);
		option.setIsNeedAddress(false);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		// Options must be set before start; requestLocation then asks the started client for a
		// location.
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取之后刷新界面
		if (data != null) {
			// The list reloads from page 1 only when the detail screen returned data for the
			// MYORDER_DETAIL request; the result code is not checked.
			switch (requestCode) {
			case MYORDER_DETAIL:
				page = 1;
				lastPage = false;
				nos=new ArrayList<NewOrders>();
				getHomeList();
				break;

			default:
				break;
			}
		}

		
	}

	@Override
	public void onStart() {
		super.onStart();
		// The notice rotation that onStop ended goes on again, in a new thread once the old one has ended.
		running = true;
		if (rotation != null && !rotation.isAlive()) {
			rotation = new Thread(r);
			rotation.start();
		}
	}

	@Override
	public void onStop() {
		// Clearing running makes the rotation loop end after its current sleep, and onStart can
		// then begin a new thread.
		running=false;
		mLocationClient.stop();
		super.onStop();
	}

	// 获取首页订单列表
	private void getHomeList() {
		// The two branches differ only in whether App.location's longitude and latitude go with
		// the request; their callbacks handle the response the same way.
		if(App.location==null){
			try {
				mApi.getNewOrders(sp_userid, sp_pass, page, pageSize,
						new APICallback() {
	
							@Override
							public void onstart(ProgressDialog progressDialog) {
	
							}
	
							@Override
							public void onSucess(JSONObject response, ProgressDialog progressDialog,Bundle data) {
								try {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									// On "y" the page counter moves forward and lastPage is taken
									// from bills. The orders in bills.list are parsed into
									// NewOrders and appended to nos.
									if (response.getString("suc").equals("y")) {
										page += 1;
										JSONArray responsearray = response
												.getJSONObject("bills")
												.getJSONArray("list");
										lastPage = response.getJSONObject("bills")
												.getBoolean("lastPage");
										List<NewOrders> nosresult = gson.fromJson(
												responsearray.toString(),
												new TypeToken<List<NewOrders>>() {
												}.getType());
										for (int i = 0; i < nosresult.size(); i++) {
											nos.add(nosresult.get(i));
										}
										// A new adapter is built over the whole list for every
										// page, and the click listener is attached again.
										if (nos.size() > 0) {
											mAdapter = new FmHomeAdapter(getActivity(),
													nos);
											mListView.setAdapter(mAdapter);
											mAdapter.notifyDataSetChanged();
											mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent,
																		View view, int position, long id) {
													// The list reports positions one ahead of the
													// adapter index, so tapping position 1 opens adapter
													// item 0.
													int pos=position-1;
													 Intent intent = new Intent(
													 getActivity(),
															 HomeRobOrderActivity.class);
													 intent.putExtra("billid", ((NewOrders) mAdapter.getItem(pos)).getId());
													 intent.putExtra("dist", ((NewOrders) mAdapter.getItem(pos)).getDist());
													 startActivityForResult(intent,
													 MYORDER_DETAIL);
												}
											});
										} else {
											// With no orders at all, an adapter over the empty
											// list is still set, so the empty view shows the
											// no-orders text.
											mAdapter = new FmHomeAdapter(getActivity(), nos);
											mListView.setAdapter(mAdapter);
											((TextView) rootView
													.findViewById(R.id.empty_view))
													.setText("暂无订单数据");
	
										}
	
									} else {
										// Any other "suc" value carries a server message under
										// "exception", which is shown as a toast.
										String exception = response
												.getString("exception");
										Toast.makeText(
												getActivity().getApplicationContext(),
												exception, Toast.LENGTH_SHORT).show();
										((TextView) rootView.findViewById(R.id.empty_view))
												.setText("请求失败,请稍后尝试");
									}
									// The refresh indicator is closed in every case that gets
									// here.
									new FinishRefresh().execute();
								} catch (JSONException e) {
									// A missing key or a wrong type in the response ends up here,
									// and the list shows the failure text.
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									((TextView) rootView.findViewById(R.id.empty_view))
											.setText("请求失败,请稍后尝试");
									Toast.makeText(getActivity().getApplicationContext(),
											"请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
								}
							}
	
							@Override
							public void onFailure(String errmes, ProgressDialog progressDialog,Bundle data) {
								((TextView) rootView.findViewById(R.id.empty_view))
										.setText("请求失败,请稍后尝试");
								new FinishRefresh().execute();
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
	
						});
			} catch (Exception e) {
				e.printStackTrace();
			}}else{
			try {
				// Same handling as the branch without a location, with the coordinates added to
				// the request.
				mApi.getNewOrders(sp_userid, sp_pass, page, pageSize,App.location.getLongitude(),App.location.getLatitude(),
						new APICallback() {
	
							@Override
							public void onstart(ProgressDialog progressDialog) {
	
							}
	
							@Override
							public void onSucess(JSONObject response, ProgressDialog progressDialog,Bundle data) {
	
								try {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
									if (response.getString("suc").equals("y")) {
										page += 1;
										JSONArray responsearray = response
												.getJSONObject("bills")
												.getJSONArray("list");
										lastPage = response.getJSONObject("bills")
												.getBoolean("lastPage");
										List<NewOrders> nosresult = gson.fromJson(
												responsearray.toString(),
												new TypeToken<List<NewOrders>>() {
												}.getType());
										for (int i = 0; i < nosresult.size(); i++) {
											nos.add(nosresult.get(i));
										}
										if (nos.size() > 0) {
											mAdapter = new FmHomeAdapter(getActivity(),
													nos);
											mListView.setAdapter(mAdapter);
											mAdapter.notifyDataSetChanged();
											mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent,
																		View view, int position, long id) {
													int pos=position-1;
													Intent intent = new Intent(
														getActivity(),
														HomeRobOrderActivity.class);
													intent.putExtra("billid", ((NewOrders) mAdapter.getItem(pos)).getId());
													intent.putExtra("dist", ((NewOrders) mAdapter.getItem(pos)).getDist());
													startActivityForResult(intent,
														MYORDER_DETAIL);
												}
											});
										} else {
											mAdapter = new FmHomeAdapter(getActivity(), nos);
											mListView.setAdapter(mAdapter);
											((TextView) rootView
													.findViewById(R.id.empty_view))
													.setText("暂无订单数据");
	
										}
	
									} else {
										String exception = response
												.getString("exception");
										Toast.makeText(
												getActivity().getApplicationContext(),
												exception, Toast.LENGTH_SHORT).show();
										((TextView) rootView.findViewById(R.id.empty_view))
												.setText("请求失败,请稍后尝试");
									}
									new FinishRefresh().execute();
								} catch (JSONException e) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
	
									((TextView) rootView.findViewById(R.id.empty_view))
											.setText("请求失败,请稍后尝试");
									Toast.makeText(getActivity().getApplicationContext(),
											"请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
								}
							}
	
							@Override
							public void onFailure(String errmes, ProgressDialog progressDialog,Bundle data) {
								((TextView) rootView.findViewById(R.id.empty_view))
										.setText("请求失败,请稍后尝试");
								new FinishRefresh().execute();
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
	
							}
	
						});
	
			} catch (Exception e) {
				e.printStackTrace();
			}}
		// Scheduled here as well, apart from the callbacks, so the indicator is closed even when
		// the request call throws.
		new FinishRefresh().execute();
	}

	/**
	 * 首页Notice列表
	 */
	private List<Notice> nslist = new ArrayList<Notice>();
	private void getNsList() {
		try {
			mApi.getNotices( new APICallback(){
				@Override
				public void onstart(ProgressDialog progressDialog) {
				}
				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					try {
						if (response.getString("suc").equals("y")) {
							JSONArray responsearray = response
									.getJSONArray("news");
							// A successful response replaces the whole notice list.
							nslist = gson.fromJson(
									responsearray.toString(),
									new TypeToken<List<Notice>>() {
									}.getType());
							// Each successful load starts its own rotation thread; onStart starts
							// a new one only when the old one has ended.
							rotation = new Thread(r);
							rotation.start();
						}
					}catch (JSONException e) {
						Toast.makeText(getActivity().getApplicationContext(),
								"请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					((TextView) rootView.findViewById(R.id.empty_view))
							.setText("请求失败,请稍后尝试");

				}
				
			} );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	private int nscount=0;
	private boolean running=true;
	private Thread rotation;
	/**
	 * 定时轮播公告的runnable
	 */
	private Runnable r=new Runnable() {

		@Override
		public void run() {
			while (running) {
				// Only a signal is sent; the handler does the view work on the main thread.
				handler.sendEmptyMessage(0);
				try {
					// One notice every 4000 ms; an interrupt only logs and the loop keeps going
					// while running is true.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 定时轮播公告的handler
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 没有公告时不轮播
			if(nslist.isEmpty()){
				return;
			}
			// The index wraps around; with 3 notices the banner shows 0, 1, 2, then 0 again. The
			// check also covers a list that shrank on reload.
			if(nscount>=nslist.size()){
				nscount=0;
			}
			// next() is called before the new text is set, so the AutoTextView moves on to its
			// next child first.
			fm_home_notice_textview.next();
			fm_home_notice_textview.setText(nslist.get(nscount).getInfo());
			nscount++;
		}
	};
	
	/**
	 * onclick 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hometitleimg:
			// The listener comes from setOntitleClick and is not checked for null here.
			listener.titleLeftclick("");
			break;

		default:
			break;
		}
	}
	/**
	 * 回调函数获取对象
	 * @param onclick
	 */
	public void setOntitleClick(OnTitleClick onclick) {
		this.listener = onclick;
	}
	/**
	 * 刷新AsyncTask
	 *
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits one second, so onRefreshComplete runs after that delay even when the data
				// comes back at once.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, which the list's refresh call requires.
			mListView.onRefreshComplete();
		}

	}

}
