package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.component.view.XListView;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.InfoListActivity;
import com.cyvato.ivideo.ui.PublishItemActivity;
import com.cyvato.ivideo.ui.WebViewActivity;
import com.cyvato.ivideo.ws.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoListTest extends AppTest {
	private InfoListActivity list;
	private XListView listView;

	/**
	 * The subtype extra is left out when subtype is negative, so -1 means "no subtype". Both
	 * fields are replaced on every call, so a second openList in one test reads the newly opened
	 * screen.
	 */
	private void openList(int type, int subtype) {
		Intent intent = new Intent(app, InfoListActivity.class).putExtra("type", type).putExtra("title", "List");
		if (subtype >= 0) {
			intent.putExtra("subtype", subtype);
		}
		list = open(InfoListActivity.class, intent);
		listView = (XListView) list.findViewById(R.id.xlist_view);
	}

	/** The text of each row below the list's own header, as the list shows it. */
	private String rows() {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = listView.getAdapter();
		// Positions 0 and count-1 are the list's own header and footer and are skipped; a null
		// adapter gives "".
		for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
			View row = adapter.getView(i, null, listView);
			TextView title = (TextView) row.findViewById(R.id.title_text);
			// A row without title_text is a headline row and is written with a leading "*" from
			// top_title, so a headline followed by a plain row reads "*Open day on Friday;New
			// playground;".
			text.append(title == null ? "*" + ((TextView) row.findViewById(R.id.top_title)).getText() : title.getText()).append(';');
		}
		return text.toString();
	}

	/**
	 * Publishes with type 4 through WebServices directly, as the teacher account, and fails unless
	 * the server answers result 0; ten calls put ten new notices on the server before the list
	 * refreshes.
	 */
	private void publishNotice(String title) throws Exception {
		String json = new JSONObject().put("hls", new JSONObject().put("user", "teacher").put("pwd", "teach123")
				.put("orgid", "1").put("title", title).put("content", "c").put("type", "0").put("class", "1")).toString();
		assertEquals(0, WebServices.publish("127.0.0.1:" + server.port(), 4, json).result);
	}

	/** A cached list of the given items, as the server answered it; a null createtime leaves the key out. */
	private static String cached(String[]... items) throws JSONException {
		JSONArray data = new JSONArray();
		for (String[] item : items) {
			// Each item array is read in order as noticeid, headline, ISTOPHEAD flag and
			// createtime; the remaining keys get fixed filler values.
			data.put(new JSONObject().put("noticeid", item[0]).put("headline", item[1]).put("ISTOPHEAD", item[2])
					.put("createtime", item[3]).put("SUBTITLE", "").put("imagespath", "none.png").put("TXTPATH", "none.html"));
		}
		return new JSONObject().put("state", "0").put("data", data).toString();
	}

	@Test
	public void cacheFirstThenServerWithHeadlineImagesAndItemPages() throws Exception {
		logIn("parent", "parent123");
		openList(3, -1);
		// Rows arrive after the activity opens, so this waits for them. Position 1 is then the
		// headline row, which is why the plain row used below sits at position 2.
		waitFor(() -> rows().equals("*Open day on Friday;New playground;Winter concert;"));
		// The add button stays hidden for this account on this list.
		assertEquals(View.GONE, list.findViewById(R.id.top_add).getVisibility());
		// The server's answer must also have been written to the cache under the same type and
		// subtype, which the offline part below reads back.
		assertTrue(Setting.infoCache(0, 3, -1).contains("Winter concert"));

		View row = listView.getAdapter().getView(2, null, listView);
		ImageView image = (ImageView) row.findViewById(R.id.info_image);
		// The row image loads asynchronously; only a decoded bitmap 32 pixels wide ends the wait.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32);

		listView.performItemClick(row, 2, listView.getAdapter().getItemId(2));
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("New playground", page.getStringExtra("name"));
		assertTrue(fetch(page.getStringExtra("url")).contains("The new playground opens next week."));
		// For this account the long press is not handled, so no delete dialog can open.
		assertFalse(listView.getOnItemLongClickListener().onItemLongClick(listView, row, 2, 1));

		// With the server stopped, reopening must show the cached rows at once, with no wait, and
		// then report the network failure as a toast.
		server.stop();
		openList(3, -1);
		assertEquals("*Open day on Friday;New playground;Winter concert;", rows());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.login_check_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullRefreshesAndFooterLoadsMore() throws Exception {
		logIn("teacher", "teach123");
		openList(4, -1);
		// split drops trailing empty strings, so "a;b;" has length 2: the list starts with two
		// rows.
		waitFor(() -> rows().split(";").length == 2);
		for (int i = 0; i < 10; i++) {
			publishNotice("Notice " + i);
		}
		// A drag from y=10 to y=400 within 100 ms is fed to the list as a pull gesture. The
		// refresh it starts must bring the count to 10.
		long now = SystemClock.uptimeMillis();
		listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listView.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		// Two original rows plus ten new notices make twelve, yet only ten show after the refresh.
		// The footer click must fetch the remaining two.
		waitFor(() -> rows().split(";").length == 10);
		View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
		footer.performClick();
		waitFor(() -> rows().split(";").length == 12);

		// For the teacher the add button opens the publish screen for a result.
		list.findViewById(R.id.top_add).performClick();
		assertEquals(PublishItemActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void managerDeletesWithLongPress() throws Exception {
		logIn("teacher", "teach123");
		openList(6, 1);
		waitFor(() -> rows().equals("Autumn outing;Bring a leaf;"));
		View row = listView.getAdapter().getView(1, null, listView);
		// For this account the listener returns true and opens a confirmation dialog; its positive
		// button starts the delete.
		assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, row, 1, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An always-true condition is passed, and the row is then expected to be gone from the
		// list straight away. The server-side check after it is still polled.
		waitFor(() -> true);
		assertEquals("Bring a leaf;", rows());
		waitFor(() -> !WebServices.getInfoListJson("127.0.0.1:" + server.port(), "teacher", "teach123", "1", 6, 1, 0)
				.stringResult.contains("Autumn outing"));

		// Below a headline row, the pressed row is the one deleted; the headline itself is not.
		Setting.setInfoCache(0, 6, 1, cached(new String[] {"90", "Top story", "1", "2026-12-09 08:00:00"}));
		openList(6, 1);
		waitFor(() -> rows().equals("*Top story;Bring a leaf;"));
		// The long press on position 1 returns false. The one on position 2 returns true and
		// leaves a dialog whose positive button deletes that row.
		assertFalse(listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(1, null, listView), 1, 0));
		assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(2, null, listView), 2, 1));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("*Top story;", rows());
		waitFor(() -> !WebServices.getInfoListJson("127.0.0.1:" + server.port(), "teacher", "teach123", "1", 6, 1, 0)
				.stringResult.contains("Bring a leaf"));
	}

	@Test
	public void itemsWithoutCreationTimeStillSort() throws Exception {
		logIn("parent", "parent123");
		// Stopping the server first means only the seeded cache fills the list.
		server.stop();
		Setting.setInfoCache(0, 3, -1, cached(new String[] {"91", "Undated", "0", null},
				new String[] {"92", "Dated", "0", "2026-12-09 08:00:00"}, new String[] {"93", "Older", "0", "2026-12-01 08:00:00"}));
		openList(3, -1);
		// The item without createtime comes first, and the earlier-dated item comes before the
		// later one, so a missing time key does not break the sort.
		assertEquals("Undated;Older;Dated;", rows());
	}
}
