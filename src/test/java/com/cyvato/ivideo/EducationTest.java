/*
 * Logs in, opens EducationActivity and checks three things. Its five radio tabs and its pager
 * follow each other, and each page's list hides its top bar and fills to three entries. Finishing
 * and destroying the host also destroys an activity kept by its LocalActivityManager.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvato.ivideo.ui.EducationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The host's LocalActivityManager asks for the SDK sandbox, which Robolectric does not answer: none here. */
@Config(shadows = EducationTest.NoSdkSandbox.class)
public class EducationTest extends AppTest {
	/**
	 * Every intent is reported as not a sandbox one, so embedded activities start normally.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	public void fiveEmbeddedListsInStepWithTabs() throws Exception {
		logIn("teacher", "teach123");
		ActivityController<EducationActivity> screen = Robolectric.buildActivity(EducationActivity.class).setup();
		EducationActivity education = screen.get();
		ViewPager pager = (ViewPager) education.findViewById(R.id.education_view_pager);
		RadioGroup tabs = (RadioGroup) education.findViewById(R.id.education_radio_group);
		assertEquals(5, tabs.getChildCount());
		// Checking tab 3 moves the pager to page 3, and setting page 4 checks tab 4, so both
		// directions are tested.
		tabs.check(tabs.getChildAt(3).getId());
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4);
		assertEquals(tabs.getChildAt(4).getId(), tabs.getCheckedRadioButtonId());

		String[] first = {"Washing hands", "Rhymes", "Sharing", "Magnets", "Finger painting"};
		for (int i = 0; i < 5; i++) {
			View page = pager.getChildAt(i);
			assertEquals(View.GONE, page.findViewById(R.id.top_layout).getVisibility());
			ListView list = (ListView) page.findViewById(R.id.xlist_view);
			// The adapter and its entries may arrive later, so the test polls the looper until the
			// list holds three entries.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
			// Position 1 is read because in an XListView the header takes position 0.
			TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title_text);
			assertEquals(first[i], title.getText().toString());
		}

		// The embedded manager is private, so it is read by reflection.
		LocalActivityManager embedded = ReflectionHelpers.getField(education, "localActivityManager");
		Activity list = embedded.getActivity("Education0");
		// finish comes before the destroy steps, as when the user leaves the screen.
		education.finish();
		screen.pause().stop().destroy();
		assertTrue(list.isDestroyed());
	}
}
