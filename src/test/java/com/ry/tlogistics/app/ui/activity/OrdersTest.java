/*
 * Follows orders through the app against the server. A user grabs a new order from the home list,
 * loads and completes it in InTheOrderActivity, and then finds it in the history. A second grab of
 * the same order is refused, and a cancelled order returns to the home list. Opening the
 * in-progress list uploads the device's location fix. Screens are built from the intents the
 * previous screen started, and their results are delivered back with receiveResult. The list
 * helpers read whichever pull-to-refresh list the current fragment shows, and firstId and act wait
 * on it to fill before acting.
 */
package com.ry.tlogistics.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.io.model.HistoryOrders;
import com.ry.tlogistics.app.io.model.MyOrders;
import com.ry.tlogistics.app.io.model.NewOrders;

import stubserver.StubServer;

/** Grabbing an order, carrying it (load, complete, cancel) and the lists that show it. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** The list of the fragment shown in main. */
	private static ListView list(Activity main) {
		// Every order page uses a PullToRefreshListView with the same id; the plain ListView
		// inside it is what holds the adapter.
		return ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Whether the list holds orders (beside the pull-to-refresh header and footer). */
	private static boolean filled(ListView list) {
		// The adapter's count includes the header and footer views, so only a count above them
		// means orders have loaded.
		return list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	/** Waits until the list holds orders; returns the id of the order in the first row. */
	private static String firstId(Activity main) {
		StandIn.await(() -> filled(list(main)));
		Object o = list(main).getAdapter().getItem(1); // row 0 is the pull-to-refresh header
		// Rows hold NewOrders on the home page, MyOrders in the in-progress list and HistoryOrders
		// in the history, so the type decides which getId applies.
		return o instanceof NewOrders ? ((NewOrders) o).getId()
				: o instanceof MyOrders ? ((MyOrders) o).getId() : ((HistoryOrders) o).getId();
	}

	/** Clicks the first row of the list; returns the start of the screen it opens. */
	private static IntentForResult clickFirst(Activity main) {
		firstId(main);
		// Position 1 is the first order, past the pull-to-refresh header.
		list(main).performItemClick(null, 1, 0);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Opens the in-progress order of the first row, waits for its detail, clicks a control. */
	private static void act(Activity main, int control, String statusBefore) {
		IntentForResult open = clickFirst(main);
		InTheOrderActivity detail = Robolectric.buildActivity(InTheOrderActivity.class, open.intent).setup().get();
		// The detail loads asynchronously, so the control is clicked only once the status text
		// shows the expected state.
		StandIn.await(() -> statusBefore.equals(StandIn.text(detail, R.id.activity_intheorder_statusdesc)));
		detail.findViewById(control).performClick();
		StandIn.await(detail::isFinishing);
		assertNotNull(shadowOf(detail).getResultIntent());
		// The result goes back to main as though the detail had returned to it, which makes the
		// list reload.
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
	}

	@Test
	public void grabbedOrderIsLoadedCompletedAndShownInTheHistory() throws Exception {
		server = StandIn.startServer();
		StandIn.login("13800000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Order 1001 heads the home list for this user.
		assertEquals("1001", firstId(main));
		IntentForResult open = clickFirst(main);
		assertEquals(HomeRobOrderActivity.class.getName(), open.intent.getComponent().getClassName());
		HomeRobOrderActivity rob = Robolectric.buildActivity(HomeRobOrderActivity.class, open.intent).setup().get();
		StandIn.await(() -> "张先生".equals(StandIn.text(rob, R.id.activity_homeroborder_name)));
		assertEquals("家具", StandIn.text(rob, R.id.activity_homeroborder_goodsname));
		assertEquals("9", StandIn.text(rob, R.id.activity_homeroborder_mile_));
		assertEquals("120", StandIn.text(rob, R.id.activity_homeroborder_price));
		rob.findViewById(R.id.home_btn_roborder).performClick();
		// A successful grab finishes the grab screen and starts MainActivity on the in-progress
		// list.
		StandIn.await(rob::isFinishing);

		// the in-progress list, reached through MainActivity's "hroa" branch
		Intent next = shadowOf(rob).getNextStartedActivity();
		assertEquals("hroa", next.getStringExtra("pagetype"));
		MainActivity mine = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("1001", firstId(mine));
		// a row tapped while a pull-down's reload is on its way opens the order it shows
		StandIn.pull((PullToRefreshListView) mine.findViewById(R.id.listView), 1000);
		list(mine).performItemClick(null, 1, 0);
		Intent shown = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals("1001", shown.getStringExtra("billid"));
		InTheOrderActivity detail = Robolectric.buildActivity(InTheOrderActivity.class, shown).setup().get();
		// A freshly grabbed order offers the load action first.
		StandIn.await(() -> "装货".equals(StandIn.text(detail, R.id.home_btn_orderchangestatus)));
		assertEquals("13900000101", StandIn.text(detail, R.id.activity_intheorder_endlinkphone));
		detail.findViewById(R.id.intheorder_call_endlinkphone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the end contact's number directly with ACTION_CALL.
		assertEquals("tel:13900000101", call.getDataString());

		// Load: before it the status reads accepted, and after it the list row's status turns to
		// loaded.
		act(mine, R.id.home_btn_orderchangestatus, "已接单");
		StandIn.await(() -> filled(list(mine))
				&& "已装货".equals(((MyOrders) list(mine).getAdapter().getItem(1)).getStatus()));
		act(mine, R.id.home_btn_orderchangestatus, "已装货");
		// Completing the order empties the in-progress list, which then shows its empty-view text.
		StandIn.await(() -> "暂无进行中订单数据".equals(StandIn.text(mine, R.id.empty_view)));

		// the history, opened from the drawer
		ListView drawer = (ListView) mine.findViewById(R.id.left_drawerone);
		// Drawer row 3 opens the history page.
		drawer.performItemClick(null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1001", firstId(mine));
		list(mine).performItemClick(null, 1, 0);
		Intent history = shadowOf(mine).getNextStartedActivity();
		HistoryOrderActivity done = Robolectric.buildActivity(HistoryOrderActivity.class, history).setup().get();
		StandIn.await(() -> "(已完成)".equals(StandIn.text(done, R.id.activity_history_statusdesc)));
		assertEquals("张先生", StandIn.text(done, R.id.activity_history_name));
		assertEquals("王女士", StandIn.text(done, R.id.activity_history_endlinkman));
	}

	@Test
	public void staleGrabIsRefusedAndACancelledOrderIsOpenAgain() throws Exception {
		server = StandIn.startServer();
		StandIn.login("13800000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both intents open the same first order, so the second screen shows an order that is
		// about to be taken.
		IntentForResult first = clickFirst(main), second = clickFirst(main);
		HomeRobOrderActivity rob = Robolectric.buildActivity(HomeRobOrderActivity.class, first.intent).setup().get();
		HomeRobOrderActivity stale = Robolectric.buildActivity(HomeRobOrderActivity.class, second.intent).setup().get();
		rob.findViewById(R.id.home_btn_roborder).performClick();
		StandIn.await(rob::isFinishing);
		stale.findViewById(R.id.home_btn_roborder).performClick();
		// The second grab is refused with a toast, and that screen stays open.
		StandIn.await(() -> "该订单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());

		// back from the detail, the home list reloads without the grabbed order
		stale.findViewById(R.id.return_back).performClick();
		assertTrue(stale.isFinishing());
		shadowOf(main).receiveResult(second.intent, Activity.RESULT_OK, shadowOf(stale).getResultIntent());
		// The home list reloads after the result, and order 1001, now grabbed, no longer heads it.
		StandIn.await(() -> "1002".equals(firstId(main)));

		// MainActivity is started from the intent the successful grab started, which opens the
		// in-progress list.
		MainActivity mine = Robolectric.buildActivity(MainActivity.class, shadowOf(rob).getNextStartedActivity())
				.setup().get();
		act(mine, R.id.text_cancel_order, "已接单");
		StandIn.await(() -> "暂无进行中订单数据".equals(StandIn.text(mine, R.id.empty_view)));
		((ListView) mine.findViewById(R.id.left_drawerone)).performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1001", firstId(mine));
	}

	@Test
	@Config(shadows = StandIn.AddressGeocoder.class)
	public void inProgressListUploadsTheDevicesFix() throws Exception {
		server = StandIn.startServer();
		StandIn.login("13800000001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// Fine location permission is granted, so the app may read the last known fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.7893);
		fix.setLongitude(113.6685);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The "hroa" page type opens MainActivity straight on the in-progress list, whose opening
		// triggers the upload.
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pagetype", "hroa")).setup();
		StandIn.await(() -> server.lastLocation("1") != null);
		Map<String, String> kept = server.lastLocation("1");
		// The coordinates travel as strings, so they are compared within a tolerance of 1e-6.
		assertEquals(113.6685, Double.parseDouble(kept.get("lng")), 1e-6);
		assertEquals(34.7893, Double.parseDouble(kept.get("lat")), 1e-6);
		assertEquals("1", kept.get("loctype"));
		assertEquals(StandIn.AddressGeocoder.ADDRESS, kept.get("addr"));
	}
}
