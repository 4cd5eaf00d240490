/*
 * Bytes are written as they arrive, so on false the stream may hold part of a body; FinalBitmap
 * then discards it.
 */
package com.net.tsz.afinal.bitmap.download;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies an http(s) URL's body into the stream; false when the fetch fails.
 */
public class SimpleDownloader implements Downloader {
	@Override
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// Ten-second limits on connecting and on each read bound how long a stalled server
			// holds a pool thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status but 200, e.g. 404, returns false before reading.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
