package com.cyvato.ivideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.push.example.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host does (README): the launcher activity of the manifest, against the VDSS
 * stand-in, and prints what the screen shows. With -Duser=... -Dpassword=... it also logs in and
 * prints the screen that opens.
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
		Activity screen = Config.currentActivity;
		print(screen);
		String user = System.getProperty("user");
		if (user != null) {
			((EditText) screen.findViewById(R.id.editTextName)).setText(user);
			((EditText) screen.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.buttonLogin).performClick();
			waitFor(() -> screen.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
			Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			} else {
				print(Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : "[" + text.getHint() + "]";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
