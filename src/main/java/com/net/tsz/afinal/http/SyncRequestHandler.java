/*
 * Runs one HTTP request synchronously on a shared Apache client and context, reading the response
 * body through StringEntityHandler with the given charset. sendRequest executes only the first
 * request passed and returns the body, or null once the retry handler gives up. Each failure is
 * passed to the client's own retry handler along with a running attempt count, and that handler
 * alone decides whether to loop again.
 */
package com.net.tsz.afinal.http;

import com.net.tsz.afinal.http.entityhandler.StringEntityHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class SyncRequestHandler {
	private final StringEntityHandler entityHandler = new StringEntityHandler();
	private final HttpContext context;
	private final AbstractHttpClient client;
	private String charset;

	/**
	 * Counts attempts for the retry handler; each request starts again from 0.
	 */
	private int executionCount = 0;

	public SyncRequestHandler(AbstractHttpClient client, HttpContext context, String charset) {
		this.client = client;
		this.context = context;
		this.charset = charset;

	}

	/**
	 * Loops until one response is read or the client's retry handler declines, which throws a
	 * ConnectException carrying the last failure.
	 */
	private Object makeRequestWithRetries(HttpUriRequest request) throws ConnectException {
		boolean retry = true;
		IOException cause = null;
		Object result = null;
		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		// Reset on each call, so the retry handler sees 1 for the first failure and 2 for the
		// second.
		executionCount = 0;

		while (retry) {
			try {
				HttpResponse response = client.execute(request, context);
				result = entityHandler.handleEntity(response.getEntity(), null, charset);
				break;
			} catch (UnknownHostException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (IOException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (NullPointerException e) {
				cause = new IOException("NPE in HttpClient: " + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			}
		}
		// The success path breaks out with retry still true, so this holds only after the handler
		// declined.
		if (!retry) {
			throw (ConnectException) new ConnectException(cause.getMessage()).initCause(cause);
		}
		return result;
	}

	public Object sendRequest(HttpUriRequest... uriRequest) {
		Object result = null;
		try {
			result = makeRequestWithRetries(uriRequest[0]);
		} catch (ConnectException e) {
			e.printStackTrace();
		}
		return result;
	}

}
