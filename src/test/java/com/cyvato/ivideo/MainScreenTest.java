/*
 * Checks the main screen's tab bar and entry points. The radio group and the view pager must
 * follow each other in both directions. Each entry must start its screen with the right extras,
 * and tap clicks a view and returns the intent it started.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.cyvato.ivideo.ui.EducationActivity;
import com.cyvato.ivideo.ui.InfoListActivity;
import com.cyvato.ivideo.ui.LiveVideoActivity;
import com.cyvato.ivideo.ui.MainActivity;
import com.cyvato.ivideo.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
	private MainActivity main;

	private Intent tap(int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertList(Intent intent, int type, int subtype, int title) {
		assertEquals(InfoListActivity.class.getName(), intent.getComponent().getClassName());
		// -9 as the default makes a missing type fail; -1 for subtype matches a list opened
		// without that extra.
		assertEquals(type, intent.getIntExtra("type", -9));
		assertEquals(subtype, intent.getIntExtra("subtype", -1));
		assertEquals(app.getString(title), intent.getStringExtra("title"));
	}

	@Test
	public void tabsAndEntriesOpenTheirScreens() throws Exception {
		logIn("teacher", "teach123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio_group);
		// Checking radio button 2 must move the pager to page 2, and moving the pager must check
		// the matching button.
		tabs.check(tabs.getChildAt(2).getId());
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());

		// The notice icon and the news, activity and task rows each open InfoListActivity with
		// their own type, subtype and title.
		assertList(tap(R.id.imageViewNotice), 4, -1, R.string.notice);
		assertEquals(EducationActivity.class.getName(), tap(R.id.imageViewEducation).getComponent().getClassName());
		assertEquals(LiveVideoActivity.class.getName(), tap(R.id.imageViewLive).getComponent().getClassName());

		assertList(tap(R.id.news_layout), 3, -1, R.string.school_news);
		assertList(tap(R.id.action_layout), 6, 1, R.string.school_action);
		assertList(tap(R.id.task_layout), 6, 0, R.string.school_task);
		int[] pages = {R.id.addr_book_layout, R.id.cook_book_layout, R.id.study_layout, R.id.school_layout, R.id.signup_layout};
		for (int id : pages) {
			Intent web = tap(id);
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			String url = web.getStringExtra("url");
			assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/VDSS/servlet/showpage?"));
			assertTrue(url, !url.contains("teach123"));
			String page = fetch(url);
			assertTrue(page, page.contains(web.getStringExtra("name") + " - Sunshine Kindergarten"));
		}
	}
}
