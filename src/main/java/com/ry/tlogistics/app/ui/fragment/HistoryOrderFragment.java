/*
 * Shows a paged, pull-to-refresh list of the user's history orders and opens a detail screen when
 * a row is tapped. The user id and password stored in the "userInfo" SharedPreferences are sent
 * with every page request. getHistoryList parses a successful response with Gson, appends the page
 * to htos and binds a new adapter over the whole list. Pull-down resets to page 1 with an empty
 * list, and pull-up asks for the next page unless lastPage is set. FinishRefresh closes the
 * refresh indicator, and title taps go to the OnTitleClick registered through setOntitleClick.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.HistoryOrders;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.HistoryOrderActivity;
import com.ry.tlogistics.app.ui.adapter.FmHistoryAdapter;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderFragment extends Fragment implements View.OnClickListener {
	private FmHistoryAdapter mAdapter;
	private API mApi;
	private Gson gson;

	private SharedPreferences sp;
	private String sp_userid, sp_pass;
	private View rootView;
	private PullToRefreshListView mListView = null;

	private static final int REFRESH_COMPLETE = 0X112;
	private ECProgressDialog mProgressDialog;
	private LinearLayout hometitleimg;
	/**
	 * Holds every page loaded so far. A reset assigns a new list rather than clearing this one, so
	 * an adapter already bound keeps its old rows until a new adapter is set.
	 */
	List<HistoryOrders> htos = new ArrayList<HistoryOrders>();

	private OnTitleClick listener;

	/**
	 * One-based number of the next page to request. It stays 0 until onActivityCreated sets it to
	 * 1, and only a successful response increments it, so a failed request is retried with the
	 * same number.
	 */
	private int page = 0;
	/**
	 * Copied from the server's bills.lastPage flag; it blocks further pull-up loads.
	 */
	private boolean lastPage = false;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 第一次时view为null
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_history, container, false);
			hometitleimg = (LinearLayout) rootView.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);
			mListView = (PullToRefreshListView) rootView
					.findViewById(R.id.listView);
			mListView.setEmptyView(rootView.findViewById(R.id.empty_view));
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			// mApi and gson are created together, so gson is set whenever mApi is.
			if (mApi == null) {
				mApi = new API(getActivity());
				gson = new Gson();
			}
			sp = this.getActivity().getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// Missing credentials become empty strings and are still sent with the request.
			sp_userid = sp.getString("USER_ID", "");
			sp_pass = sp.getString("USER_PASSWORD", "");
		}

		// Detach the cached view from its previous parent before reusing it
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached view may still be attached to its old container, and adding a view that already
		// has a parent throws IllegalStateException.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each activity creation starts again from page 1 with a new, empty list.
		page = 1;
		lastPage = false;
		htos = new ArrayList<HistoryOrders>();
		getHistoryList();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				page = 1;
				lastPage = false;
				htos = new ArrayList<HistoryOrders>();
				getHistoryList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// On the last page nothing is requested; the toast shows and the indicator is
				// closed.
				if(lastPage){
					Toast.makeText(getActivity().getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					new FinishRefresh().execute();
				}else{
					getHistoryList();
					new FinishRefresh().execute();
				}
			}
		});

	}

	/**
	 * Loads the current page of history orders and appends it to the list.
	 */
	private void getHistoryList() {
		try {
			// For example, page 2 with pageSize 10 asks for the second batch of ten orders.
			mApi.getHistoryOrders(sp_userid, sp_pass,page+"",pageSize+"", new APICallback() {

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog progressDialog, Bundle data) {
					try {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A "suc" value of "y" marks success; any other value shows the server's
						// "exception" text in a toast.
						if(response.getString("suc").equals("y")){
							// For example, a successful page 1 sets page to 2, so the next pull-up
							// requests page 2.
							page+=1;
							JSONArray responsearray = response.getJSONObject("bills").getJSONArray("list");
							lastPage = response.getJSONObject("bills").getBoolean("lastPage");
							List<HistoryOrders> nosresult = gson.fromJson(
									responsearray.toString(),
									new TypeToken<List<HistoryOrders>>() {
									}.getType());
							
							for(int i=0;i<nosresult.size();i++){
								htos.add(nosresult.get(i));
							}
							if (htos.size()>0) {
								// A new adapter is built over the full accumulated list on every
								// page, not only over the new rows.
								mAdapter = new FmHistoryAdapter(getActivity(),htos);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(getActivity(),
												HistoryOrderActivity.class);
										// The pull-to-refresh list puts its header row at position
										// 0, so the first order arrives as position 1.
										intent.putExtra("billid", ((HistoryOrders) mAdapter.getItem(position-1)).getId());
										startActivity(intent);
									}
							
								});

							} else {
								// With no orders the adapter is still set so the list shows the
								// empty view with its text.
								mAdapter = new FmHistoryAdapter(getActivity(),htos);
								mListView.setAdapter(mAdapter);
								((TextView) rootView.findViewById(R.id.empty_view)).setText("暂无历史订单数据");
							}
						}else{
							String exception = response.getString("exception");
							Toast.makeText(getActivity().getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
							((TextView) rootView.findViewById(R.id.empty_view)).setText("请求失败,请稍后尝试");
						}
						// Runs on success and on a server-side error alike, so the refresh
						// indicator is always closed.
						new FinishRefresh().execute();
						} catch (JSONException e) {
							// Missing keys or malformed JSON end here; page and lastPage keep
							// their current values.
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							((TextView) rootView.findViewById(R.id.empty_view)).setText("请求失败,请稍后尝试");
							Toast.makeText(getActivity().getApplicationContext(), "请求失败,请稍后尝试", Toast.LENGTH_SHORT).show();
							new FinishRefresh().execute();
						}
				}

				@Override
				public void onstart(ProgressDialog progressDialog) {
					// The blocking dialog appears only for the first page; later pages rely on the
					// list's own loading indicator.
					if(page==1){
						mProgressDialog = new ECProgressDialog(getActivity());
						mProgressDialog.setPressText("");
						mProgressDialog.show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog progressDialog, Bundle data) {
					// A transport failure leaves page, lastPage and htos unchanged.
					new FinishRefresh().execute();
					((TextView) rootView.findViewById(R.id.empty_view)).setText("请求失败,请稍后尝试");
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onClick calls listener without a null check, so this must be called before the title can be
	 * tapped.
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
		default:
			break;
		}
	}

	/**
	 * Waits one second on a worker thread, then closes the refresh indicator.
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
			// onPostExecute runs on the UI thread, which is where the list view may be changed.
			mListView.onRefreshComplete();
		}
	}
	
}
