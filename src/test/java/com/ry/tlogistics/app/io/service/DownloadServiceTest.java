/*
 * Robolectric tests of the update flow against the local StubServer. startMain opens MainActivity
 * and waits for it to read the offered version, dialog buttons are clicked through the shadow, and
 * DownloadService is built by hand with the Intent MainActivity asked for. The tests check that a
 * downloaded archive reaches an install Intent, that a failed download shows in its notification,
 * that an equal version asks nothing, and that declining a forced update closes MainActivity.
 */
package com.ry.tlogistics.app.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.ui.activity.MainActivity;

import stubserver.StubServer;

/** MainActivity's update check, its dialog and DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts MainActivity and waits until it has read the update answer. */
	private static MainActivity startMain() {
		App.verName = null; // diffVersion sets it when the answer is read
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// App.verName going from null to set marks that the update answer has been read.
		StandIn.await(() -> App.verName != null);
		return main;
	}

	/** The dialog hands a click on to its listener through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		server = StandIn.startServer();
		startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the update text the server offers with version 1.1.
		assertEquals("1.1版：修复了定位上传，优化了抢单列表。", shadowOf(dialog).getMessage().toString());
		Application app = RuntimeEnvironment.getApplication();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button starts DownloadService with the apk's URL under the server base.
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), asked.getComponent().getClassName());
		assertEquals(server.baseUrl() + "app/update.apk", asked.getStringExtra("url"));

		// Robolectric runs no service by itself
		Robolectric.buildService(DownloadService.class, asked).create().startCommand(0, 1);
		// The download runs off the main thread; await waits until the installer Intent has been
		// started.
		StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent is started from a service, so it must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The data Uri points at the saved file; opening it as a zip and reading README.txt shows
		// the whole archive arrived.
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			String readme = new String(apk.getInputStream(apk.getEntry("README.txt")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(readme, readme.startsWith("Update 1.1 "));
		}
	}

	@Test
	public void aFailedDownloadIsShownInItsNotificationAndNothingIsInstalled() throws Exception {
		server = StandIn.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The server has no file at this URL, so the download fails.
		Intent it = new Intent(app, DownloadService.class).putExtra("url", server.baseUrl() + "app/none.apk");
		Robolectric.buildService(DownloadService.class, it).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the single notification to gain FLAG_AUTO_CANCEL, which marks the finished
		// download; its content view must then read 下载失败.
		StandIn.await(() -> shadowOf(nm).size() == 1
				&& (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
		assertEquals("下载失败", ((TextView) shown.findViewById(R.id.tvProgress)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameVersionAsksNothingAndDecliningAnOptionalUpdateKeepsTheApp() throws Exception {
		server = StandIn.startServer();
		// With the same version offered, startMain returns without any dialog being shown.
		server.offerVersion("1.0");
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.offerVersion("1.1");
		MainActivity main = startMain();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Declining an optional update leaves MainActivity open and starts no download.
		assertFalse(main.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void decliningAForcedUpdateClosesTheApp() throws Exception {
		// the stand-in reads its seed from this property: the same seed with isupdate=1
		Path seed = Files.createTempFile("seed", ".txt");
		seed.toFile().deleteOnExit();
		// Copies the server's seed with isupdate=0 changed to 1 so the offered update is forced;
		// the property is cleared right after start, so later servers read the usual seed.
		Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.txt")).replace("isupdate=0", "isupdate=1"));
		System.setProperty("stubserver.seed", seed.toString());
		try {
			server = StandIn.startServer();
		} finally {
			System.clearProperty("stubserver.seed");
		}
		MainActivity main = startMain();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}
}
