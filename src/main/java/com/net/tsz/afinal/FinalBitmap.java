/*
 * create returns one shared instance, so every caller shares one two-thread pool. display tags the
 * view with the URL, queues a download into memory and decodes it on the pool thread. It then
 * posts the bitmap to the main thread, where the tag check decides whether the displayer sets it
 * or the failure bitmap.
 */
package com.net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import com.net.tsz.afinal.bitmap.display.Displayer;
import com.net.tsz.afinal.bitmap.display.SimpleDisplayer;
import com.net.tsz.afinal.bitmap.download.Downloader;
import com.net.tsz.afinal.bitmap.download.SimpleDownloader;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews: the download runs off the UI thread, the result is shown
 * on it, and only if the view still waits for that URL (list rows are reused).
 */
public class FinalBitmap {
	private static FinalBitmap instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Downloader downloader = new SimpleDownloader();
	private final Displayer displayer = new SimpleDisplayer();

	private FinalBitmap() {
	}

	/**
	 * Synchronized so two first calls cannot build two instances, each with its own pool.
	 */
	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, null, null);
	}

	public void display(final ImageView imageView, final String url, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.loadingBitmap = loadingBitmap;
		config.loadFailBitmap = loadFailBitmap;
		// A later display on the same view overwrites this tag; e.g. when a row is reused from URL
		// A to URL B, A's image is dropped when it arrives, because the tag now reads B.
		imageView.setTag(url);
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A failed download and bytes that do not decode both leave bitmap null.
				final Bitmap bitmap = downloader.downloadToLocalStreamByUrl(url, out)
						? BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()) : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							displayer.loadCompletedisplay(imageView, bitmap, config);
						} else if (config.loadFailBitmap != null) {
							displayer.loadFailDisplay(imageView, config.loadFailBitmap);
						}
					}
				});
			}
		});
	}
}
