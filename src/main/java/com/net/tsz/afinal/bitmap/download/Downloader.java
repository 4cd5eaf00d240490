/*
 * Writes a URL's content to a given stream, returning success.
 */
package com.net.tsz.afinal.bitmap.download;

import java.io.OutputStream;

public interface Downloader {
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
}
