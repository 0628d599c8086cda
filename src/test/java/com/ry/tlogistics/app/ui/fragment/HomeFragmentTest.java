/*
 * Drives the home order list of MainActivity against a freshly started server. It covers row texts
 * and distances, paging by pulling up, reloading by pulling down, the notice line, and the notice
 * rotation after the activity comes back. It also checks that the list is empty once every order
 * has been grabbed. Rows are read through orders(), and every asynchronous answer is waited for
 * with StandIn.await before anything is asserted.
 */
package com.ry.tlogistics.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.HomeRobOrderActivity;
import com.ry.tlogistics.app.ui.activity.MainActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** The orders the list holds (the library adds a header and a footer row). */
	private static ListAdapter orders(ListView list) {
		// When header or footer views are present, ListView wraps the real adapter in a
		// HeaderViewListAdapter; the unwrapped adapter counts only order rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void listPagesWithDistancesPullsAndShowsNotices() throws Exception {
		// The GPS fix is set before the activity is built, so the first page's distances are
		// measured from this point; order 1001 is expected at 0.0 km.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.6685);
		here.setLatitude(34.7893);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		server = StandIn.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView view = (PullToRefreshListView) main.findViewById(R.id.listView);
		ListView list = view.getRefreshableView();
		// The null check comes first because the adapter may not be set yet the first time the
		// condition is tested.
		StandIn.await(() -> list.getAdapter() != null && orders(list).getCount() == 5);
		View row = orders(list).getView(0, null, list);
		assertEquals("1001", ((TextView) row.findViewById(R.id.fm_home_list_item_billid)).getText().toString());
		assertEquals("距离出发点0.0km", ((TextView) row.findViewById(R.id.fm_home_list_item_mile)).getText().toString());
		TextView notice = (TextView) main.findViewById(R.id.fm_home_notice_textview);
		StandIn.await(() -> "司机师傅请注意：装货前核对货物件数，签收后上传回单。".equals(notice.getText().toString()));
		// Position 1, not 0: the header row takes position 0, so position 1 is the first order,
		// 1001, whose id must travel in the billid extra.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeRobOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("billid"));

		// A negative pull loads the next page: 5 rows grow to 10, then to 12, and then a last-page
		// toast appears. The positive pull at the end reloads only the first 5.
		StandIn.pull(view, -1000);
		StandIn.await(() -> orders(list).getCount() == 10);
		StandIn.pull(view, -1000);
		StandIn.await(() -> orders(list).getCount() == 12);
		StandIn.pull(view, -1000);
		StandIn.await(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.pull(view, 1000);
		StandIn.await(() -> orders(list).getCount() == 5);
	}

	@Test
	public void noticesRotateAgainWhenTheScreenComesBack() throws Exception {
		server = StandIn.startServer();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView notice = (TextView) main.get().findViewById(R.id.fm_home_notice_textview);
		StandIn.await(() -> "司机师傅请注意：装货前核对货物件数，签收后上传回单。".equals(notice.getText().toString()));
		// The notice must then advance to the second text, which requires the rotation to start
		// again after resume.
		main.pause().stop().restart().start().resume();
		StandIn.await(() -> "本周起夜间订单加收20%运费，详见资费说明。".equals(notice.getText().toString()));
	}

	@Test
	public void pullingDownOnceEveryOrderIsTakenEmptiesTheList() throws Exception {
		server = StandIn.startServer();
		StandIn.login("13800000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView view = (PullToRefreshListView) main.findViewById(R.id.listView);
		ListView list = view.getRefreshableView();
		StandIn.await(() -> list.getAdapter() != null && orders(list).getCount() == 5);
		SharedPreferences sp = main.getSharedPreferences("userInfo", 0);
		int[] taken = { 0 };
		// Grabs all twelve ids the paging test reached, using the id and password the login saved.
		for (int id = 1001; id <= 1012; id++) {
			new API(main).grabOrder(sp.getString("USER_ID", ""), sp.getString("USER_PASSWORD", ""), "" + id,
					new APICallback() {
						@Override
						public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
							taken[0]++;
						}
					});
		}
		// All twelve answers must arrive before the refresh; otherwise the reloaded page could
		// still list open orders.
		StandIn.await(() -> taken[0] == 12);
		StandIn.pull(view, 1000);
		StandIn.await(() -> orders(list).getCount() == 0);
		// With no rows left, the list's empty view must show the no-order-data text.
		assertEquals("暂无订单数据", StandIn.text(main, R.id.empty_view));
	}
}
