/*
 * Checks that SyncRequestHandler fetches a page from a local server and returns null once retries
 * run out. Also checks that a first attempt failing with a non-IO exception still succeeds, and
 * that ReflectUtils calls methods by name.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.net.tsz.afinal.http.SyncRequestHandler;
import com.net.tsz.afinal.reflect.ReflectUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;

public class AfinalTest extends AppTest {
	@Test
	@SuppressWarnings("deprecation")
	public void requestBodyComesBackWithRetriesByTheClientsHandler() {
		DefaultHttpClient client = new DefaultHttpClient();
		AtomicInteger tries = new AtomicInteger();
		// Counts every call and allows a retry while the count is below 3.
		client.setHttpRequestRetryHandler((e, count, context) -> tries.incrementAndGet() < 3);
		SyncRequestHandler handler = new SyncRequestHandler(client, new BasicHttpContext(), "UTF-8");
		String url = "http://127.0.0.1:" + server.port() + "/VDSS/servlet/showpage";
		// This request succeeds at once, so the retry handler is not called and tries stays 0.
		Object page = handler.sendRequest(new HttpGet("http://127.0.0.1:" + server.port() + "/VDSS/live/play.html?id=4"));
		assertTrue(String.valueOf(page), String.valueOf(page).contains("playerObj.onPlay('4.m3u8')"));

		// With the server stopped, connecting to url fails.
		server.stop();
		assertNull(handler.sendRequest(new HttpGet(url)));
		// The client asks the handler itself until it says no (3), then the request handler asks once more.
		assertEquals(4, tries.get());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void anAttemptFailingWithoutIOExceptionIsRetriedByTheDefaultHandler() {
		DefaultHttpClient client = new DefaultHttpClient();
		AtomicInteger calls = new AtomicInteger();
		client.addRequestInterceptor((request, context) -> {
			// Only the first call throws; the second passes, so the page comes back on a later
			// attempt.
			if (calls.getAndIncrement() == 0) {
				throw new NullPointerException("no entity");
			}
		});
		SyncRequestHandler handler = new SyncRequestHandler(client, new BasicHttpContext(), "UTF-8");
		Object page = handler.sendRequest(new HttpGet("http://127.0.0.1:" + server.port() + "/VDSS/live/play.html?id=4"));
		assertTrue(String.valueOf(page), String.valueOf(page).contains("playerObj.onPlay('4.m3u8')"));
	}

	@Test
	public void invokesPublicMethodsByName() {
		assertEquals("abcd", ReflectUtils.invokeMethod("abc", "concat", new Class<?>[] {String.class}, "d"));
		// null stands for no parameters; the int result comes back boxed as 3.
		assertEquals(3, ReflectUtils.invokeMethod("abc", "length", null));
		// A name with no matching method gives null rather than an exception.
		assertNull(ReflectUtils.invokeMethod("abc", "hash32", null));
	}
}
