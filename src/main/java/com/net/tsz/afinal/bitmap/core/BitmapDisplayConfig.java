/*
 * FinalBitmap skips either bitmap when it is null.
 */
package com.net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * The bitmaps one display call shows while it loads and when it fails.
 */
public class BitmapDisplayConfig {
	public Bitmap loadingBitmap;
	public Bitmap loadFailBitmap;
}
