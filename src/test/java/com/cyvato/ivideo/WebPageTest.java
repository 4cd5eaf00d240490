package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvato.ivideo.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTest {
	@Test
	public void loadsWalksBackCutsTitleAndDials() {
		String root = "http://127.0.0.1:" + server.port() + "/VDSS/page/item7.html";
		WebViewActivity page = open(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", root).putExtra("name", "Address book"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(root, shadow.getLastLoadedUrl());
		assertEquals("Address ...", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());

		WebViewClient client = shadow.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:" + server.port() + "/VDSS/page/item8.html"));
		assertTrue(shadow.getLastLoadedUrl().endsWith("item8.html"));
		shadow.pushEntryToHistory(root);
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(root, web.getUrl());
		assertFalse(page.isFinishing());

		client.shouldOverrideUrlLoading(web, "tel:4001002000");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001002000", dial.getDataString());

		client.onPageStarted(web, root, null);
		client.onReceivedError(web, -2, "down", root);
		client.onPageFinished(web, root);
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview_failed_image).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		page.findViewById(R.id.webview_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backClosesWhenTheLoadedAddressDiffersFromTheStartOne() {
		String root = "http://127.0.0.1:" + server.port() + "/VDSS/page";
		WebViewActivity page = open(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", root));
		shadowOf((WebView) page.findViewById(R.id.webview)).pushEntryToHistory(root + "/");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
