/*
 * Exercises the live video list and the player screen. The first test loads the video list from
 * the server and taps rows, which open either the web page or the player depending on the stored
 * video mode. It then reopens the list with the server stopped to see the cached entries. The
 * second test drives MediaPlayerActivity through the JavaScript object its WebView exposes as
 * "playerObj". It reaches the Vitamio player, and the Android MediaPlayer inside it, by reflection
 * so that Robolectric's ShadowMediaPlayer can report their states.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ui.LiveVideoActivity;
import com.cyvato.ivideo.ui.MediaPlayerActivity;
import com.cyvato.ivideo.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class LiveVideoTest extends AppTest {
	private ListView list;

	private String rows() {
		StringBuilder text = new StringBuilder();
		// As in the other list checks, positions 0 and count-1 are the header and footer and are
		// skipped.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			text.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.video_title)).getText()).append(';');
		}
		return text.toString();
	}

	private Intent tap(LiveVideoActivity live, int row) {
		// No row view is passed, so the click is routed by position and id alone; the intent the
		// activity then started is returned.
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		return shadowOf(live).getNextStartedActivity();
	}

	@Test
	public void listFromServerThenCacheOpensPageOrPlayer() throws Exception {
		logIn("teacher", "teach123");
		LiveVideoActivity live = Robolectric.buildActivity(LiveVideoActivity.class).setup().get();
		list = (ListView) live.findViewById(R.id.xlist_view);
		waitFor(() -> rows().equals("Playground;Classroom one;"));

		// In the default mode, tapping a row opens the web page for that video.
		Intent page = tap(live, 2);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Classroom one", page.getStringExtra("name"));
		assertTrue(fetch(page.getStringExtra("url")).contains("<h1>Classroom one</h1>"));
		// After the stored mode is switched, the same kind of tap opens the native player instead.
		Setting.setVideoMode(Setting.VIDEO_MODE_PLAYER);
		assertEquals(MediaPlayerActivity.class.getName(), tap(live, 1).getComponent().getClassName());

		// Reopening with the server stopped must show the cached rows with no wait, then the
		// network toast.
		server.stop();
		live = Robolectric.buildActivity(LiveVideoActivity.class).setup().get();
		list = (ListView) live.findViewById(R.id.xlist_view);
		assertEquals("Playground;Classroom one;", rows());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.login_check_net), ShadowToast.getTextOfLatestToast());
	}

	private MediaPlayer play(MediaPlayerActivity player, String m3u8) throws Exception {
		WebView web = (WebView) player.findViewById(R.id.webview);
		MediaPlayerActivity.JavaScriptObject js = (MediaPlayerActivity.JavaScriptObject) shadowOf(web).getJavascriptInterface("playerObj");
		// Passing a stream name through the JavaScript interface is what makes the surface layout
		// visible.
		js.onPlay(m3u8);
		waitFor(() -> player.findViewById(R.id.surface_layout).getVisibility() == View.VISIBLE);
		SurfaceHolder holder = ((SurfaceView) player.findViewById(R.id.surface)).getHolder();
		// The surface callback is called directly here, with the activity's own holder.
		player.surfaceCreated(holder);
		// mMediaPlayer and the wrapped "player" field are private, so both are read by reflection.
		// The video size callback is given by hand with 640 by 360 before the wrapped player is
		// expected to reach STARTED.
		io.vov.vitamio.MediaPlayer vitamio = ReflectionHelpers.getField(player, "mMediaPlayer");
		player.onVideoSizeChanged(vitamio, 640, 360);
		MediaPlayer android = ReflectionHelpers.getField(vitamio, "player");
		waitFor(() -> shadowOf(android).getState() == ShadowMediaPlayer.State.STARTED);
		return android;
	}

	@Test
	public void pageStartsAndStopsThePlayer() throws Exception {
		String base = "http://127.0.0.1:" + server.port() + "/VDSS/live/";
		// The shadow player only knows sources registered with addMediaInfo; this one has a 10000
		// ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "4.m3u8"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayerActivity player = open(MediaPlayerActivity.class, new Intent(app, MediaPlayerActivity.class)
				.putExtra("url", base + "play.html?id=4").putExtra("name", "Playground"));
		WebView web = (WebView) player.findViewById(R.id.webview);
		// The page URL gets "&&autoplay=0" appended before it is loaded.
		assertEquals(base + "play.html?id=4&&autoplay=0", shadowOf(web).getLastLoadedUrl());

		MediaPlayer android = play(player, "4.m3u8");
		// The relative "4.m3u8" is resolved against the page base, giving the same source as the
		// absolute URL registered above.
		assertEquals(DataSource.toDataSource(base + "4.m3u8"), shadowOf(android).getDataSource());
		assertTrue(fetch(base + "4.m3u8").startsWith("#EXTM3U"));
		// Starting a second stream must end the first player, whose shadow then reports END.
		play(player, base + "4.m3u8");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(android).getState());

		((MediaPlayerActivity.JavaScriptObject) shadowOf(web).getJavascriptInterface("playerObj")).onStop();
		waitFor(() -> player.findViewById(R.id.surface_layout).getVisibility() == View.GONE);
		assertNull(ReflectionHelpers.getField(player, "mMediaPlayer"));

		// A page load error with code -2 shows the failure title.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", base);
		assertEquals(View.VISIBLE, player.findViewById(R.id.webview_failed_title).getVisibility());
	}
}
