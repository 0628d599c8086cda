/*
 * Helpers shared by the Robolectric tests: two shadows that change platform behaviour, startServer
 * and login, which drive real screens against a local StubServer, small view helpers, a
 * pull-to-refresh gesture and await. await pumps the main looper until a condition holds.
 * startServer comes first in a test because it points App's URLs at the new server and gives
 * AsyncTask a fresh executor.
 */
package com.ry.tlogistics.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.ui.activity.UpdateServerIP;
import com.ry.tlogistics.app.ui.activity.UserLoginActivity;

import stubserver.StubServer;

/** What the tests share: the app pointed at the server stand-in, and waiting for its answers. */
public final class StandIn {

	private StandIn() {
	}

	/** Every Geocoder answers this address (ShadowGeocoder's answer is per instance; the location client makes its own). */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		public static final String ADDRESS = "郑州市金水区花园路88号";

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, ADDRESS);
			address.setLocality("郑州市");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Android starts and binds services by implicit intents for apps that target SDK 19 (it only
	 * warns), as MainActivity does; Robolectric refuses them whatever the target.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ServiceByAction extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	/** Starts the stand-in on a free loopback port and points the app at it through UpdateServerIP. */
	public static StubServer startServer() throws Exception {
		// AsyncTask's serial queue outlives a test: the list refreshes that earlier tests left
		// sleeping there would hold up this test's tasks, so each test gets a queue of its own.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		// Port 0 lets the system pick a free port; baseUrl reports the one chosen.
		StubServer server = StubServer.start(0);
		UpdateServerIP screen = Robolectric.buildActivity(UpdateServerIP.class).setup().get();
		// The address is entered through the screen a user would use, so the app stores and
		// applies it itself; the assert checks that App.ipOfAPI took it.
		type(screen, R.id.newip, server.baseUrl());
		findByText(screen.getWindow().getDecorView(), "修改").performClick();
		assertEquals(server.baseUrl() + "android/", App.ipOfAPI);
		return server;
	}

	/** Logs in through the login screen and waits until it finishes; returns the screen. */
	public static UserLoginActivity login(String phone, String password) {
		final UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(screen, R.id.user_phone, phone);
		type(screen, R.id.user_pwd, password);
		screen.findViewById(R.id.btn_user_login).performClick();
		// Login answers asynchronously; if the screen never finishes, await fails after ten
		// seconds.
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return screen.isFinishing();
			}
		});
		return screen;
	}

	/** Types the text into the EditText with this id in the activity. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The first view under root whose text is the given one, or null. */
	public static View findByText(View root, String text) {
		// Depth-first with children in order, so the first match in layout order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the TextView with this id in the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the list by dy pixels as a finger does until it refreshes: up (dy < 0) at its end, down at its top. */
	public static void pull(PullToRefreshListView view, int dy) {
		// A drag during a running refresh would not start a new one, so the test waits for the
		// previous refresh to end first.
		await(() -> !view.isRefreshing());
		// Starts one pixel inside the edge the pull begins from: the bottom for an upward pull,
		// the top for a downward one.
		float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 1 : 1;
		// Up to eight attempts, stopping once the list refreshes. Each attempt is a down, then
		// twenty moves 10 ms apart covering dy in equal steps.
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

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) {
		// A wall-clock deadline, because the server and other background threads run in real time
		// while the looper is idled.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives those threads time to progress before the looper is idled
				// again.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
