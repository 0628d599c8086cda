/*
 * Robolectric tests of MyLocationService. They use StandIn's local server and login, place GPS
 * positions in the shadow LocationManager with moveTo, and create the service by hand, handing its
 * binder to bindService because Robolectric starts none. The checks cover the uploads the server
 * records, MainActivity binding and unbinding as work starts and stops, and the Messenger
 * exchange. In that exchange 1106 keeps a reply-to, 1108 asks for the last position, and after
 * 1107 a 1108 gets no answer.
 */
package com.baidu.mapapi.overlayutil.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.ui.activity.MainActivity;

import stubserver.StubServer;

/** The location service MainActivity starts and binds while the driver works. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Puts a GPS last-known location in the shadow LocationManager; the tests expect the service's
	 * next reading to report it.
	 */
	private void moveTo(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * A 1106 message with a reply-to; the service sends its 1108 answers to the Messenger kept
	 * this way.
	 */
	private static Message keep(Messenger replyTo) {
		Message msg = Message.obtain(null, 1106);
		msg.replyTo = replyTo;
		return msg;
	}

	@Test
	@Config(shadows = { StandIn.AddressGeocoder.class, StandIn.ServiceByAction.class })
	public void startingWorkRunsTheServiceThatUploadsThePosition() throws Exception {
		server = StandIn.startServer();
		StandIn.login("13800000001", "123456");
		moveTo(30.5, 114.3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric runs no service: the test creates the one MainActivity binds and hands its
		// binder to the bind
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyLocationService.class),
				service.get().onBind(null));
		main.titleLeftclick("start");
		Intent asked = shadowOf(app).getNextStartedService();
		// The start Intent is implicit (ServiceByAction lets it through), so the test resolves it
		// to see which service it reaches.
		assertEquals(MyLocationService.class.getName(), app.getPackageManager().resolveService(asked, 0).serviceInfo.name);

		StandIn.await(() -> server.lastLocation("1") != null);
		// The upload carries longitude, latitude, loctype 0 and the address AddressGeocoder gives
		// every lookup.
		assertEquals(Map.of("lng", "114.3", "lat", "30.5", "loctype", "0", "addr", StandIn.AddressGeocoder.ADDRESS),
				server.lastLocation("1"));
		// MainActivity kept getLocInterval's answer, and its 1108 was answered with the fix
		StandIn.await(() -> "60".equals(app.getSharedPreferences("userInfo", 0).getString("LOC_INTERVAL", "")));
		assertTrue(ShadowLog.getLogsForTag("tlogistics").stream().anyMatch(l -> l.msg.equals("位置信息:114.3,30.5")));

		moveTo(30.6, 114.4);
		// Sixty seconds, the interval MainActivity stored, brings the next reading and a second
		// upload with the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		StandIn.await(() -> "30.6".equals(server.lastLocation("1").get("lat")));
	}

	@Test
	@Config(shadows = StandIn.ServiceByAction.class)
	public void stoppingWorkAndClosingTheScreenReleaseItsBinding() throws Exception {
		App.mIsBind = false; // left by earlier tests
		server = StandIn.startServer();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyLocationService.class),
				service.get().onBind(null));
		main.get().titleLeftclick("start");
		// Lets the bind's connection callback run before stop is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		main.get().titleLeftclick("stop");
		// Each stop unbinds and each start binds again, so the count goes 0, then 1, then 0 once
		// the activity is destroyed.
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		main.get().titleLeftclick("start");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		main.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void messengerAnswersTheLastFixToTheKeptReplyTo() throws Exception {
		server = StandIn.startServer();
		moveTo(30.5, 114.3);
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
		// getLocInterval answers after the service has started (until then it waits 60 s)
		app.getSharedPreferences("userInfo", 0).edit().putString("LOC_INTERVAL", "30").commit();
		Messenger messenger = new Messenger(service.get().onBind(null));
		List<String> answers = new ArrayList<>();
		Messenger me = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			answers.add(msg.what + " " + msg.getData().getString("LocationData"));
			return true;
		}));

		// No reply-to is kept yet, so this request is answered nowhere and adds nothing to the
		// list.
		messenger.send(Message.obtain(null, 1108)); // no reply-to kept yet
		messenger.send(keep(me));
		messenger.send(Message.obtain(null, 1108));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("1108 114.3,30.5"), answers);

		// fixes at 60 s, then every 30 s (no address here: their uploads are dropped)
		moveTo(30.6, 114.4);
		// Timeline: a reading at 60 s gives 30.6 and the next comes 30 s later, at 90 s. So the
		// 1108 sent at 89 s still answers 30.6, the one after the last second answers 30.7, and
		// the one after 1107 gets no answer, leaving three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		moveTo(30.7, 114.5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		messenger.send(Message.obtain(null, 1108));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		messenger.send(Message.obtain(null, 1108));
		messenger.send(Message.obtain(null, 1107));
		messenger.send(Message.obtain(null, 1108));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("1108 114.3,30.5", "1108 114.4,30.6", "1108 114.5,30.7"), answers);

		// once stopped it takes no more fixes
		service.destroy();
		moveTo(30.8, 114.6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		messenger.send(keep(me));
		messenger.send(Message.obtain(null, 1108));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1108 114.5,30.7", answers.get(3));
	}
}
