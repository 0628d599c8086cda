/*
 * Starts the app through the launcher intent from the manifest and checks the guide. It has four
 * pager pages, each showing its own splash drawable, and tv_next finishes the guide and starts
 * MainActivity with HomeFragment in its fragment container. The server is started first and
 * stopped after the test.
 */
package com.ry.tlogistics.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.ui.fragment.HomeFragment;

import stubserver.StubServer;

/** Starts the app as a launcher does (README: the command that starts the app). */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherShowsTheGuidePagesAndTvNextOpensMainActivity() throws Exception {
		server = StandIn.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test follows whichever activity
		// the manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.splashpage);
		int[][] shown = { { R.id.splashfirstimage, R.drawable.splash_image_first },
				{ R.id.splashsecondimage, R.drawable.splash_image_two },
				{ R.id.splashthirdimage, R.drawable.splash_image_third },
				{ R.id.splashfourthimage, R.drawable.splash_image_fourth } };
		assertEquals(4, pages.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Passing false switches pages without the smooth-scroll animation.
			pages.setCurrentItem(i, false);
			// A wait whose condition already holds, run before each page's image is looked up.
			StandIn.await(() -> true);
			ImageView image = (ImageView) guide.findViewById(shown[i][0]);
			// getCreatedFromResId checks which drawable resource the image view was actually
			// given, not merely that it has one.
			assertEquals(shown[i][1], shadowOf(image.getDrawable()).getCreatedFromResId());
		}

		guide.findViewById(R.id.tv_next).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The guide finishes itself, so back from MainActivity does not return to it.
		assertTrue(guide.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof HomeFragment);
	}
}
