/*
 * Covers the settings page of the main screen and the password change screen: organisation
 * switching, video mode, unbinding the device, exiting and changing the password. pressOk waits
 * for the latest dialog and confirms it. Two tests leave a screen while its worker thread is still
 * running. They then call joinWorker with the name of the thread field to wait for that worker,
 * before checking that no dialog was left behind.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvato.ivideo.common.ShareInfo;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.LoginActivity;
import com.cyvato.ivideo.ui.MainActivity;
import com.cyvato.ivideo.ui.ModifyPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTest {
	private MainActivity main;

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void pressOk() throws InterruptedException {
		// Waits until a dialog exists and presses its positive button. It then passes an
		// always-true condition to waitFor before the caller checks the outcome.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void showsOrgAndSupportAndSwitchesOrg() throws Exception {
		logIn("both", "both123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Sunshine Kindergarten", text(main, R.id.org_name));
		assertEquals("12 Garden Road", text(main, R.id.org_addr));
		assertEquals("400-100-2000", text(main, R.id.support_phone));
		// Choosing the second organisation finishes the main screen and starts a login with an
		// intent built for it. A LoginActivity built from that intent logs in by itself.
		main.findViewById(R.id.org_name_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(main.isFinishing());
		Intent relogin = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
		waitFor(login::isFinishing);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Riverside School", text(main, R.id.org_name));

		// Each click toggles the stored mode between player and web.
		main.findViewById(R.id.video_mode_switch).performClick();
		assertEquals(Setting.VIDEO_MODE_PLAYER, Setting.getVideoMode());
		main.findViewById(R.id.video_mode_switch).performClick();
		assertEquals(Setting.VIDEO_MODE_WEB, Setting.getVideoMode());
		main.findViewById(R.id.password_layout).performClick();
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unbindAsksServerThenClears() throws Exception {
		logIn("teacher", "teach123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// For this account the organisation selector arrow is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.org_select_image).getVisibility());
		// The stored device uuid is kept aside and replaced by a random one, so the server refuses
		// the unbind with its own message.
		String guid = ShareInfo.getSharedPreferencesValue(app, "device", "uuid", "");
		ShareInfo.saveSharedPreferencesValue(app, "device", "uuid", java.util.UUID.randomUUID().toString());
		main.findViewById(R.id.unbind_layout).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("This device is not bound to the account", ShadowToast.getTextOfLatestToast());

		// With the real uuid restored, the unbind goes through after confirmation. It clears the
		// account and sets firstCreate for the next login.
		ShareInfo.saveSharedPreferencesValue(app, "device", "uuid", guid);
		main.findViewById(R.id.unbind_layout).performClick();
		pressOk();
		assertTrue(main.isFinishing());
		assertEquals("", Setting.user());
		assertTrue(LoginActivity.firstCreate);
	}

	@Test
	public void leavingWhileUnbindingIsSafe() throws Exception {
		logIn("teacher", "teach123");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this is the fragment at page 2 that joinWorker inspects for its unbind worker.
		Fragment more = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
		screen.get().findViewById(R.id.unbind_layout).performClick();
		// The activity is destroyed right after the click, so the worker finishes with no screen
		// and must not open a dialog then.
		screen.pause().stop().destroy();
		joinWorker(more, "unbindThread");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitClearsAccount() throws Exception {
		logIn("teacher", "teach123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Exit finishes the screen and clears the stored name, so a new LoginActivity shows an
		// empty field and stays open.
		main.findViewById(R.id.exit_button).performClick();
		assertTrue(main.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(login, R.id.editTextName));
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordChange() throws Exception {
		logIn("parent", "parent123");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		View button = modify.findViewById(R.id.modifyPasswordBtn);
		int[] fields = {R.id.oldPasswordEdt, R.id.newPassword1Edt, R.id.newPassword2Edt};
		// Each row is typed into the old, new and repeated-new fields: empty old, empty new,
		// mismatched new, wrong old password, then the right one.
		String[][] typed = {{"", "a", "a"}, {"x", "", "a"}, {"x", "a", "b"}, {"wrong", "new1", "new1"}, {"parent123", "new1", "new1"}};
		// The first three toasts come from string resources and the fourth is the server's
		// message. The fifth attempt has no toast entry and ends in the success dialog.
		String[] toasts = {app.getString(R.string.old_password_is_empty), app.getString(R.string.new_password_is_empty),
				app.getString(R.string.new_password_not_equals), "The old password is wrong"};
		for (int t = 0; t < typed.length; t++) {
			for (int f = 0; f < 3; f++) {
				((EditText) modify.findViewById(fields[f])).setText(typed[t][f]);
			}
			// Resetting toasts before each click means the wait below sees only this click's
			// toast.
			ShadowToast.reset();
			button.performClick();
			if (t < toasts.length) {
				waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals(toasts[t], ShadowToast.getTextOfLatestToast());
			}
		}
		pressOk();
		assertTrue(modify.isFinishing());
		assertEquals("new1", Setting.password());
		// firstCreate is set so that logIn really logs in, here with the new password.
		LoginActivity.firstCreate = true;
		Intent next = logIn("parent", Setting.password());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		for (int f = 0; f < 3; f++) {
			((EditText) modify.findViewById(fields[f])).setText(f == 0 ? "new1" : "new2");
		}
		// Back is pressed right after saving, so the worker ends without the screen; after that
		// the latest dialog must not be showing.
		modify.findViewById(R.id.modifyPasswordBtn).performClick();
		modify.onBackPressed();
		joinWorker(modify, "modifyPwdThread");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
