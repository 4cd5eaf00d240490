/*
 * startServer writes the local server's address under the "login" preferences' addr key and sets
 * firstCreate, so a LoginActivity built in a test logs in by itself. Worker threads answer through
 * the main looper, which Robolectric runs only when told, so waitFor and joinWorker idle it. logIn
 * chains these steps to reach the screen that opens after login.
 */
package com.cyvato.ivideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyvato.ivideo.common.ShareInfo;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import vdss.VdssServer;

/** Each test gets the app as its host starts it, pointed at a fresh VDSS stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected VdssServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = VdssServer.start(0);
		app = RuntimeEnvironment.getApplication();
		ShareInfo.saveSharedPreferencesValue(app, "login", "addr", "127.0.0.1:" + server.port());
		// The static flag outlives each test, so it is set again here.
		LoginActivity.firstCreate = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds, as the app's worker threads answer through it. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		do {
			// Idling first runs whatever the workers posted, such as a login result, before cond
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// Sleeps 20 ms between rounds, up to 15 seconds in all.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}

	/** Waits for the worker thread that a screen keeps in the named field, then runs what it posted. */
	protected static void joinWorker(Object screen, String field) throws InterruptedException {
		Thread worker = ReflectionHelpers.getField(screen, field);
		// Joining first makes sure the worker's message is posted before idle runs it.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen and returns the screen it opened. */
	protected Intent logIn(String user, String password) throws InterruptedException {
		Setting.setUser(user);
		Setting.setPassword(password);
		// -1 makes LoginThread send no org id and makes onLoginResult choose org 0.
		Setting.setCurOrgIndex(-1);
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only a successful login finishes the screen, so a failed one times out here.
		waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes the whole stream one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
}
