package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.push.example.Config;
import com.cyvato.ivideo.ui.LoginActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
	@Test
	public void launcherShowsLoginFormAndChecksEmptyFields() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app instanceof IVideoApp);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertSame(login, Config.currentActivity);
		View button = login.findViewById(R.id.buttonLogin);
		button.performClick();
		assertEquals(app.getString(R.string.user_is_empty), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.editTextName)).setText("teacher");
		button.performClick();
		assertEquals(app.getString(R.string.password_is_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyResourceInResKeepsItsIdFromR() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				String kind = type.getSimpleName();
				int found = app.getResources().getIdentifier(field.getName(), kind, app.getPackageName());
				if (found != 0) {
					assertEquals(kind + "/" + field.getName(), field.getInt(null), found);
					checked++;
				}
			}
		}
		assertTrue(checked > 100);
	}
}
