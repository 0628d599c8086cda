/*
 * Checks MainActivity's drawer and keys while logged out. Drawer rows switch fragments or open the
 * login screen for a result. The menu key and the title image toggle the drawer, and back closes
 * only when pressed twice within a second. With no active network, a dialog offers the wireless
 * settings. Each test starts the server and keeps it in the field for the @After to stop.
 * drawerOpen and page pump the main looper, because drawer movement and fragment transactions only
 * take effect as it runs.
 */
package com.ry.tlogistics.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.ui.fragment.AlertpayFragment;
import com.ry.tlogistics.app.ui.fragment.HomeFragment;
import com.ry.tlogistics.app.ui.fragment.SettingFragment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Whether the drawer is open once it has settled: frames pass and are drawn, which moves the drawer. */
	private static boolean drawerOpen(MainActivity main) {
		View d = main.findViewById(R.id.left_drawerone);
		DrawerLayout dl = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View decor = main.getWindow().getDecorView();
		// A bitmap the size of the decor view to draw into, because the drawer's position only
		// moves as frames are drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Ten frames of 100 ms give the drawer a second to settle before its state is read.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			decor.draw(canvas);
		}
		return dl.isDrawerOpen(d);
	}

	private static Fragment page(MainActivity main) {
		// Idling first runs any pending fragment transaction, so the fragment returned is the one
		// just chosen.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
	}

	@Test
	public void drawerRowsOpenTheirPagesOrTheLoginWhileLoggedOut() throws Exception {
		server = StandIn.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		ListView rows = (ListView) main.findViewById(R.id.left_drawerone);
		// Looked up through the list, so this finds the header row's name view.
		assertEquals("您还未登录", ((TextView) rows.findViewById(R.id.fm_home_list_item_name)).getText().toString());

		rows.performItemClick(null, 6, 6);
		AlertpayFragment alertpay = (AlertpayFragment) page(main);
		WebView wv = (WebView) alertpay.getView().findViewById(R.id.wv);
		// Row 6 loads tariff.html from the server's base URL into the web view.
		assertEquals(server.baseUrl() + "tariff.html", shadowOf(wv).getLastLoadedUrl());
		alertpay.getView().findViewById(R.id.hometitleimg).performClick();
		assertTrue(drawerOpen(main));
		// The fragment's top button closes the drawer that the title image opened.
		alertpay.getView().findViewById(R.id.topButton).performClick();
		assertFalse(drawerOpen(main));

		rows.performItemClick(null, 7, 7);
		assertTrue(page(main) instanceof SettingFragment);
		rows.performItemClick(null, 1, 1);
		assertTrue(page(main) instanceof HomeFragment);
		// Rows 0 and 2 to 5 need a user: while logged out each one starts the login screen for a
		// result and leaves the home page in place.
		for (int position : new int[] { 0, 2, 3, 4, 5 }) {
			rows.performItemClick(null, position, position);
			ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
			assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
			// All of these rows use the same request code.
			assertEquals(272, login.requestCode);
			assertTrue(page(main) instanceof HomeFragment);
		}
	}

	@Test
	public void menuKeyAndTitleToggleTheDrawerAndBackTwiceWithinASecondCloses() throws Exception {
		server = StandIn.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(drawerOpen(main));
		page(main).getView().findViewById(R.id.hometitleimg).performClick();
		assertFalse(drawerOpen(main));
		page(main).getView().findViewById(R.id.hometitleimg).performClick();
		assertTrue(drawerOpen(main));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(drawerOpen(main));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Longer than the one-second window, so the next back counts as a first press again and
		// only toasts.
		Thread.sleep(1100);
		ShadowToast.reset();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press within the window finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutNetworkItOffersTheNetworkSettings() throws Exception {
		server = StandIn.startServer();
		// Offering the same version as the app means no update dialog covers the network one.
		server.offerVersion("1.0"); // no update dialog over the network one
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的移动网络和wifi", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
