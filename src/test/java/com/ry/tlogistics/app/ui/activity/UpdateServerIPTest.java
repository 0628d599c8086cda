/*
 * Checks that the server address saved under USER_SETTING_IP in the userInfo preferences is where
 * API calls go. It also checks that the UpdateServerIP screen refuses empty and non-http input
 * without changing App.ipOfAPI or the saved address. Each test starts its own StubServer, and
 * stopServer shuts it down afterwards.
 */
package com.ry.tlogistics.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServerIPTest {
	/**
	 * Every test must assign this first, because stopServer calls stop on it with no null check.
	 */
	private StubServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void setAddressIsWhereTheApiCallsGo() throws Exception {
		server = StandIn.startServer();
		assertEquals("http://127.0.0.1:" + server.port() + "/",
				RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("USER_SETTING_IP", ""));
		// A one-element array lets the anonymous callback hand its response back; a captured local
		// variable would have to stay effectively final.
		final JSONObject[] answer = new JSONObject[1];
		new API(RuntimeEnvironment.getApplication()).getVehModes("", "", new APICallback() {
			@Override
			public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
				answer[0] = response;
			}
		});
		StandIn.await(() -> answer[0] != null);
		assertEquals("y", answer[0].getString("suc"));
		assertTrue(answer[0].getJSONArray("vehmodes").length() > 0);
	}

	@Test
	public void emptyAndNonHttpAddressesAreRefused() throws Exception {
		server = StandIn.startServer();
		String before = App.ipOfAPI;
		UpdateServerIP screen = Robolectric.buildActivity(UpdateServerIP.class).setup().get();
		EditText newip = (EditText) screen.findViewById(R.id.newip);
		newip.setText("");
		// The handler is called directly with a null view, so the validation runs without a real
		// tap.
		screen.BtnUpdateOnClick(null);
		assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
		newip.setText("127.0.0.1:8080/");
		screen.BtnUpdateOnClick(null);
		assertEquals("服务器地址应该以http开头", ShadowToast.getTextOfLatestToast());
		// Both refusals must leave the in-memory address and the saved preference exactly as
		// startServer left them.
		assertEquals(before, App.ipOfAPI);
		assertEquals(server.baseUrl(),
				RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("USER_SETTING_IP", ""));
	}
}
