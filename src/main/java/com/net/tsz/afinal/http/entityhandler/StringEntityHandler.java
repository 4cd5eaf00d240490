/*
 * A null entity gives null; otherwise the whole body is gathered before decoding.
 */
package com.net.tsz.afinal.http.entityhandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Reads a response body into a string in the given charset, telling the callback, when there is
 * one, how much of it has come.
 */
public class StringEntityHandler {
	public Object handleEntity(HttpEntity entity, EntityCallBack callback, String charset) throws IOException {
		if (entity == null) {
			return null;
		}
		// getContentLength is negative when the length is unknown, and that value still goes to
		// the callback as the total.
		long count = entity.getContentLength();
		long current = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = entity.getContent();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (callback != null) {
				callback.callBack(count, current);
			}
		}
		in.close();
		// Decoding once at the end keeps whole a multi-byte character that was split across two
		// reads.
		return new String(out.toByteArray(), charset);
	}
}
