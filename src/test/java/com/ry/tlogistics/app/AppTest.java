/*
 * Robolectric tests of App's static state: the coordinate its location listener keeps, the server
 * address onCreate reads from the userInfo preferences, and the shared DataBaseHelper. The tests
 * reset or release the statics they touch, because those outlive a single test.
 */
package com.ry.tlogistics.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.model.LatLng;
import com.ry.tlogistics.app.io.database.DataBaseHelper;

/** What App sets up at start: its location listener and the database helper. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final App app = (App) RuntimeEnvironment.getApplication();

	@Test
	public void myCoordAndCityAnswerFromTheFixAppsListenerKept() {
		App.location = null; // left by earlier tests
		// With no position kept, getMyCoord gives null and getMyCity an empty string.
		assertNull(App.getMyCoord());
		assertEquals("", app.getMyCity());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The tests expect App's client to deliver the position placed above once the looper runs.
		shadowOf(Looper.getMainLooper()).idle(); // App's client delivers what onCreate asked for
		LatLng coord = App.getMyCoord();
		assertEquals(30.5, coord.latitude, 0);
		assertEquals(114.3, coord.longitude, 0);
		// App asks for no address, so its fix carries no city
		assertEquals("", app.getMyCity());
	}

	@Test
	public void aStoredServerAddressMovesEveryUrlAtStart() {
		app.getSharedPreferences("userInfo", 0).edit().putString("USER_SETTING_IP", "http://127.0.0.1:8080/").commit();
		// onCreate runs again after the preference is stored, so the stored base replaces the
		// defaults: images at the root, the API under android/, files under androidfile/.
		app.onCreate();
		assertEquals("http://127.0.0.1:8080/", App.ipOfIMG);
		assertEquals("http://127.0.0.1:8080/android/", App.ipOfAPI);
		assertEquals("http://127.0.0.1:8080/androidfile/", App.ipOfFile);
	}

	@Test
	public void dataHelperIsSharedUntilDestroyed() {
		DataBaseHelper helper = App.getDataHelper(app);
		assertSame(helper, App.getDataHelper(app));
		assertTrue(helper.getWritableDatabase().isOpen());
		// destroyDataHelper closes the helper and drops it, so the next getDataHelper builds a
		// new, open one; the final call leaves none open for later tests.
		App.destroyDataHelper();
		assertFalse(helper.isOpen());
		DataBaseHelper again = App.getDataHelper(app);
		assertNotSame(helper, again);
		assertTrue(again.getWritableDatabase().isOpen());
		App.destroyDataHelper();
	}
}
