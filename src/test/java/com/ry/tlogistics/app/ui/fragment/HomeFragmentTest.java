package com.ry.tlogistics.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.StandIn;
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
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Drags the list by dy pixels as a finger does until it refreshes: up (dy < 0) at its end, down at its top. */
	private static void pull(PullToRefreshListView view, int dy) {
		StandIn.await(() -> !view.isRefreshing());
		float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 1 : 1;
		for (int drag = 0; drag < 8 && !view.isRefreshing(); drag++) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 20; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
			}
			// held still before lifting, so that the list does not fling on
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
		}
	}

	@Test
	public void listPagesWithDistancesPullsAndShowsNotices() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.6685);
		here.setLatitude(34.7893);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		server = StandIn.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView view = (PullToRefreshListView) main.findViewById(R.id.listView);
		ListView list = view.getRefreshableView();
		StandIn.await(() -> list.getAdapter() != null && orders(list).getCount() == 5);
		View row = orders(list).getView(0, null, list);
		assertEquals("1001", ((TextView) row.findViewById(R.id.fm_home_list_item_billid)).getText().toString());
		assertEquals("距离出发点0.0km", ((TextView) row.findViewById(R.id.fm_home_list_item_mile)).getText().toString());
		TextView notice = (TextView) main.findViewById(R.id.fm_home_notice_textview);
		StandIn.await(() -> "司机师傅请注意：装货前核对货物件数，签收后上传回单。".equals(notice.getText().toString()));
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeRobOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("billid"));

		pull(view, -1000);
		StandIn.await(() -> orders(list).getCount() == 10);
		pull(view, -1000);
		StandIn.await(() -> orders(list).getCount() == 12);
		pull(view, -1000);
		StandIn.await(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		pull(view, 1000);
		StandIn.await(() -> orders(list).getCount() == 5);
	}
}
