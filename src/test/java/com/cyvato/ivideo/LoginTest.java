/*
 * Covers the login screen and the ten-minute re-login check in MainActivity. typeAndLogIn builds a
 * fresh LoginActivity, fills its two fields and clicks the button. Results are then read from
 * Setting, from the next started activity and from the latest toast. LoginActivity.firstCreate is
 * a static flag shared across screens, so tests set or check it to steer whether a login screen
 * logs in by itself.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyvato.ivideo.common.ShareInfo;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.LoginActivity;
import com.cyvato.ivideo.ui.MainActivity;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private LoginActivity typeAndLogIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTextName)).setText(user);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
		return login;
	}

	@Test
	public void goodAccountStoresItAndOpensMainScreen() throws Exception {
		// The "both" account comes back as a manager with two organisations, the first one
		// selected, and the server address stored as the URL.
		LoginActivity login = typeAndLogIn("both", "both123");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("both", Setting.user());
		assertEquals("both123", Setting.password());
		assertEquals(Setting.USER_TYPE_MANAGER, Setting.userType());
		assertEquals(2, Setting.getOrgCount());
		assertEquals(0, Setting.getCurOrgIndex());
		assertEquals("Riverside School", Setting.getOrgName(1));
		assertEquals("5 River Lane", Setting.getOrgAddr(1));
		assertEquals("Bright Schools Support", Setting.getAgentName());
		assertEquals("127.0.0.1:" + server.port(), Setting.getUrl());
		// Shows that the login time was written, by checking that it no longer starts with 1900.
		assertFalse(Setting.getLastLoginTime().startsWith("1900"));
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		LoginActivity login = typeAndLogIn("teacher", "nope");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast text is the server's own message, and no user is stored for the account.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", Setting.user());
	}

	@Test
	public void noServerGivesCheckNet() throws Exception {
		int closed;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
		// Saving that port as the login address makes the connection fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ShareInfo.saveSharedPreferencesValue(app, "login", "addr", "127.0.0.1:" + closed);
		typeAndLogIn("teacher", "teach123");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.login_check_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountLogsInByItselfOnlyAtFirstCreate() throws Exception {
		Intent next = logIn("parent", "parent123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Setting.USER_TYPE_GUEST, Setting.userType());
		// A completed login clears firstCreate, so the next LoginActivity must not log in again by
		// itself.
		assertFalse(LoginActivity.firstCreate);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The sleep and the wait give any delayed automatic login time to run before the checks
		// that the screen stayed open with the saved name filled in.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(again.isFinishing());
		assertEquals("parent", ((EditText) again.findViewById(R.id.editTextName)).getText().toString());
	}

	@Test
	public void reloginAfterTenMinutesOnly() throws Exception {
		// With the login time just set, stopping and restarting MainActivity starts nothing.
		Setting.updateLastLoginTime();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().stop();
		main.restart();
		assertNull(shadowOf(app).getNextStartedActivity());

		main.pause().stop();
		// A time 11 minutes back (660000 ms) is past the ten-minute limit, so the restart must
		// open LoginActivity.
		ShareInfo.saveSharedPreferencesValue(app, "login", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 11 * 60 * 1000)));
		// firstCreate is cleared first, so the assertion below proves that the restart set it back
		// to true.
		LoginActivity.firstCreate = false;
		main.restart();
		Intent relogin = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertTrue(LoginActivity.firstCreate);
	}
}
